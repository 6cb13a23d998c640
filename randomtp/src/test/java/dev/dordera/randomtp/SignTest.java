/*
 * Drives a started server through a player who places, uses and removes RandomTP signs, and checks
 * the chat replies and the text left on the sign blocks. setUp starts the server once for the
 * whole class. Each test uses players with its own names, so the tests share one world but no
 * player. The line helper casts the block state to Sign and strips colour codes, so the assertions
 * compare plain text.
 */
package dev.dordera.randomtp;

import static org.junit.jupiter.api.Assertions.*;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.block.Block;
import org.bukkit.block.Sign;
import org.bukkit.event.block.Action;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.server.StandInPlayer;

class SignTest extends ServerTest {

    @BeforeAll
    static void setUp() throws Exception {
        start();
    }

    private static String line(Block block, int line) {
        return ChatColor.stripColor(((Sign) block.getState()).getLine(line));
    }

    @Test
    void signCreatedClickedCancelledAndBroken() {
        StandInPlayer player = op("Signer");
        // Awarded before the Nether sign is made and used, as the command test also does before
        // its world_nether teleport; the assertions below depend on this player holding it.
        player.award(NamespacedKey.minecraft("nether/root"));
        // Two blocks along +x at the player's feet height, so the sign is not placed in the block
        // the player stands in.
        Block block = player.getLocation().getBlock().getRelative(2, 0, 0);
        // The tag and the lowercase world are typed; the assertions below expect them rewritten to
        // RandomTP and the display name Nether.
        player.placeSign(block, "[RTP]", "nether", "", "");
        assertTrue(told(player).contains("You have created a sign for world Nether."));
        assertEquals("RandomTP", line(block, 0));
        assertEquals("Nether", line(block, 1));

        player.click(block, Action.RIGHT_CLICK_BLOCK);
        assertTrue(told(player).contains("Started searching random location."));
        tick(3);
        // The searching text is sent to this player only; the sign itself stays idle.
        assertEquals("Punch to cancel", ChatColor.stripColor(player.getSignLines(block.getLocation())[3]));
        assertEquals("Click to teleport", line(block, 3));
        player.click(block, Action.LEFT_CLICK_BLOCK);
        tick(1);
        assertTrue(told(player).contains("RandomTP search has been cancelled"));
        assertEquals("Click to teleport", ChatColor.stripColor(player.getSignLines(block.getLocation())[3]));

        // Breaking without sneaking is refused: the block stays a sign and the player is told how
        // to remove it.
        player.breakBlock(block);
        assertTrue(told(player).contains("To remove a sign press shift + left click"));
        assertEquals(Material.OAK_SIGN, block.getType());
        // Sneaking makes the break go ahead, but the sign is only removed once slot 11 of the
        // inventory opened by the break is clicked.
        player.toggleSneak();
        player.breakBlock(block);
        player.clickSlot(11);
        assertTrue(told(player).contains("Sign removed successfully"));
        assertEquals(Material.AIR, block.getType());

        Block other = player.getLocation().getBlock().getRelative(0, 0, 2);
        player.placeSign(other, "[RandomTP]", "", "&eHome", "");
        assertEquals("Home", line(other, 1));
        player.click(other, Action.RIGHT_CLICK_BLOCK);
        // 600 ticks, 30 seconds at 20 ticks per second, give the search time to finish; the sign
        // with no world teleports within world.
        tick(600);
        assertTrue(told(player).contains("You've been teleported to random location"));
        assertEquals("world", player.getWorld().getName());
    }

    @Test
    void creationErrors() {
        StandInPlayer player = op("Mistaken");
        Block block = player.getLocation().getBlock().getRelative(-2, 0, 0);
        // An unknown world name turns the sign into an error sign instead of a RandomTP one.
        player.placeSign(block, "[RandomTP]", "nowhere", "", "");
        assertTrue(told(player).contains("This world doesn't exist."));
        assertEquals("Error creating", line(block, 0));
        assertEquals("Incorrect world", line(block, 3));

        StandInPlayer guest = server.join("Guest");
        Block guestBlock = guest.getLocation().getBlock().getRelative(0, 0, -2);
        guest.placeSign(guestBlock, "[rtp]", "world", "", "");
        assertTrue(told(guest).contains("You do not have permission to create RandomTP signs."));
        assertEquals("", line(guestBlock, 0));
    }

}
