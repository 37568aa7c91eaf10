/*
 * Keeps one PlayerData per player name in a map. registerPlayer creates an entry with the saved
 * opt-in status, full protection time and no combat, or, if one exists, only resets its protection
 * time and keeps the rest. releasePlayer removes the entry, after which getData returns null.
 */
package me.meltatro.bukkit.clash;

import java.util.HashMap;

public class PvpManager {

    private HashMap<String, PlayerData> dataMap;
    private ClashPlugin plugin;

    public PvpManager(ClashPlugin plugin)
    {
        dataMap = new HashMap<String, PlayerData>();
        this.plugin = plugin;
    }
    
    public void registerPlayer(String playername)
    {
        PlayerData playerData = dataMap.get(playername);

        if (playerData != null)
            playerData.setProtectTime(ClashPlugin.DEFAULT_PROTECT_TIME);

        else
            dataMap.put(playername, new PlayerData(plugin.getPvpStatus(playername), ClashPlugin.DEFAULT_PROTECT_TIME, 0)); 
    }
    
    public void releasePlayer(String playername) {
        dataMap.remove(playername);
    }
    
    public PlayerData getData(String playername) {
        return dataMap.get(playername);
    }
}
