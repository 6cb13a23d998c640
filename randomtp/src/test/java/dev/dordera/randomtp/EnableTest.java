/*
 * The server starts with five other plugins, and the console output of that start is kept. The
 * first test checks the files, hooks and commands the start produced; the second edits the label
 * on disk and reloads.
 */
package dev.dordera.randomtp;

import static org.junit.jupiter.api.Assertions.*;

import org.bukkit.Bukkit;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.server.StandInPlayer;

class EnableTest extends ServerTest {

    private static String enableConsole;

    @BeforeAll
    static void setUp() throws Exception {
        start("Vault", "PlaceholderAPI", "PlayerNPC", "Chunky", "LanguagesAPI");
        enableConsole = console();
    }

    @Test
    void enableWritesTheFilesHooksTheIntegrationsAndRegistersTheCommand() throws Exception {
        String config = read("config.yml");
        // Per-world defaults, with comments, header and footer.
        assertTrue(config.contains("world_nether:") && config.contains("world_the_end:"), config);
        // An explanatory comment written along with the defaults.
        assertTrue(config.contains("blocks from x:0"), config);
        // The same form getSpigotResource builds, for resource 20063.
        assertTrue(config.contains("https://www.spigotmc.org/resources/20063/"), config);
        // A real save time replaces "Never" once the file has been written.
        assertTrue(config.contains("Most recent configuration save:") && !config.contains("save: Never"), config);
        assertTrue(read("messages.yml").contains("TELEPORT:"));
        for(String integration : new String[]{"PlaceholderAPI", "PlayerNPC", "Chunky", "LanguagesAPI"})
            assertTrue(enableConsole.contains("Hooked into " + integration), enableConsole);
        // Vault is the one integration switched off until the configuration turns it on.
        assertFalse(enableConsole.contains("Hooked into Vault"), enableConsole);
        assertNotNull(server.getCommandMap().getCommand("randomtp"));
        // The command can also be reached under the plugin's namespace.
        assertNotNull(server.getCommandMap().getCommand("randomtp:randomtp"));
    }

    @Test
    void reloadPicksUpManualEditsAndKeepsThem() throws Exception {
        // An unchanged configuration is not written again, so the edit survives the reload.
        write("config.yml", read("config.yml").replace("label: randomtp", "label: rtp"));
        run(server.getConsole(), "rtpreload");
        assertTrue(console().contains("Reload complete"));
        assertTrue(read("config.yml").contains("label: rtp"));
        // The command is registered again under the new label.
        assertNotNull(server.getCommandMap().getCommand("rtp"));
        StandInPlayer player = op("Reloader");
        run(player, "rtp");
        // The new label runs the command and starts a search.
        assertTrue(told(player).contains("Started searching random location."));
        // The old label stays as the alias of the renamed command.
        assertSame(server.getCommandMap().getCommand("rtp"), server.getCommandMap().getCommand("randomtp"));
        assertEquals(Bukkit.getWorld("world"), player.getWorld());
    }

}
