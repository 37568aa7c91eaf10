/*
 * Runs the Clash plugin end to end and checks the console text it prints for joins, ticks, hits,
 * arrows, splashes, moves, teleports, spawns, quits, deaths and player commands. start writes a
 * config.yml with chosen keys replaced and then calls restart. restart alone reuses whatever
 * config is already in the test folder, so calling it after console.stop() shows what the plugin
 * kept on disk. Every console prints into the one shared buffer out, and run empties that buffer
 * first, so each assertion sees only the lines of its own commands.
 */
package me.meltatro.bukkit.clash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;

import org.bukkit.Bukkit;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PotionSplashEvent;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.Console;

/**
 * Each test starts the stand-in server in a new folder, where it loads plugin.yml and enables
 * ClashPlugin, then feeds it console lines and reads what comes back.
 */
public class ClashPluginTest
{
    /**
     * A fresh root folder for each test, so saved configs and PVP choices carry across restarts
     * within one test but never into the next.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Shared by every console a test starts, since restart wraps this same buffer in a new
     * auto-flushing PrintStream.
     */
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    /**
     * Replaced on every restart; the tests that restart call console.stop() on the old one first.
     */
    private Console console;

    /**
     * Writes the bundled config.yml with the given settings changed, then starts the server.
     */
    private void start(String... settings) throws Exception
    {
        // A relative path, resolved against the working directory, so the tests expect to run from
        // the project root.
        String config = new String(Files.readAllBytes(Paths.get("src/main/resources/config.yml")), StandardCharsets.UTF_8);
        // Each setting is a whole line such as "pvp-cooldown: 10": the text before its first colon
        // is the key, and (?m) with ^ and $ makes the first line starting with that key be
        // replaced whole; a key that no line starts with changes nothing, and quoteReplacement
        // keeps any $ or \ in the setting literal.
        for (String setting : settings)
            config = config.replaceFirst("(?m)^" + setting.split(":")[0] + ":.*$", Matcher.quoteReplacement(setting));
        // The plugin's data folder inside the server root, where an existing config is read
        // instead of the bundled one being copied.
        File file = new File(folder.getRoot(), "plugins/Clash/config.yml");
        // The test folder starts empty, so plugins/Clash has to be created before the write.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), config.getBytes(StandardCharsets.UTF_8));
        // Written before the server starts so its plugin reads this file, as the
        // protection-cooldown: 5 case in the first test shows.
        restart();
    }

    private void restart() throws Exception
    {
        console = new Console(folder.getRoot(), new PrintStream(out, true));
        console.start(new File("target/classes"));
    }

    /**
     * Runs the lines and returns what the server printed for them.
     */
    private String run(String... lines)
    {
        // Drops earlier output, including that of setup calls whose result is ignored.
        out.reset();
        for (String line : lines)
            console.run(line);
        return out.toString();
    }

    @Test
    public void startCopiesTheBundledConfigOnceAndReadsAnExistingOne() throws Exception
    {
        // Calling restart without start leaves no config in the folder, so the file checked next
        // must have been written by the plugin from its bundled copy.
        restart();
        File config = new File(folder.getRoot(), "plugins/Clash/config.yml");
        assertTrue(Files.readAllLines(config.toPath()).contains("protection-cooldown: 60"));
        // endsWith pins only the final line of this output.
        assertTrue(run("join Alice", "tick 60").endsWith("[Alice] You are now vulnerable to attack by other players. Be careful!\n"));
        console.stop();

        // Overwrites the copied file with a cooldown of 5 and starts again; the message then comes
        // after 5 ticks, so the existing file was read and not replaced by the bundled one.
        start("protection-cooldown: 5");
        assertEquals("[Alice] You are now vulnerable to attack by other players. Be careful!\n", run("join Alice", "tick 5"));
    }

    @Test
    public void newPlayersAreProtectedForTheProtectionCooldown() throws Exception
    {
        start();
        // Alice's 60-tick protection runs out before Bob joins, so only Bob is protected when they
        // fight.
        run("join Alice", "tick 60", "join Bob");
        // Either direction is refused while one side is protected, and each attacker gets the
        // message for their own case.
        assertEquals("[Alice] You can't hurt protected players!\n-> cancelled\n", run("hit Alice Bob"));
        assertEquals("[Bob] You can't hurt other players while protected!\n-> cancelled\n", run("hit Bob Alice"));
        // Worked count: Bob joined before these 59 + 1 ticks, so 59 print nothing and the 60th
        // ends his protection.
        assertEquals("", run("tick 59"));
        assertEquals("[Bob] You are now vulnerable to attack by other players. Be careful!\n", run("tick 1"));
    }

    @Test
    public void hitsAndPlayersArrowsPutBothIntoCombat() throws Exception
    {
        start();
        run("join Alice", "join Bob", "tick 60");
        String combatEnds = "[Alice] You are no longer in PVP combat.\n[Bob] You are no longer in PVP combat.\n";
        // With the bundled config a hit keeps both in combat for 15 ticks: 14 ticks are silent and
        // the 15th ends it for both.
        assertEquals("-> allowed\n", run("hit Alice Bob"));
        assertEquals("", run("tick 14"));
        assertEquals(combatEnds, run("tick 1"));
        // An arrow shot by a player starts combat just as a hit does.
        assertEquals("-> allowed\n", run("shoot Alice Bob"));
        assertEquals(combatEnds, run("tick 15"));

        // Carol has just joined and is protected: an arrow from a skeleton still lands, but
        // Alice's arrow is refused.
        run("join Carol");
        assertEquals("-> allowed\n", run("shoot SKELETON Carol"));
        assertEquals("[Alice] You can't hurt protected players!\n-> cancelled\n", run("shoot Alice Carol"));
    }

    @Test
    public void claimsAndRegionsKeepTheirPlayersProtected() throws Exception
    {
        start();
        // The claim names Alice then Bob, arena carries deny-pvp and home names Dave; the moves
        // below show who counts as protected where.
        run("join Alice", "join Bob", "join Carol", "join Dave", "tick 60",
                "claim Alice 10 10 20 20 Bob", "region arena 100 100 200 200 deny-pvp", "region home 300 300 400 400 Dave");
        // The double space is part of the printed message, so the expected text keeps it.
        String safe = "You are on protected  land\n";
        String open = "You are on unprotected  land\n";
        // Each move prints its own -> allowed before the /canpvp reply; in Alice's claim Alice and
        // Bob are safe but Carol is not, anyone in arena is safe, and in home only Dave is.
        assertEquals("-> allowed\n[Alice] " + safe, run("move Alice 15 64 15", "Alice /canpvp"));
        assertEquals("-> allowed\n[Bob] " + safe, run("move Bob 15 64 16", "Bob /canpvp"));
        assertEquals("-> allowed\n[Carol] " + open, run("move Carol 15 64 17", "Carol /canpvp"));
        assertEquals("-> allowed\n[Carol] " + safe, run("move Carol 150 64 150", "Carol /canpvp"));
        assertEquals("-> allowed\n[Dave] " + safe, run("move Dave 350 64 350", "Dave /canpvp"));
        assertEquals("-> allowed\n[Bob] " + open, run("move Bob 350 64 351", "Bob /canpvp"));

        run("tick 1");
        // Dave stands in home, so Bob's hit is refused even though both protection times have run
        // out.
        assertEquals("[Bob] You can't hurt protected players!\n-> cancelled\n", run("hit Bob Dave"));
        assertEquals("[Bob] You don't have permission to view the PVP status of others!\n", run("Bob /canpvp Alice"));
        // An op has every permission on this server, so Bob may now check other players.
        run("op Bob");
        assertEquals("[Bob] Alice is on protected  land\n[Bob] Dave is on protected  land\n",
                run("Bob /canpvp Alice", "Bob /canpvp Dave"));
        // Moving Dave out of home to 500 64 500 makes him unprotected at once.
        assertEquals("-> allowed\n[Bob] Dave is on unprotected  land\n", run("move Dave 500 64 500", "Bob /canpvp Dave"));
    }

    @Test
    public void teleportsAreRefusedInCombatAndNearPlayersUnlessForced() throws Exception
    {
        start();
        run("join Alice", "join Bob", "tick 60");
        // Alice and Bob have not moved since joining, so Alice counts as near Bob; once Bob is at
        // 50 64 50 her teleport goes through.
        assertEquals("[Alice] Can't teleport while near other players!\n-> cancelled\n", run("tp Alice 100 64 100"));
        run("move Bob 50 64 50");
        assertEquals("-> allowed\n", run("tp Alice 100 64 100"));
        run("hit Alice Bob");
        // The hit puts Alice in combat, which refuses a plain teleport but not one with the
        // ENDER_PEARL cause.
        assertEquals("[Alice] Can't teleport out of PVP combat!\n-> cancelled\n", run("tp Alice 200 64 200"));
        assertEquals("-> allowed\n", run("tp Alice 200 64 200 ENDER_PEARL"));

        // With /forcetp on, the refusal message is still sent, but the teleport is allowed and
        // logged to the console.
        assertEquals("[Alice] Now allowing all teleportation\n[Alice] Can't teleport out of PVP combat!\n"
                + "[INFO] [Clash] Alice forced teleportation\n-> allowed\n", run("Alice /forcetp", "tp Alice 300 64 300"));
        assertEquals("[Alice] No longer allowing all teleportation\n", run("Alice /forcetp"));

        // Forcing it for others needs permission, an online player name and a player sender; when
        // Bob forces it for Alice both are told.
        assertEquals("[Bob] You don't have permission to force-allow teleportation of others!\n", run("Bob /forcetp Alice"));
        run("op Bob");
        assertEquals("[Bob] No player matching \"Carol\" could be found!\n", run("Bob /forcetp Carol"));
        assertEquals("[Alice] Now allowing all teleportation\n[Bob] Now allowing all teleportation of Alice\n", run("Bob /forcetp Alice"));
        assertEquals("[CONSOLE] Only a player may use that command!\n", run("/forcetp Alice"));
    }

    @Test
    public void quittingInCombatShowsTheCowardMessage() throws Exception
    {
        start();
        run("join Alice", "join Bob", "join Carol", "tick 60", "hit Alice Bob");
        // Only Bob, in combat with Alice, gets the coward message; Carol's quit keeps the plain
        // one.
        assertEquals("Bob left the game during PVP combat like a coward!\n", run("quit Bob"));
        assertEquals("Carol left the game\n", run("quit Carol"));
    }

    @Test
    public void deathEndsCombat() throws Exception
    {
        start();
        // Bob dies in combat, so 15 ticks later only Alice is told her combat ended.
        run("join Alice", "join Bob", "tick 60", "hit Alice Bob", "die Bob");
        assertEquals("[Alice] You are no longer in PVP combat.\n", run("tick 15"));
    }

    @Test
    public void hostileMobsFromSpawnEggsAreRefusedNearProtectedPlayers() throws Exception
    {
        start();
        run("join Alice");
        // Alice is still protected, so a hostile mob from a spawn egg at 5 64 5 is refused; a pig,
        // a zombie spawned without an egg and an egg zombie at 50 64 50 are not.
        assertEquals("-> cancelled\n", run("spawn ZOMBIE 5 64 5 SPAWNER_EGG"));
        assertEquals("-> allowed\n-> allowed\n-> allowed\n",
                run("spawn PIG 5 64 5 SPAWNER_EGG", "spawn ZOMBIE 5 64 5", "spawn ZOMBIE 50 64 50 SPAWNER_EGG"));
        // Once her protection runs out, the same egg spawn is allowed.
        run("tick 60");
        assertEquals("-> allowed\n", run("spawn ZOMBIE 5 64 5 SPAWNER_EGG"));
    }

    @Test
    public void unlistedWorldsAreLeftAlone() throws Exception
    {
        // world nether adds a second world; with restricted-to-approved-worlds on, Alice and Bob
        // moved there get no end-of-protection message and their hit is allowed, while Carol in
        // the default world is told as usual.
        start("restricted-to-approved-worlds: true");
        run("world nether", "join Alice", "join Bob", "move Alice 0 64 0 nether", "move Bob 0 64 0 nether", "join Carol");
        assertEquals("[Carol] You are now vulnerable to attack by other players. Be careful!\n", run("tick 60"));
        assertEquals("-> allowed\n", run("hit Alice Bob"));
    }

    @Test
    public void harmfulSplashPotionsFollowTheHitRules() throws Exception
    {
        start();
        run("join Alice", "tick 60", "join Bob");
        String refused = "[Alice] One or more of the targeted players is protected from PVP!\n-> cancelled\n";
        // A harmful splash from Alice is refused when any target is protected, even with a pig
        // among them; SPEED is not harmful and a witch is no player, so those pass.
        assertEquals(refused, run("splash Alice POISON Bob"));
        assertEquals(refused, run("splash Alice POISON PIG Bob"));
        assertEquals("-> allowed\n", run("splash Alice SPEED Bob"));
        assertEquals("-> allowed\n", run("splash WITCH POISON Bob"));
        // A protected thrower is refused too, with the same message as for a hit.
        assertEquals("[Bob] You can't hurt other players while protected!\n-> cancelled\n", run("splash Bob HARM Alice"));

        // Another 60 ticks end Bob's protection; a splash with two comma-separated harmful effects
        // then puts Alice in combat, as the refused teleport shows.
        run("tick 60");
        assertEquals("-> allowed\n", run("splash Alice WEAKNESS,SLOW Bob"));
        assertEquals("[Alice] Can't teleport out of PVP combat!\n-> cancelled\n", run("tp Alice 100 64 100"));

        // Registers SplashCanceller under the Clash plugin; the splash comes back cancelled with
        // no Clash message, so Clash leaves an already-cancelled splash alone.
        Bukkit.getServer().getPluginManager().registerEvents(new SplashCanceller(), Bukkit.getServer().getPluginManager().getPlugin("Clash"));
        assertEquals("-> cancelled\n", run("splash Alice POISON Bob"));
    }

    /**
     * Another plugin that cancels every splash before Clash sees it.
     */
    public static class SplashCanceller implements Listener
    {
        /**
         * LOW handlers are called before NORMAL and higher ones.
         */
        @EventHandler(priority = EventPriority.LOW)
        public void onPotionSplash(PotionSplashEvent event)
        {
            event.setCancelled(true);
        }
    }

    @Test
    public void damageInCombatRefreshesTheLastAttackersCombatTime() throws Exception
    {
        start("pvp-cooldown: 10");
        // Worked count with pvp-cooldown 10 and the hit at tick 0: hurt Bob at tick 6 moves
        // Alice's combat time up, so combat is still on at tick 12, which the hit alone would not
        // allow, and ends by tick 17.
        run("join Alice", "join Bob", "tick 60", "hit Alice Bob", "tick 6", "hurt Bob");
        assertEquals("", run("tick 6"));
        assertEquals("[Alice] You are no longer in PVP combat.\n[Bob] You are no longer in PVP combat.\n", run("tick 5"));
    }

    @Test
    public void pvpChoicesSurviveARestart() throws Exception
    {
        // With opt-in PVP both stay protected after the 60 ticks until they enable PVP.
        start("pvp-opt-in: true");
        run("join Alice", "join Bob", "tick 60");
        assertEquals("[Alice] You can't hurt other players while protected!\n-> cancelled\n", run("hit Alice Bob"));
        run("Alice /pvp enable", "Bob /pvp enable");
        console.stop();

        // restart, not start, keeps the opt-in config and whatever the plugin saved in the folder,
        // so the enabled choices still let the hit through.
        restart();
        run("join Alice", "join Bob", "tick 60");
        assertEquals("-> allowed\n", run("hit Alice Bob"));
    }

    @Test
    public void pvpCommandChecksOptInSenderPermissionsAndTarget() throws Exception
    {
        start();
        run("join Alice");
        // The bundled config leaves opt-in PVP off.
        assertEquals("[Alice] Opt-in-only PVP is not enabled!\n", run("Alice /pvp enable"));
        console.stop();

        // start rewrites the config with opt-in on before the next server starts.
        start("pvp-opt-in: true");
        run("join Alice", "join Bob");
        assertEquals("[CONSOLE] Only a player may use that command!\n", run("/pvp enable"));
        assertEquals("[Alice] /pvp enable|disable or /pvp <player> enable|disable\n", run("Alice /pvp"));
        // Enabling PVP for oneself needs no permission, but opting out and changing others do,
        // until Alice is made op.
        assertEquals("[Alice] You are now allowed to fight with other players.\n", run("Alice /pvp enable"));
        assertEquals("[Alice] You don't have permission to opt out of PVP!\n"
                + "[Alice] You don't have permission to enable PVP for others!\n"
                + "[Alice] You don't have permission to disable PVP for others!\n",
                run("Alice /pvp disable", "Alice /pvp Bob enable", "Alice /pvp Bob disable"));

        run("op Alice");
        // Targets must be online players, and a change made for another player is reported to
        // both.
        assertEquals("[Alice] No player matching \"Carol\" could be found!\n", run("Alice /pvp Carol enable"));
        assertEquals("[Alice] Bob is now allowed to fight with other players.\n[Bob] You are now allowed to fight with other players.\n",
                run("Alice /pvp Bob enable"));
        run("tick 60");
        assertEquals("-> allowed\n", run("hit Alice Bob"));
        // 15 ticks end the combat that the hit started.
        run("tick 15");
        assertEquals("[Alice] You are now protected from PVP combat.\n[Alice] Bob is now protected from PVP combat.\n"
                + "[Bob] You are now protected from PVP combat.\n", run("Alice /pvp disable", "Alice /pvp Bob disable"));
        // Disabled PVP keeps Alice protected after another 60 ticks, so the hit is refused.
        assertEquals("[Alice] You can't hurt other players while protected!\n-> cancelled\n", run("tick 60", "hit Alice Bob"));
    }
}
