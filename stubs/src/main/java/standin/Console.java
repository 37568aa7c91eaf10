// The stand-in server's console start: loads a plugin jar with the server folder in the working directory, then reads console lines.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.entity.ThrownPotion;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.entity.PotionSplashEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.yaml.snakeyaml.Yaml;

import com.sk89q.worldguard.bukkit.WorldGuardPlugin;
import com.sk89q.worldguard.protection.flags.DefaultFlag;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;

import me.ryanhamshire.GriefPrevention.Claim;
import me.ryanhamshire.GriefPrevention.GriefPrevention;

public class Console
{
    private final Server server;
    private final CommandSender console;

    public Console(File folder, PrintStream out)
    {
        server = new Server(folder, out);
        console = message -> server.print("[CONSOLE] " + message);
    }

    /**
     * Usage: java -jar <this jar> <plugin jar>; the working directory is the server folder.
     */
    public static void main(String[] args) throws Exception
    {
        Console console = new Console(new File("."), System.out);
        console.start(new File(args[0]));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        for (String line = in.readLine(); line != null; line = in.readLine())
            console.run(line);
        console.stop();
    }

    /**
     * Enables the WorldGuard and GriefPrevention replacements, then the plugin in the given jar (or
     * classes folder), as a server loads it: plugin.yml is read from it and its main class created
     * through a class loader on it.
     */
    public void start(File pluginFile) throws Exception
    {
        // The two replacements have only a name, no loader and no commands, so their getResource
        // always gives null and no console command reaches them, unlike the real plugins.
        enable(new WorldGuardPlugin(), Collections.<String, Object>singletonMap("name", "WorldGuard"), null);
        enable(new GriefPrevention(), Collections.<String, Object>singletonMap("name", "GriefPrevention"), null);
        URLClassLoader loader = new URLClassLoader(new URL[] { pluginFile.toURI().toURL() }, getClass().getClassLoader());
        Map<String, Object> description;
        try (InputStream in = loader.findResource("plugin.yml").openStream())
        {
            description = new Yaml().load(in);
        }
        enable((JavaPlugin) loader.loadClass((String) description.get("main")).newInstance(), description, loader);
    }

    private void enable(JavaPlugin plugin, Map<String, Object> description, URLClassLoader loader)
    {
        plugin.init(server, description, loader);
        server.getPluginManager().enablePlugin(plugin);
    }

    public void stop() {
        server.getPluginManager().disablePlugins();
    }

    /**
     * Carries out one console line; a line that cannot be read is answered with what went wrong.
     */
    public void run(String line)
    {
        String[] words = line.trim().split("\\s+");
        if (words[0].isEmpty() || words[0].startsWith("#"))
            return;
        try
        {
            run(words);
        }
        catch (RuntimeException e)
        {
            server.print("Could not read \"" + line.trim() + "\": " + e);
        }
    }

    private void run(String[] words)
    {
        World world = server.getWorlds().get(0);
        // a mob named in a line stands where the line's first player stands
        Location here = new Location(world, 0, 64, 0);
        for (String word : words)
            if (server.getPlayers().containsKey(word))
            {
                here = server.getPlayers().get(word).getLocation();
                break;
            }

        switch (words[0])
        {
        case "join":
            Player joined = new Player(words[1], new Location(world, 0, 64, 0));
            server.getPlayers().put(words[1], joined);
            call(new PlayerJoinEvent(joined));
            break;
        case "op":
            player(words[1]).setOp(true);
            break;
        case "world":
            server.getWorlds().add(new World(words[1]));
            break;
        case "move":
            Player mover = player(words[1]);
            Location to = new Location(words.length > 5 ? world(words[5]) : mover.getWorld(), number(words[2]), number(words[3]), number(words[4]));
            if (call(new PlayerMoveEvent(mover, to)))
                mover.setLocation(to);
            break;
        case "tp":
            Player traveller = player(words[1]);
            Location target = new Location(traveller.getWorld(), number(words[2]), number(words[3]), number(words[4]));
            // Teleports are not passed to PlayerMoveEvent handlers here, whereas in Bukkit the
            // teleport event is a move event and reaches them.
            if (call(new PlayerTeleportEvent(traveller, words.length > 5 ? PlayerTeleportEvent.TeleportCause.valueOf(words[5]) : PlayerTeleportEvent.TeleportCause.COMMAND)))
                traveller.setLocation(target);
            break;
        case "hit":
            call(new EntityDamageByEntityEvent(entity(words[1], here), entity(words[2], here)));
            break;
        case "shoot":
            call(new EntityDamageByEntityEvent(new Projectile(EntityType.ARROW, here, entity(words[1], here)), entity(words[2], here)));
            break;
        case "hurt":
            call(new EntityDamageEvent(player(words[1])));
            break;
        case "splash":
            List<PotionEffect> effects = new ArrayList<PotionEffect>();
            for (String effect : words[2].split(","))
                effects.add(new PotionEffect(PotionEffectType.valueOf(effect)));
            List<LivingEntity> affected = new ArrayList<LivingEntity>();
            for (String name : Arrays.copyOfRange(words, 3, words.length))
                affected.add(entity(name, here));
            call(new PotionSplashEvent(new ThrownPotion(here, entity(words[1], here), effects), affected));
            break;
        case "spawn":
            Location spawn = new Location(world, number(words[2]), number(words[3]), number(words[4]));
            call(new CreatureSpawnEvent(new LivingEntity(EntityType.valueOf(words[1]), spawn),
                    words.length > 5 ? CreatureSpawnEvent.SpawnReason.valueOf(words[5]) : CreatureSpawnEvent.SpawnReason.NATURAL));
            break;
        case "die":
            call(new PlayerDeathEvent(player(words[1])));
            break;
        case "quit":
            PlayerQuitEvent quit = new PlayerQuitEvent(player(words[1]), words[1] + " left the game");
            call(quit);
            server.getPlayers().remove(words[1]);
            if (quit.getQuitMessage() != null)
                server.print(quit.getQuitMessage());
            break;
        case "tick":
            for (int i = 0; i < 20 * (words.length > 1 ? Integer.parseInt(words[1]) : 1); i++)
                server.getScheduler().tick();
            break;
        case "claim":
            ((GriefPrevention) server.getPluginManager().getPlugin("GriefPrevention")).dataStore.addClaim(new Claim(world,
                    number(words[2]), number(words[3]), number(words[4]), number(words[5]), words[1], Arrays.asList(words).subList(6, words.length)));
            break;
        case "region":
            boolean denyPvp = words.length > 6 && words[6].equals("deny-pvp");
            ((WorldGuardPlugin) server.getPluginManager().getPlugin("WorldGuard")).getRegionManager(world).addRegion(new ProtectedRegion(
                    number(words[2]), number(words[3]), number(words[4]), number(words[5]),
                    denyPvp ? EnumSet.of(DefaultFlag.PVP) : EnumSet.noneOf(DefaultFlag.class), Arrays.asList(words).subList(denyPvp ? 7 : 6, words.length)));
            break;
        default:
            int at = words[0].startsWith("/") ? 0 : 1;
            if (words.length <= at || !words[at].startsWith("/"))
                throw new IllegalArgumentException("no such line: " + words[0]);
            command(at == 0 ? console : player(words[0]), words[at].substring(1), Arrays.copyOfRange(words, at + 1, words.length));
        }
    }

    /**
     * Hands a command to the plugin whose plugin.yml declares it, and shows its usage when
     * onCommand returns false.
     */
    @SuppressWarnings("unchecked")
    private void command(CommandSender sender, String label, String[] args)
    {
        for (JavaPlugin plugin : server.getPluginManager().getPlugins())
        {
            Map<String, Map<String, Object>> commands = (Map<String, Map<String, Object>>) plugin.getDescription().get("commands");
            // Only a declared command name matches: aliases and the permission set for a command
            // in plugin.yml are not honoured, as Bukkit honours them.
            if (commands != null && commands.containsKey(label.toLowerCase()))
            {
                Command command = new Command(label.toLowerCase(), (String) commands.get(label.toLowerCase()).get("usage"));
                if (!plugin.onCommand(sender, command, label, args))
                    sender.sendMessage(command.getUsage().replace("<command>", label));
                return;
            }
        }
        sender.sendMessage("Unknown command");
    }

    /**
     * Calls the event on the plugins and, for a cancellable one, prints what became of it; true
     * unless it was cancelled.
     */
    private boolean call(Event event)
    {
        server.getPluginManager().callEvent(event);
        if (event instanceof Cancellable)
            server.print(event.isCancelled() ? "-> cancelled" : "-> allowed");
        return !event.isCancelled();
    }

    private Player player(String name)
    {
        Player player = server.getPlayers().get(name);
        if (player == null)
            throw new IllegalArgumentException("no player named " + name);
        return player;
    }

    /**
     * An online player by name, else a new mob of the named type standing at the given spot.
     */
    private LivingEntity entity(String name, Location here)
    {
        Player player = server.getPlayers().get(name);
        return player != null ? player : new LivingEntity(EntityType.valueOf(name), here);
    }

    private World world(String name)
    {
        for (World world : server.getWorlds())
            if (world.getName().equals(name))
                return world;
        throw new IllegalArgumentException("no world named " + name);
    }

    private static double number(String text) {
        return Double.parseDouble(text);
    }
}
