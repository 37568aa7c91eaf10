// Stand-in for the Minecraft server behind Bukkit: its folder, worlds, online players, plugins, scheduler and console output, in memory.
package org.bukkit;

import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public class Server
{
    private final File folder;
    private final PrintStream out;
    private final List<World> worlds = new ArrayList<World>();
    private final Map<String, Player> players = new LinkedHashMap<String, Player>();
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();

    public Server(File folder, PrintStream out)
    {
        this.folder = folder;
        this.out = out;
        worlds.add(new World("world"));
        // Each new server takes over Bukkit's static reference, which real Bukkit sets only once.
        Bukkit.setServer(this);
    }

    /**
     * Prints one console line, colour codes stripped.
     */
    public void print(String line) {
        out.println(ChatColor.stripColor(line));
    }

    public File getFolder() {
        return folder;
    }

    public List<World> getWorlds() {
        return worlds;
    }

    public Map<String, Player> getPlayers() {
        return players;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }
}
