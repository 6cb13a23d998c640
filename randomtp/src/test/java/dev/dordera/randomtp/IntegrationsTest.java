/*
 * Starts the server with those three plugins and checks each one through what players see: the
 * generation boss bar and chunks, expanded placeholders, and messages in a player's locale.
 */
package dev.dordera.randomtp;

import static org.junit.jupiter.api.Assertions.*;

import dev.dordera.randomtp.integration.IntegrationsManager;

import java.nio.file.Files;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.World;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BossBar;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.server.StandInPlayer;

/**
 * Chunky generation, PlaceholderAPI placeholders and per-player languages through LanguagesAPI.
 */
class IntegrationsTest extends ServerTest {

    @BeforeAll
    static void setUp() throws Exception {
        start("Chunky", "PlaceholderAPI", "LanguagesAPI");
    }

    @Test
    void generationStartsPausesResumesAndCompletes() {
        StandInPlayer admin = op("Generator");
        World world = Bukkit.getWorld("world");
        // The same command toggles: the first run starts, the next pauses, and the one after
        // resumes.
        run(admin, "rtpgenerate world");
        assertTrue(told(admin).contains("Generating terrain for World..."));
        tick(40);
        // Each world's progress bar is found by the key the Chunky hook gives that world.
        BossBar bar = Bukkit.getBossBar(IntegrationsManager.getChunky().getNamespacedKey(world));
        assertTrue(bar.getPlayers().contains(admin));
        // Progress is shown as a percentage with two decimals.
        assertTrue(ChatColor.stripColor(bar.getTitle()).matches("Generation progress of World \\(\\d+\\.\\d\\d%\\)"), bar.getTitle());
        run(admin, "rtpgenerate world");
        assertTrue(told(admin).contains("Paused terrain generation for World..."));
        assertEquals(BarColor.RED, bar.getColor());
        // Chunk 312,312 is still missing after the pause, and is generated once the run completes.
        assertFalse(world.isChunkGenerated(312, 312));
        run(admin, "rtpgenerate world");
        // 2000 ticks, 100 seconds, are enough for the generation to complete.
        tick(2000);
        assertEquals("Generation completed for World", ChatColor.stripColor(bar.getTitle()));
        assertTrue(world.isChunkGenerated(312, 312));

        run(admin, "rtpgenerate");
        assertTrue(told(admin).contains("Usage: /rtpgenerate (world)"));
        run(admin, "rtpgenerate nowhere");
        assertTrue(told(admin).contains("This world doesn't exist."));
        StandInPlayer guest = server.join("Guest");
        run(guest, "rtpgenerate world");
        // A player who has only joined lacks the permission for generation.
        assertTrue(told(guest).contains("RandomTP | You don't have permissions to do this."));
    }

    @Test
    void placeholders() {
        StandInPlayer player = server.join("Placeheld");
        player.addPermission("randomtp.use");
        String text = "%randomtp_cooldown% %randomtp_command_label% %randomtp_world_alias_world_nether% %randomtp_world_format_World% %randomtp_author% %randomtp_unknown%";
        // The cooldown reads Ready before any teleport, the Nether's alias is Nether, the display
        // name World maps back to world, and an unknown placeholder is left as written.
        assertEquals("Ready randomtp Nether world Dordera %randomtp_unknown%", ChatColor.stripColor(PlaceholderAPI.setPlaceholders(player, text)));
        run(player, "randomtp");
        tick(600);
        // After the teleport the long cooldown is a count of seconds.
        assertTrue(ChatColor.stripColor(PlaceholderAPI.setPlaceholders(player, "%randomtp_cooldown_long%")).matches("\\d+ seconds"));
    }

    @Test
    void messagesInThePlayersLanguage() throws Exception {
        StandInPlayer spanish = server.join("Spanish");
        spanish.setLocale("es_es");
        StandInPlayer english = server.join("English");
        // The console runs the command for each player with a world that does not exist, so each
        // gets the error in their own locale; a player with no locale set gets English.
        run(server.getConsole(), "randomtp Spanish nowhere");
        run(server.getConsole(), "randomtp English nowhere");
        assertEquals("Este mundo no existe.", told(spanish));
        assertEquals("This world doesn't exist.", told(english));
        // The translations are saved to the languages plug-in's files, where they can be edited.
        assertTrue(Files.readString(folder.toPath().resolve("plugins/LanguagesAPI/RandomTP/es_ES.yml")).contains("Este mundo no existe."));
    }

}
