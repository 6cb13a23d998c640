/*
 * Checks the rules that decide where a random search may land and when a search stops. One server
 * serves the whole class. Before each test every world setting goes back to the values captured at
 * start, inside an 800-block square, and a new operator joins. Tests change one setting at a time
 * through configure, which also reloads the world options. They then either ask the API for twenty
 * spots and check each one, or run the randomtp command and follow the player through ticks;
 * settings outside worlds.world are put back in finally blocks.
 */
package dev.dordera.randomtp;

import static org.junit.jupiter.api.Assertions.*;

import dev.dordera.randomtp.api.RandomTPAPI;
import dev.dordera.randomtp.config.ConfigManager;
import dev.dordera.randomtp.teleportation.SearchTask;
import dev.dordera.randomtp.teleportation.TeleportationHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.BlockFace;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.server.StandInPlayer;

class SearchRulesTest extends ServerTest {

    private static World world;
    /**
     * Every value under worlds.world at start, keyed by its full path; each test starts again from
     * these.
     */
    private static Map<String, Object> defaults;
    private StandInPlayer player;

    @BeforeAll
    static void setUp() throws Exception {
        start();
        world = Bukkit.getWorld("world");
        // getValues(true) returns nested sections as well as their leaf values.
        defaults = ConfigManager.CONFIG.getFileConfiguration().getConfigurationSection("worlds.world").getValues(true);
    }

    @BeforeEach
    void resetOptions() {
        // Back to the defaults, but in a smaller square, so that spots are found at once.
        defaults.forEach((path, value) -> { if(!(value instanceof ConfigurationSection)) configure("worlds.world." + path, value); });
        // Every bound becomes plus or minus 400, an 800 by 800 square around 0,0.
        configure("worlds.world.coordinates.max.x", 400);
        configure("worlds.world.coordinates.max.z", 400);
        configure("worlds.world.coordinates.min.x", -400);
        configure("worlds.world.coordinates.min.z", -400);
        // Players quit after each test, so each test gets a new name; Searcher plus at most five
        // digits stays within thirteen characters.
        player = op("Searcher" + System.nanoTime() % 100000);
    }

    /**
     * The spots found by twenty searches through the API, each one a call of the location finder.
     */
    private List<Location> spots() {
        List<CompletableFuture<Location>> searches = new ArrayList<>();
        // Twenty lookups for the player's personal handler in world, all started before any tick
        // runs.
        for(int i = 0; i < 20; i++) searches.add(RandomTPAPI.getRandomLocation(new SearchTask.Options(world, TeleportationHandler.getPlayerPersonalHandler(player))));
        // Each lookup has answered by the end of the tick; one that never completes counts as none.
        tick(1);
        // getNow(null) takes a finished result or null without waiting, and nulls are dropped, so
        // the list may hold fewer than twenty spots or none.
        return searches.stream().map(search -> search.getNow(null)).filter(Objects::nonNull).collect(Collectors.toList());
    }

    @Test
    void boundsAndWorldBorderLimitTheSpots() {
        // A border 200 wide reaches 100 blocks each side of its centre, so with bounds of 400 the
        // spots must fall within 101 on both axes.
        world.getWorldBorder().setSize(200);
        try {
            List<Location> spots = spots();
            assertFalse(spots.isEmpty());
            for(Location spot : spots) {
                assertTrue(Math.abs(spot.getX()) <= 101 && Math.abs(spot.getZ()) <= 101, spot.toString());
                // Each spot stands on a solid block and is not solid itself.
                assertTrue(spot.getBlock().getRelative(BlockFace.DOWN).getType().isSolid());
                assertFalse(spot.getBlock().getType().isSolid());
            }
            // Only the axis that goes past the border is narrowed: X stays within its own bounds.
            configure("worlds.world.coordinates.min.x", 0);
            // X from 0 to 50 lies inside the border, so spots stay between 0 and 51 on X while Z
            // is still cut to 101.
            configure("worlds.world.coordinates.max.x", 50);
            spots = spots();
            assertFalse(spots.isEmpty());
            for(Location spot : spots) assertTrue(spot.getX() >= 0 && spot.getX() <= 51 && Math.abs(spot.getZ()) <= 101, spot.toString());
        } finally {
            // Restored in finally so a failed check does not leave the small border for the tests
            // after it.
            world.getWorldBorder().setSize(60000000);
        }
    }

    @Test
    void preventedBiomesAndBlocksAreNeverChosen() {
        // With these six biomes forbidden, every spot found must be plains, read at the block
        // below the spot.
        configure("worlds.world.prevent.biomes", List.of("OCEAN", "DEEP_OCEAN", "BEACH", "DESERT", "FOREST", "TAIGA"));
        List<Location> spots = spots();
        assertFalse(spots.isEmpty());
        for(Location spot : spots) assertEquals("PLAINS", world.getBiome(spot.getBlockX(), spot.getBlockY() - 1, spot.getBlockZ()).name());

        configure("worlds.world.prevent.biomes", List.of());
        // The biome list is cleared first so only the block rule acts.
        configure("worlds.world.prevent.blocks", List.of("GRASS_BLOCK"));
        spots = spots();
        assertFalse(spots.isEmpty());
        for(Location spot : spots) assertNotEquals(Material.GRASS_BLOCK, spot.getBlock().getRelative(BlockFace.DOWN).getType());
    }

    @Test
    void notGeneratedAndNotLoadedChunks() {
        // Far away from the explored area around spawn.
        configure("worlds.world.coordinates.min.x", 200000);
        // X from 200000 to 200100 lies where no chunk has been generated, so under the default
        // rule no spot is found.
        configure("worlds.world.coordinates.max.x", 200100);
        assertTrue(spots().isEmpty());
        configure("worlds.world.prevent.chunks.not-generated", false);
        List<Location> spots = spots();
        assertFalse(spots.isEmpty());
        // Shifting by 4 turns a block coordinate into a chunk coordinate, e.g. 200050 >> 4 =
        // 12503.
        assertTrue(world.isChunkGenerated(spots.get(0).getBlockX() >> 4, spots.get(0).getBlockZ() >> 4));

        configure("worlds.world.prevent.chunks.not-loaded", true);
        // Loaded chunks are taken before the search, and each spot's chunk must be among them.
        Set<Chunk> loaded = Set.of(world.getLoadedChunks());
        for(Location spot : spots()) assertTrue(loaded.contains(spot.getChunk()), spot.toString());
    }

    @Test
    void distancesFromSpawnAndFromTheSearchStart() {
        // Distance is measured on X and Z only, by the distance helper below.
        configure("worlds.world.prevent.near.world-spawn", 300);
        Location spawn = world.getSpawnLocation();
        List<Location> spots = spots();
        assertFalse(spots.isEmpty());
        for(Location spot : spots) assertTrue(distance(spot, spawn) >= 300, spot.toString());

        configure("worlds.world.prevent.near.world-spawn", 0);
        configure("worlds.world.prevent.near.search-location", 300);
        // For the search-location rule the distance counts from where the player stands, here 300,
        // 300.
        player.teleport(new Location(world, 300, 90, 300));
        spots = spots();
        assertFalse(spots.isEmpty());
        for(Location spot : spots) assertTrue(distance(spot, player.getLocation()) >= 300, spot.toString());
    }

    private static double distance(Location a, Location b) {
        // Horizontal distance between block coordinates, ignoring height: from 0,0 to 300,400 it
        // is 500.
        return Math.hypot(a.getBlockX() - b.getBlockX(), a.getBlockZ() - b.getBlockZ());
    }

    @Test
    void otherPlayersNearbyKeepTheSearchGoing() {
        StandInPlayer other = server.join("Neighbour");
        // A lookup through the API has no party of its own: every player counts.
        configure("worlds.world.prevent.near.other-players", 100);
        List<Location> spots = spots();
        assertFalse(spots.isEmpty());
        for(Location spot : spots) assertTrue(distance(spot, other.getLocation()) >= 100, spot.toString());

        // 10000 reaches across the whole square, so no spot qualifies while the neighbour is
        // online and the search keeps going.
        configure("worlds.world.prevent.near.other-players", 10000);
        run(player, "randomtp");
        tick(400);
        assertTrue(SearchTask.isSearching(player));
        // Once the neighbour quits, the running search finds a spot.
        server.quit(other);
        tick(400);
        assertTrue(told(player).contains("You've been teleported to random location"));
    }

    @Test
    void protectedRegionsAreLeftOut() {
        configure("worlds.world.prevent.protected-regions", true);
        // A protection plugin that guards everything west of x = 0.
        Bukkit.getPluginManager().registerEvents(new Listener() {
            @EventHandler
            public void onPlace(BlockPlaceEvent event) {
                if(event.getBlock().getX() < 0) event.setCancelled(true);
            }
        }, RandomTeleportPlugin.getInstance());
        // Each round uses a new player, so no earlier search of the same player carries over.
        for(int i = 0; i < 3; i++) {
            server.quit(player);
            player = op("Protected" + i);
            run(player, "randomtp");
            // Half of the spots are refused, so the search may take more tries.
            tick(1200);
            assertTrue(told(player).contains("You've been teleported"));
            assertTrue(player.getLocation().getX() >= 0, player.getLocation().toString());
        }
    }

    @Test
    void maxSearchTimeEndsTheSearch() {
        // A max-search of 0 ends the search at its first check; it is set directly because it is
        // not a world option and needs no world reload.
        ConfigManager.CONFIG.getFileConfiguration().set("teleport.timer.max-search", 0);
        try {
            run(player, "randomtp");
            tick(45);
            assertTrue(told(player).contains("It has not been possible to find a random location."));
            assertFalse(SearchTask.isSearching(player));
        } finally {
            // Put back to 30 even if the checks fail.
            ConfigManager.CONFIG.getFileConfiguration().set("teleport.timer.max-search", 30);
        }
    }

    @Test
    void damageDeathAndTeleportCancelMovingDoesNotByDefault() {
        // By default moving and sneaking leave the search running, while damage ends it.
        run(player, "randomtp");
        player.moveTo(player.getLocation().add(5, 0, 5));
        player.toggleSneak();
        assertTrue(SearchTask.isSearching(player));
        player.damage(1, EntityDamageEvent.DamageCause.ENTITY_ATTACK);
        assertFalse(SearchTask.isSearching(player));
        assertTrue(told(player).contains("RandomTP search has been cancelled"));

        configure("teleport.cancel.damage", false);
        configure("teleport.cancel.move", true);
        try {
            run(player, "randomtp");
            player.damage(1, EntityDamageEvent.DamageCause.ENTITY_ATTACK);
            assertTrue(SearchTask.isSearching(player));
            // With damage off, a lethal hit still cancels the search through the die rule.
            player.damage(100, EntityDamageEvent.DamageCause.ENTITY_ATTACK);
            assertFalse(SearchTask.isSearching(player));

            // With death also off, only the move rule is left, and both walking and a teleport
            // trigger it.
            configure("teleport.cancel.die", false);
            run(player, "randomtp");
            player.damage(100, EntityDamageEvent.DamageCause.ENTITY_ATTACK);
            assertTrue(SearchTask.isSearching(player));
            player.moveTo(player.getLocation().add(5, 0, 5));
            assertFalse(SearchTask.isSearching(player));
            run(player, "randomtp");
            player.teleport(player.getLocation().add(0, 5, 0));
            assertFalse(SearchTask.isSearching(player));
        } finally {
            // Restored in finally so the defaults hold for the other tests.
            configure("teleport.cancel.damage", true);
            configure("teleport.cancel.die", true);
            configure("teleport.cancel.move", false);
        }
    }

    @Test
    void invincibleAfterLanding() {
        run(player, "randomtp");
        tick(600);
        assertTrue(told(player).contains("You've been teleported"));
        player.damage(5, EntityDamageEvent.DamageCause.ENTITY_ATTACK);
        // The hit lands within the invincible time after the teleport, so health stays at its full
        // 20.
        assertEquals(20, player.getHealth());
    }

}
