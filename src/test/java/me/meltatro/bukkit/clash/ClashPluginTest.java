package me.meltatro.bukkit.clash;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;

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
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private Console console;

    /**
     * Writes the bundled config.yml with the given settings changed, then starts the server.
     */
    private void start(String... settings) throws Exception
    {
        String config = new String(Files.readAllBytes(Paths.get("src/main/resources/config.yml")), StandardCharsets.UTF_8);
        for (String setting : settings)
            config = config.replaceFirst("(?m)^" + setting.split(":")[0] + ":.*$", Matcher.quoteReplacement(setting));
        File file = new File(folder.getRoot(), "plugins/Clash/config.yml");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), config.getBytes(StandardCharsets.UTF_8));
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
        out.reset();
        for (String line : lines)
            console.run(line);
        return out.toString();
    }

    @Test
    public void harmfulSplashPotionsFollowTheHitRules() throws Exception
    {
        start();
        run("join Alice", "tick 60", "join Bob");
        String refused = "[Alice] One or more of the targeted players is protected from PVP!\n-> cancelled\n";
        assertEquals(refused, run("splash Alice POISON Bob"));
        assertEquals(refused, run("splash Alice POISON PIG Bob"));
        assertEquals("-> allowed\n", run("splash Alice SPEED Bob"));
        assertEquals("-> allowed\n", run("splash WITCH POISON Bob"));
        assertEquals("[Bob] You can't hurt other players while protected!\n-> cancelled\n", run("splash Bob HARM Alice"));

        run("tick 60");
        assertEquals("-> allowed\n", run("splash Alice WEAKNESS,SLOW Bob"));
        assertEquals("[Alice] Can't teleport out of PVP combat!\n-> cancelled\n", run("tp Alice 100 64 100"));
    }

    @Test
    public void damageInCombatRefreshesTheLastAttackersCombatTime() throws Exception
    {
        start("pvp-cooldown: 10");
        run("join Alice", "join Bob", "tick 60", "hit Alice Bob", "tick 6", "hurt Bob");
        assertEquals("", run("tick 6"));
        assertEquals("[Alice] You are no longer in PVP combat.\n[Bob] You are no longer in PVP combat.\n", run("tick 5"));
    }

    @Test
    public void pvpChoicesSurviveARestart() throws Exception
    {
        start("pvp-opt-in: true");
        run("join Alice", "join Bob", "tick 60");
        assertEquals("[Alice] You can't hurt other players while protected!\n-> cancelled\n", run("hit Alice Bob"));
        run("Alice /pvp enable", "Bob /pvp enable");
        console.stop();

        restart();
        run("join Alice", "join Bob", "tick 60");
        assertEquals("-> allowed\n", run("hit Alice Bob"));
    }

    @Test
    public void pvpCommandChecksOptInSenderPermissionsAndTarget() throws Exception
    {
        start();
        run("join Alice");
        assertEquals("[Alice] Opt-in-only PVP is not enabled!\n", run("Alice /pvp enable"));
        console.stop();

        start("pvp-opt-in: true");
        run("join Alice", "join Bob");
        assertEquals("[CONSOLE] Only a player may use that command!\n", run("/pvp enable"));
        assertEquals("[Alice] /pvp enable|disable or /pvp <player> enable|disable\n", run("Alice /pvp"));
        assertEquals("[Alice] You are now allowed to fight with other players.\n", run("Alice /pvp enable"));
        assertEquals("[Alice] You don't have permission to opt out of PVP!\n"
                + "[Alice] You don't have permission to enable PVP for others!\n"
                + "[Alice] You don't have permission to disable PVP for others!\n",
                run("Alice /pvp disable", "Alice /pvp Bob enable", "Alice /pvp Bob disable"));

        run("op Alice");
        assertEquals("[Alice] No player matching \"Carol\" could be found!\n", run("Alice /pvp Carol enable"));
        assertEquals("[Alice] Bob is now allowed to fight with other players.\n[Bob] You are now allowed to fight with other players.\n",
                run("Alice /pvp Bob enable"));
        run("tick 60");
        assertEquals("-> allowed\n", run("hit Alice Bob"));
        run("tick 15");
        assertEquals("[Alice] You are now protected from PVP combat.\n[Alice] Bob is now protected from PVP combat.\n"
                + "[Bob] You are now protected from PVP combat.\n", run("Alice /pvp disable", "Alice /pvp Bob disable"));
        assertEquals("[Alice] You can't hurt other players while protected!\n-> cancelled\n", run("tick 60", "hit Alice Bob"));
    }
}
