// Small working replacement of the GriefPrevention plugin: its claims.
package me.ryanhamshire.GriefPrevention;

import org.bukkit.plugin.java.JavaPlugin;

public class GriefPrevention extends JavaPlugin
{
    public DataStore dataStore = new DataStore();
}
