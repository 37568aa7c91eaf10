/*
 * Wires the PvP plugin together: on enable it registers four listeners, writes a default
 * config.yml from the bundled resource when none exists, copies config values into static fields,
 * looks up GriefPrevention and WorldGuard, and starts a once-per-second main-thread task. Each
 * second that task registers missing players in PvpManager and counts down each registered
 * player's protection and combat timers in PlayerData. The pvp, forcetp and canpvp commands read
 * and change the same PlayerData objects, and pvp also stores opt-in status under
 * "pvp-status.<name>" in the config. The static settings hold Java defaults (0, false, null) until
 * onEnable has read them, and PvpManager reads DEFAULT_PROTECT_TIME from them when it registers a
 * player.
 */
package me.meltatro.bukkit.clash;

import com.sk89q.worldguard.bukkit.WorldGuardPlugin;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import me.meltatro.bukkit.clash.listener.CreatureListener;
import me.meltatro.bukkit.clash.listener.EntityListener;
import me.meltatro.bukkit.clash.listener.PlayerListener;
import me.meltatro.bukkit.clash.listener.PotionListener;
import me.ryanhamshire.GriefPrevention.GriefPrevention;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class ClashPlugin extends JavaPlugin
{
    private PvpManager pvpManager; // player data manager
    private GriefPrevention griefPrevention; // for receiving griefprevention land claim information; might be null
    private WorldGuardPlugin worldGuard; // for receiving worldguard region information; might be null

    /**
     * Set in onEnable before firstRun tests whether the file exists.
     */
    File configFile;
    FileConfiguration config;

    Logger log;

    /**
     * Both counts are in seconds, because the repeating task lowers each timer by one per run.
     */
    public static int DEFAULT_PROTECT_TIME;
    public static int DEFAULT_COMBAT_TIME;

    public static int TELEPORT_SCAN_RADIUS;

    public static boolean SHOULD_HANDLE_ALL_WORLDS;
    public static boolean SHOULD_PROTECT_WG_REGIONS;
    public static boolean SHOULD_PROTECT_GP_CLAIMS;
    public static boolean SHOULD_PUNISH_COMBAT_LOGGERS;
    public static boolean SHOULD_BROADCAST_COMBAT_LOGGING;
    public static boolean SHOULD_PREVENT_TELEPORT_FROM_PVP;
    public static boolean SHOULD_PREVENT_TELEPORT_NEAR_PLAYERS;
    public static boolean PVP_IS_OPT_IN;

    public static String COMBAT_LOGGER_QUIT_MESSAGE;

    @Override
    public void onEnable()
    {
        // Assigned first because firstRun logs through it.
        log = getLogger();

        // The manager starts empty, and the timer task below fills it by calling registerPlayer
        // for any online player in an active world that it lacks.
        pvpManager = new PvpManager(this);

        // The listeners are registered against this plugin, so Bukkit drops them when the plugin
        // is disabled.
        getServer().getPluginManager().registerEvents(new CreatureListener(this), this);
        getServer().getPluginManager().registerEvents(new EntityListener(this), this);
        getServer().getPluginManager().registerEvents(new PlayerListener(this), this);
        getServer().getPluginManager().registerEvents(new PotionListener(this), this);


        // load the config file
        configFile = new File(getDataFolder(), "config.yml");

        // A failure here is only printed and startup goes on, so keys missing from the file then
        // read as their getters' defaults.
        try { firstRun(); } catch (Exception e) {
            e.printStackTrace();
        }

        // The YAML loaded here is replaced a few lines down; the saveConfig and reloadConfig calls
        // between act on the plugin's own getConfig() copy.
        config = YamlConfiguration.loadConfiguration(configFile);
        saveConfig();

        reloadConfig();

        // From here config is the same object that saveConfig() writes, which the commands rely on
        // when they set a key and then save.
        config = getConfig();

        // read config values
        DEFAULT_PROTECT_TIME = config.getInt("protection-cooldown");
        // A missing integer key reads as 0, which would leave a freshly registered player with no
        // protection time.
        DEFAULT_COMBAT_TIME = config.getInt("pvp-cooldown");
        TELEPORT_SCAN_RADIUS = config.getInt("teleport-scan-radius");
        // The setting is inverted: true in the file means only the "pvp-worlds" list is handled.
        SHOULD_HANDLE_ALL_WORLDS = !config.getBoolean("restricted-to-approved-worlds");
        SHOULD_PROTECT_WG_REGIONS = config.getBoolean("protect-worldguard-regions");
        SHOULD_PROTECT_GP_CLAIMS = config.getBoolean("protect-griefprevention-claims");
        SHOULD_PUNISH_COMBAT_LOGGERS = config.getBoolean("punish-combat-loggers");
        SHOULD_BROADCAST_COMBAT_LOGGING = config.getBoolean("coward-message-enabled");
        SHOULD_PREVENT_TELEPORT_FROM_PVP = config.getBoolean("no-teleport-out-of-pvp");
        SHOULD_PREVENT_TELEPORT_NEAR_PLAYERS = config.getBoolean("no-teleport-near-other-players");
        PVP_IS_OPT_IN = config.getBoolean("pvp-opt-in");
        // Null when the key is absent.
        COMBAT_LOGGER_QUIT_MESSAGE = config.getString("coward-message-text");


        // store external plugin references
        griefPrevention = (GriefPrevention) getServer().getPluginManager().getPlugin("GriefPrevention");
        // getPlugin gives null when the plugin is not installed, so both fields may stay null and
        // callers of the getters must check.
        worldGuard = (WorldGuardPlugin) getServer().getPluginManager().getPlugin("WorldGuard");

        if (griefPrevention == null) log.warning("GriefPrevention plugin could not be found!") ;
        if (worldGuard == null) log.warning("WorldGuard plugin could not be found!") ;


        // schedule code to run once per second (every 20 ticks)
        getServer().getScheduler().scheduleSyncRepeatingTask(this, new Runnable() {

            @Override
            public void run()
            {

                // The task is scheduled with a 0-tick delay and a 20-tick period, so it first runs
                // at once and then each second on the main thread.
                for (Player player :Bukkit.getOnlinePlayers()) {

                    // don't update protection or combat timers if the player is not currently in an eligible enabled world
                    if (!getActiveWorlds().contains(player.getWorld().getName()))
                        continue;


                    // Player data is keyed by the player's name, not by the Player object.
                    PlayerData data = pvpManager.getData(player.getName());

                    if (data == null) { // register players missing from the data map
                        // A newly registered player is skipped for this run, so their countdowns
                        // start on the next second.
                        pvpManager.registerPlayer(player.getName());
                        continue;
                    }

                    // update protection time variable
                    if (data.shouldBeProtected() && !data.isPvping())
                        data.setProtectTime(DEFAULT_PROTECT_TIME);

                    else if (data.isProtected())
                    {
                        // This branch runs only when protectTime > 0 and the player is either off
                        // protected land and not opted out, or is in combat; while the branch
                        // above holds, the timer is reset to DEFAULT_PROTECT_TIME every second.
                        // Example: with DEFAULT_PROTECT_TIME 10 the value goes 10, 9, … 1, 0, and
                        // the warning goes out on the tenth second after leaving.
                        int newProtectTime = data.getProtectTime() - 1;

                        // The warning fires on the step from 1 to 0, and only for players whose
                        // opt-in status lets them fight.
                        if (newProtectTime == 0 && data.canPvp())
                            player.sendMessage(ChatColor.DARK_RED + "You are now vulnerable to attack by other players. Be careful!");

                        data.setProtectTime(newProtectTime);
                    }


                    // update combat time variable
                    if (data.isPvping())
                    {
                        // This branch runs only while combatTime > 0, so the value stops at 0.
                        // Example: 3 becomes 2, then 1, then 0, and the message is sent on the
                        // third second.
                        data.setCombatTime(data.getCombatTime() - 1);

                        if (data.getCombatTime() == 0)
                        {
                            player.sendMessage(ChatColor.GREEN + "You are no longer in PVP combat.");
                            // Ending combat also clears who attacked last, so a later attack
                            // starts with no attacker recorded.
                            data.setLastAttacker(null);
                        }
                    }
                    
                    
                }
            }
        }, 0L, 20L);
    }
    
    
    /**
     * Each form this method recognises messages the sender and returns true. Unknown words or
     * argument counts reach the final return false, which makes Bukkit show the command's usage
     * text.
     */
    @Override
    public boolean onCommand(CommandSender sender, Command command, String commandLabel, String[] args)
    {
        // getName() is the registered command name, so aliases typed by players still reach these
        // branches.
        if (command.getName().equalsIgnoreCase("pvp"))
        {
            // Per-player status only applies in opt-in mode, because getPvpStatus treats everyone
            // as able to fight otherwise.
            if (!PVP_IS_OPT_IN) {
                sender.sendMessage(ChatColor.RED + "Opt-in-only PVP is not enabled!");
                return true;
            }

            if (!(sender instanceof Player)) {
                sender.sendMessage("Only a player may use that command!");
                return true;
            }

            Player player = (Player) sender;

            // With one argument the player changes their own status; with two, the first is a
            // target name and the second is enable or disable.
            if (args.length == 1)
            {

                String playername = player.getName();

                // configure user's own PVP status
                if (args[0].equals("enable"))
                {
                    // This is the same key getPvpStatus reads, and saveConfig writes the whole
                    // file to disk at once, so the choice outlasts restarts.
                    config.set("pvp-status." + playername, true);
                    saveConfig();

                    PlayerData data = pvpManager.getData(playername);

                    // Data is null when the player is not registered yet; the saved value is then
                    // picked up when registerPlayer calls getPvpStatus.
                    if (data != null) data.setCanPvp(true);

                    player.sendMessage(ChatColor.GREEN + "You are now allowed to fight with other players.");
                    return true;
                }
                else if (args[0].equals("disable"))
                {
                    // Only opting out needs a permission; any player may opt in.
                    if (!player.hasPermission("clash.pvp.self.disable"))
                    {
                        player.sendMessage(ChatColor.RED + "You don't have permission to opt out of PVP!");
                        return true;
                    }

                    config.set("pvp-status." + playername, false);
                    saveConfig();

                    PlayerData data = pvpManager.getData(playername);

                    if (data != null) data.setCanPvp(false);

                    player.sendMessage(ChatColor.GREEN + "You are now protected from PVP combat.");
                    return true;
                }
            }
            else if (args.length == 2)
            {

                // Matches an exact name first, then any online name containing the text, so a
                // partial name may select an unintended player.
                final Player target = getPlayerByNameSubstring(args[0]);

                if (target == null) {
                    player.sendMessage(ChatColor.RED + "No player matching \"" + args[0] + "\" could be found!");
                    return true;
                }

                // The matched player's full name is used as the config key, not the text that was
                // typed.
                String targetname = target.getName();

                // enable PVP status for another player
                if (args[1].equals("enable"))
                {
                    if (!player.hasPermission("clash.pvp.other.enable"))
                    {
                        player.sendMessage(ChatColor.RED + "You don't have permission to enable PVP for others!");
                        return true;
                    }

                    config.set("pvp-status." + targetname, true);
                    saveConfig();

                    PlayerData data = pvpManager.getData(targetname);

                    if (data != null) data.setCanPvp(true);

                    player.sendMessage(ChatColor.GREEN + targetname + " is now allowed to fight with other players.");
                    target.sendMessage(ChatColor.GREEN + "You are now allowed to fight with other players.");
                    return true;
                }

                // disable PVP status for another player
                else if (args[1].equals("disable"))
                {
                    if (!player.hasPermission("clash.pvp.other.disable"))
                    {
                        player.sendMessage(ChatColor.RED + "You don't have permission to disable PVP for others!");
                        return true;
                    }

                    config.set("pvp-status." + targetname, false);
                    saveConfig();

                    PlayerData data = pvpManager.getData(targetname);

                    if (data != null) data.setCanPvp(false);

                    player.sendMessage(ChatColor.GREEN + targetname + " is now protected from PVP combat.");
                    target.sendMessage(ChatColor.GREEN + "You are now protected from PVP combat.");
                    return true;
                }
            }
        }


        // enable/disable teleporting for oneself
        else if (command.getName().equals("forcetp"))
        {
            if (!(sender instanceof Player)) {
                sender.sendMessage("Only a player may use that command!");
                return true;
            }

            Player player = (Player) sender;

            // With no arguments the sender toggles their own flag; one argument toggles another
            // player's flag and needs a permission.
            if (args.length == 0)
            {
                PlayerData data = pvpManager.getData(player.getName());

                if (data == null) {
                    player.sendMessage(ChatColor.DARK_RED + "No player matching \"" + player.getName() + "\" could be found!");
                    return true;
                }

                // Each call flips the flag, so running the command twice returns it to its earlier
                // state.
                if (!data.getForceTeleport())
                {
                    data.setForceTeleport(true);
                    player.sendMessage(ChatColor.GREEN + "Now allowing all teleportation");
                }
                else
                {
                    data.setForceTeleport(false);
                    player.sendMessage(ChatColor.GREEN + "No longer allowing all teleportation");
                }

                return true;
            }

            // enable/disable teleporting for another player
            else if (args.length == 1)
            {
                if (!player.hasPermission("clash.forcetp.other")) {
                    player.sendMessage(ChatColor.RED + "You don't have permission to force-allow teleportation of others!");
                    return true;
                }

                Player target = getPlayerByNameSubstring(args[0]);

                if (target == null) {
                    player.sendMessage(ChatColor.DARK_RED + "No player matching \"" + args[0] + "\" could be found!");
                    return true;
                }

                // An online target can still have no data, because the timer task only registers
                // players in active worlds.
                PlayerData data = pvpManager.getData(target.getName());

                if (data == null) {
                    player.sendMessage(ChatColor.DARK_RED + "No player matching \"" + args[0] + "\" could be found!");
                    return true;
                }

                if (!data.getForceTeleport())
                {
                    data.setForceTeleport(true);
                    target.sendMessage(ChatColor.GREEN + "Now allowing all teleportation");
                    player.sendMessage(ChatColor.GREEN + "Now allowing all teleportation of " + target.getName());
                }
                else
                {
                    data.setForceTeleport(false);
                    target.sendMessage(ChatColor.GREEN + "No longer allowing all teleportation");
                    player.sendMessage(ChatColor.GREEN + "No longer allowing all teleportation of " + target.getName());
                }

                return true;
            }
        }

        // view the PVP status of oneself
        else if (command.getName().equals("canpvp"))
        {
            if (!(sender instanceof Player)) {
                sender.sendMessage("Only a player may use that command!");
                return true;
            }

            Player player = (Player) sender;

            if (args.length == 0)
            {
                PlayerData data = pvpManager.getData(player.getName());

                if (data == null) {
                    player.sendMessage(ChatColor.DARK_RED + "No player matching \"" + player.getName() + "\" could be found!");
                    return true;
                }

                // shouldBeProtected is also true for any player who opted out, so they are
                // reported as being on protected land wherever they stand.
                if (data.shouldBeProtected())
                    player.sendMessage(ChatColor.DARK_AQUA + "You are on" + ChatColor.GREEN + " protected " + ChatColor.DARK_AQUA + " land");
                else
                    player.sendMessage(ChatColor.DARK_AQUA + "You are on" + ChatColor.DARK_RED + " unprotected " + ChatColor.DARK_AQUA + " land");

                return true;
            }

            // view the PVP status of another player
            else if (args.length == 1)
            {
                // Viewing your own status needs no permission; viewing someone else's does.
                if (!player.hasPermission("clash.canpvp.other")) {
                    player.sendMessage(ChatColor.RED + "You don't have permission to view the PVP status of others!");
                    return true;
                }

                Player target = getPlayerByNameSubstring(args[0]);

                if (target == null) {
                    player.sendMessage(ChatColor.DARK_RED + "No player matching \"" + args[0] + "\" could be found!");
                    return true;
                }

                PlayerData data = pvpManager.getData(target.getName());

                if (data == null) {
                    player.sendMessage(ChatColor.DARK_RED + "No player matching \"" + args[0] + "\" could be found!");
                    return true;
                }

                if (data.shouldBeProtected())
                    player.sendMessage(ChatColor.DARK_AQUA + target.getName() + " is on" + ChatColor.DARK_RED + " protected " + ChatColor.DARK_AQUA + " land");
                else
                    player.sendMessage(ChatColor.DARK_AQUA + target.getName() + " is on" + ChatColor.GREEN + " unprotected " + ChatColor.DARK_AQUA + " land");

                return true;
            }
        }
        
        // Reached by the pvp branch with any argument count other than 1 or 2, or an unknown
        // subcommand, and by forcetp or canpvp with more than one argument.
        return false;
    }
    

    public PvpManager getPvpManager() {
        return pvpManager;
    }


    /**
     * In opt-in mode a player with no saved entry reads as false, so they cannot fight until they
     * run "/pvp enable"; outside opt-in mode every player may fight.
     */
    public boolean getPvpStatus(String playername) {
        return PVP_IS_OPT_IN ? config.getBoolean("pvp-status." + playername) : true;
    }

    
    /**
     * Returns the names of all loaded worlds, or the configured "pvp-worlds" list, which the timer
     * task matches exactly against each player's world name.
     */
    public List<String> getActiveWorlds()
    {
        if (SHOULD_HANDLE_ALL_WORLDS)
        {
            ArrayList<String> worlds = new ArrayList<String>();

            for (World w : Bukkit.getWorlds())
                worlds.add(w.getName());

            return worlds;
        }

        else
            return config.getStringList("pvp-worlds");
    }

    
    /**
     * Runs once per start, and the bundled default config is copied only when no config.yml
     * exists, so edits to an existing file are kept.
     */
    private void firstRun() throws Exception
    {
        if (!configFile.exists())
        {
            log.info("No config.yml file found - generating default config");
            // The data folder does not exist on the first install, and the copy would fail without
            // it.
            configFile.getParentFile().mkdirs();
            copy(getResource("config.yml"), configFile);
        }
    }

 
    /**
     * Copies the stream to the file in 1 KB chunks and then closes both streams; any error is
     * printed rather than thrown, so firstRun's caller never sees it.
     */
    private void copy(InputStream in, File file)
    {
        try
        {
            OutputStream out = new FileOutputStream(file);
            byte[] buf = new byte[1024];
            int len;

            // read() returns -1 at the end of the stream, which ends the loop.
            while ((len = in.read(buf)) > 0)
                out.write(buf, 0, len);

            out.close();
            in.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    
    public WorldGuardPlugin getWorldGuard() {
        return worldGuard;
    }

    
    public GriefPrevention getGriefPrevention() {
        return griefPrevention;
    }


    /**
     * Returns an exact, case-insensitive name match if there is one, otherwise the first online
     * player whose name contains s (this test is case-sensitive), otherwise null.
     */
    private Player getPlayerByNameSubstring(String s)
    {
        Player player = Bukkit.getPlayerExact(s);

        if (player != null)
            return player;

        // Example: for "ab" with players "Crab" and "Abby" online, the exact lookup fails, "Crab"
        // contains "ab" and is returned, and "Abby" does not match because of its capital A.
        for (Player p : Bukkit.getOnlinePlayers())
            if (p.getName().contains(s)) return p;

        return null;
    }
}
