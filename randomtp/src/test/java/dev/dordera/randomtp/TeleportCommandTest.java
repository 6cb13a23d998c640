/*
 * Runs /randomtp and its related commands on a started server and checks chat, console output,
 * worlds and player positions. setUp starts the server once with a config.yml that lets the
 * command reach other worlds, sends a bare /randomtp in world_nether to world, and turns the
 * command off in world_the_end; several tests depend on these settings. A teleport only lands some
 * ticks after the command, so tests advance server time with tick before checking where a player
 * is. Tests that change shared options or files put them back in finally blocks so that later
 * tests see the defaults.
 */
package dev.dordera.randomtp;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.NamespacedKey;
import org.bukkit.World;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.server.StandInPlayer;
import standin.server.StandInWorld;

class TeleportCommandTest extends ServerTest {

    @BeforeAll
    static void setUp() throws Exception {
        start(Map.of("config.yml", """
                command:
                  to-other-worlds: true
                worlds:
                  world_nether:
                    command:
                      destination: world
                  world_the_end:
                    command:
                      enabled: false
                """));
    }

    @Test
    void commandSearchesTeleportsAndStartsTheCooldown() {
        // Not an operator: operators bypass the cooldown.
        StandInPlayer player = server.join("Steve");
        // This is the only permission granted. The disabled-world test shows that a player with no
        // permission is refused.
        player.addPermission("randomtp.use");
        Location start = player.getLocation();
        run(player, "randomtp");
        assertTrue(told(player).contains("Started searching random location."));
        // Ticks in small steps, so the landing effects are still on when it arrives.
        for(int i = 0; i < 60 && player.getLocation().equals(start); i++) tick(10);
        // The loop above waits at most 60 × 10 = 600 ticks and stops after the first step in which
        // the player has moved, so a search that never lands fails here.
        assertTrue(told(player).contains("You've been teleported to random location"));
        assertEquals("world", player.getWorld().getName());
        // The player must land more than one block from the start, so a teleport back to almost
        // the same spot would not pass.
        assertTrue(player.getLocation().distance(start) > 1);
        assertTrue(player.hasPotionEffect(PotionEffectType.BLINDNESS));
        // The teleport that just landed started the cooldown, so this immediate second run is
        // refused.
        run(player, "randomtp");
        assertTrue(told(player).contains("You have to wait"));
    }

    @Test
    void runningItAgainWhileSearchingCancels() {
        // An operator, so neither cooldown nor permission gets in the way; the second run, before
        // the search ends, cancels it instead of starting another.
        StandInPlayer player = op("Alex");
        run(player, "randomtp");
        run(player, "randomtp");
        assertTrue(told(player).contains("RandomTP search has been cancelled"));
        Location location = player.getLocation();
        // Ticking 600 after the cancel shows that no teleport happens later: the position is
        // unchanged.
        tick(600);
        assertEquals(location, player.getLocation());
    }

    @Test
    void disabledWorldAndPermissions() {
        // Joins directly in world_the_end, where setUp disabled the command. With no permission at
        // all, the permission refusal comes before the disabled-world one.
        StandInPlayer player = server.join("Ender", Bukkit.getWorld("world_the_end"));
        run(player, "randomtp");
        assertTrue(told(player).contains("You don't have permissions to do this."));
        player.addPermission("randomtp.use.command");
        // Once randomtp.use.command is granted, the next refusal is the world's disabled flag.
        run(player, "randomtp");
        assertTrue(told(player).contains("RandomTP is disabled in this world."));

        // Without permissions, everyone may teleport and operators alone administer.
        configure("use-permissions", false);
        try {
            StandInPlayer anyone = server.join("Anyone");
            run(anyone, "randomtp");
            assertTrue(told(anyone).contains("Started searching random location."));
            run(anyone, "rtpreload");
            assertTrue(told(anyone).contains("You don't have permissions to do this."));
        } finally {
            configure("use-permissions", true);
        }
    }

    @Test
    void noArgumentGoesToTheWorldsDestination() {
        StandInPlayer player = op("Netherite");
        // world_nether's destination in setUp is world, so a bare /randomtp from here must land in
        // world.
        player.teleport(new Location(Bukkit.getWorld("world_nether"), 0, 40, 0));
        run(player, "randomtp");
        tick(600);
        assertEquals("world", player.getWorld().getName());
        // A world loaded after the options were read has no entry of its own.
        player.teleport(new Location(new StandInWorld(server, "late", World.Environment.NORMAL), 0, 80, 0));
        run(player, "randomtp");
        assertTrue(told(player).contains("This world doesn't exist on RandomTP configuration file."));
    }

    @Test
    void otherWorldsByArgumentFromPlayerAndConsole() {
        StandInPlayer player = op("Traveller");
        player.award(NamespacedKey.minecraft("nether/root"));
        // A world argument relies on to-other-worlds: true. world_the_end is refused as disabled,
        // an unknown name as missing, and world_nether is reached after 600 ticks.
        run(player, "randomtp world_the_end");
        assertTrue(told(player).contains("RandomTP is disabled in this world."));
        run(player, "randomtp nowhere");
        assertTrue(told(player).contains("This world doesn't exist."));
        run(player, "randomtp world_nether");
        tick(600);
        assertEquals("world_nether", player.getWorld().getName());

        StandInPlayer target = op("Target");
        // The console has no location of its own, so it must name a player: no argument gives the
        // usage line and an unknown name is reported.
        run(server.getConsole(), "randomtp");
        assertTrue(console().contains("Usage: /randomtp (playerName) [world]"));
        run(server.getConsole(), "randomtp Nobody");
        assertTrue(console().contains("Player not found."));
        // The console names only the player, so Target is searched within Target's own world, and
        // only the message to Target is checked.
        run(server.getConsole(), "randomtp Target");
        tick(600);
        assertTrue(told(target).contains("You've been teleported to random location"));
    }

    @Test
    void tabCompletion() {
        StandInPlayer player = op("Tabber");
        // For a player the first argument completes world names. With the prefix w, world_the_end
        // is left out here, while the console's world argument below does offer it.
        assertEquals(List.of("world", "world_nether"), server.tabComplete(player, "randomtp w"));
        // For the console the first argument completes online player names, so Tab matches Tabber.
        assertEquals(List.of("Tabber"), server.tabComplete(server.getConsole(), "randomtp Tab"));
        assertEquals(List.of("world_the_end"), server.tabComplete(server.getConsole(), "randomtp Tabber world_t"));
    }

    @Test
    void integrationCommandsNeedTheirPlugins() {
        StandInPlayer player = op("Lonely");
        // The replies show that neither the PlayerNPC nor the Chunky plug-in is enabled on this
        // test server.
        run(player, "rtpnpc");
        assertTrue(told(player).contains("You must use PlayerNPC dependency to use this."));
        run(player, "rtpgenerate world");
        assertTrue(told(player).contains("You must use Chunky dependency to use this."));
    }

    @Test
    void editedMessagesWithPlaceholdersAndTheirChatType() throws Exception {
        // The file text is kept so that finally can write it back and reload, which stops the
        // edited message from reaching other tests.
        String original = read("messages.yml");
        YamlConfiguration messages = YamlConfiguration.loadConfiguration(file("messages.yml"));
        // {prefix} and {command} are placeholders; the expected line shows them replaced by
        // "RandomTP |" and "/randomtp".
        messages.set("TELEPORT.STARTED", "{prefix} &aStarted, {command} again to cancel.");
        // The inline comment of a message picks where it is shown.
        messages.setInlineComments("TELEPORT.STARTED", List.of("CHAT"));
        messages.save(file("messages.yml"));
        try {
            // Reloading from the console makes the plug-in read the saved file before the player
            // runs the command.
            run(server.getConsole(), "rtpreload");
            StandInPlayer player = op("Chatty");
            run(player, "randomtp");
            // Exactly one chat message is expected, compared with its colours stripped, and the
            // action bar stays empty because the CHAT comment sent the message to chat only.
            assertEquals(List.of("RandomTP | Started, /randomtp again to cancel."), player.getMessages().stream().map(ChatColor::stripColor).toList());
            assertTrue(player.getActionBars().isEmpty());
        } finally {
            write("messages.yml", original);
            run(server.getConsole(), "rtpreload");
        }
    }

}
