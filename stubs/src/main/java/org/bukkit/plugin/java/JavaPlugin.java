// Stand-in for Bukkit's JavaPlugin: its name, data folder plugins/<name>/, resources from its own jar, config.yml and logger.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class JavaPlugin
{
    private Server server;
    private Map<String, Object> description;
    private URLClassLoader loader;
    private YamlConfiguration config;
    private Logger logger;

    /**
     * Called by the server once it has created the plugin, before enabling it; the loader is the
     * one on the plugin's own jar, or null for a plugin without one.
     */
    public final void init(Server server, Map<String, Object> description, URLClassLoader loader)
    {
        this.server = server;
        this.description = description;
        this.loader = loader;
        logger = Logger.getAnonymousLogger();
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler()
        {
            @Override
            public void publish(LogRecord record) {
                // Prints the message as it stands and a thrown exception only by its toString,
                // without the stack trace Bukkit's console logs.
                JavaPlugin.this.server.print("[" + record.getLevel() + "] [" + getName() + "] " + record.getMessage()
                        + (record.getThrown() == null ? "" : ": " + record.getThrown()));
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        return false;
    }

    public String getName() {
        return (String) description.get("name");
    }

    /**
     * The plugin's plugin.yml.
     */
    public Map<String, Object> getDescription() {
        // A plain map of plugin.yml, where Bukkit returns a PluginDescriptionFile.
        return description;
    }

    public Server getServer() {
        return server;
    }

    public Logger getLogger() {
        return logger;
    }

    public File getDataFolder() {
        return new File(server.getFolder(), "plugins/" + getName());
    }

    public InputStream getResource(String filename)
    {
        URL url = loader == null ? null : loader.findResource(filename);
        try
        {
            return url == null ? null : url.openStream();
        }
        catch (IOException e)
        {
            return null;
        }
    }

    /**
     * Loads config.yml from the data folder on first use.
     */
    public FileConfiguration getConfig()
    {
        if (config == null)
            reloadConfig();
        return config;
    }

    public void reloadConfig() {
        // Loads only the data folder's file; Bukkit's reloadConfig also sets the jar's own
        // config.yml as defaults.
        config = YamlConfiguration.loadConfiguration(new File(getDataFolder(), "config.yml"));
    }

    public void saveConfig()
    {
        try
        {
            ((YamlConfiguration) getConfig()).save(new File(getDataFolder(), "config.yml"));
        }
        catch (IOException e)
        {
            logger.log(Level.SEVERE, "Could not save config.yml", e);
        }
    }
}
