/*
 * One listener, registered before the tests, records every start, teleport and cancel event as a
 * line in seen. It cancels start or teleport events while the matching veto flag is set. The tests
 * drive searches and cooldowns through RandomTPAPI and the command, then look for their own
 * player's lines. seen is static and never cleared, so each test uses its own player names and
 * checks with contains.
 */
package dev.dordera.randomtp;

import static org.junit.jupiter.api.Assertions.*;

import dev.dordera.randomtp.api.RandomTPAPI;
import dev.dordera.randomtp.api.events.PlayerCancelRandomTPEvent;
import dev.dordera.randomtp.api.events.PlayerRandomTeleportEvent;
import dev.dordera.randomtp.api.events.PlayerStartSearchingRandomTPEvent;
import dev.dordera.randomtp.teleportation.SearchTask;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.server.StandInPlayer;

class ApiTest extends ServerTest {

    private static final List<String> seen = new ArrayList<>();
    private static boolean vetoStart, vetoTeleport;

    @BeforeAll
    static void setUp() throws Exception {
        start();
        Bukkit.getPluginManager().registerEvents(new Listener() {
            @EventHandler
            public void onStart(PlayerStartSearchingRandomTPEvent event) {
                seen.add("start " + event.getPlayer().getName());
                // Passes the flag each time, so events are cancelled only while a test holds it
                // true.
                event.setCancelled(vetoStart);
            }
            @EventHandler
            public void onTeleport(PlayerRandomTeleportEvent event) {
                seen.add("teleport " + event.getPlayer().getName() + " " + event.getLocation().getWorld().getName());
                event.setCancelled(vetoTeleport);
            }
            @EventHandler
            public void onCancel(PlayerCancelRandomTPEvent event) {
                seen.add("cancel " + event.getPlayer().getName() + " " + event.getReason());
            }
        }, RandomTeleportPlugin.getInstance());
    }

    @Test
    void searchThroughTheApi() {
        StandInPlayer player = op("Api");
        RandomTPAPI.searchRandomLocation(player, Bukkit.getWorld("world_nether"));
        assertTrue(RandomTPAPI.isSearching(player));
        // 600 ticks, thirty seconds, give the search in the Nether time to finish.
        tick(600);
        assertEquals("world_nether", player.getWorld().getName());
        assertTrue(seen.contains("teleport Api world_nether"));

        RandomTPAPI.searchRandomLocation(player, Bukkit.getWorld("world"));
        RandomTPAPI.cancelSearching(player);
        assertFalse(RandomTPAPI.isSearching(player));
        // A cancellation made through the API arrives with the reason UNKNOWN.
        assertTrue(seen.contains("cancel Api UNKNOWN"));
        // A lowercase message key finds the message whose code is its upper-case form.
        assertEquals("TELEPORT.FOUND", RandomTPAPI.getMessage("teleport.found").getCode());
    }

    @Test
    void listenersCanVetoTheSearchAndTheTeleport() {
        StandInPlayer player = op("Vetoed");
        Location start = player.getLocation();
        vetoStart = true;
        run(player, "randomtp");
        // Reset straight after the command, so no other test sees a vetoed start.
        vetoStart = false;
        assertTrue(seen.contains("start Vetoed"));
        assertFalse(SearchTask.isSearching(player));

        vetoTeleport = true;
        run(player, "randomtp");
        tick(600);
        vetoTeleport = false;
        assertTrue(seen.contains("teleport Vetoed world"));
        assertTrue(seen.contains("cancel Vetoed UNKNOWN"));
        // The vetoed teleport ends as a cancellation, and the player has not moved.
        assertEquals(start, player.getLocation());
    }

    @Test
    void cooldownThroughTheApi() {
        // Joined without op and given only the use permission, and expected to get a cooldown.
        StandInPlayer player = server.join("Cooled");
        player.addPermission("randomtp.use");
        assertFalse(RandomTPAPI.hasCooldown(player));
        run(player, "randomtp");
        // Polls every 20 ticks, for at most 600, until the teleport has started the cooldown.
        for(int i = 0; i < 30 && !RandomTPAPI.hasCooldown(player); i++) tick(20);
        int cooldown = RandomTPAPI.getCooldown(player);
        assertTrue(cooldown > 20, "" + cooldown);
        tick(100);
        // 100 ticks are five seconds, so the cooldown, counted in seconds, drops by exactly 5.
        assertEquals(cooldown - 5, RandomTPAPI.getCooldown(player));
        RandomTPAPI.cancelCooldown(player);
        assertFalse(RandomTPAPI.hasCooldown(player));

        // A player who leaves during the cooldown does not hold up the countdown of the others.
        StandInPlayer ann = server.join("Ann"), zed = server.join("Zed");
        for(StandInPlayer each : List.of(ann, zed)) {
            each.addPermission("randomtp.use");
            run(each, "randomtp");
            for(int i = 0; i < 30 && !RandomTPAPI.hasCooldown(each); i++) tick(20);
        }
        server.quit(ann);
        // Runs two seconds past Zed's remaining cooldown, after Ann has left.
        tick(20 * (RandomTPAPI.getCooldown(zed) + 2));
        assertFalse(RandomTPAPI.hasCooldown(zed));
        assertTrue(told(zed).contains("The cooldown has finished"));
    }

}
