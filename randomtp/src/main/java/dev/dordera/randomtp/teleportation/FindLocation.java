/*
 * Finds a random standable surface location for a search and returns it through a future that
 * completes on the server's main thread. getRandomLocation first clamps the configured X/Y/Z
 * bounds to the world border and height. It then tries up to a fixed number of X/Z columns, drawn
 * either from the chunks loaded when the search ran or from the clamped range, and rejects any
 * column that fails the generated-chunk, search-location, spawn or nearby-player check. The first
 * accepted column is scanned top-down for a solid block with two free, non-liquid blocks above it,
 * outside the prevented biomes and materials. NearestPlayer supplies the player-distance part of
 * the checks.
 */
package dev.dordera.randomtp.teleportation;

import dev.dordera.randomtp.RandomTeleportPlugin;
import dev.dordera.randomtp.debug.DebugManager;
import dev.dordera.randomtp.utils.LocationUtils;
import dev.dordera.randomtp.utils.MathUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.apache.commons.lang.Validate;
import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Player;

/**
 * Picks a random surface location for a search, on the main thread, by first choosing an X/Z
 * column that passes the distance and chunk filters and then scanning that column top-down for a
 * standable block.
 */
public class FindLocation {

    /**
     * Caps the columns tried per search; every try counts, whether a chunk or distance check
     * rejects it or it is lost for lack of loaded chunks, and reaching the cap completes the
     * future with null.
     */
    private static final Integer MAX_LOOP_TRIES = 10;

    /**
     * Returns at once with a pending future, and all the work happens in the scheduled task. A
     * null options or world fails Validate with an IllegalArgumentException in the caller's
     * thread, before anything is scheduled. Both failure paths complete the future with null, so
     * callers must check for null.
     */
    public static CompletableFuture<Location> getRandomLocation(@Nullable SearchTask.Options options){
        Validate.notNull(options);
        Validate.notNull(options.getWorld());
        World world = options.getWorld();
        CompletableFuture<Location> completableFuture = new CompletableFuture<>();
        // Runs on the main thread, since reading blocks may load chunks, so the future completes
        // there on the next tick.
        Bukkit.getScheduler().runTask(RandomTeleportPlugin.getInstance(), () -> {
            // World settings are read when the task runs, not when the search was requested.
            WorldOptions worldOptions = WorldOptions.of(world);
            Integer maxX = worldOptions.getMaxX(), maxY = worldOptions.getMaxY(), maxZ = worldOptions.getMaxZ(), minX = worldOptions.getMinX(), minY = worldOptions.getMinY(), minZ = worldOptions.getMinZ();
            // If the max corner lies outside the world border, each axis is clamped on its own to at
            // most center + size/2, e.g. center 0 and size 2000 give 1000.
            if(LocationUtils.isOutsideOfBorder(world, maxX, maxZ)){
                maxX = (int) Math.min(maxX, world.getWorldBorder().getCenter().getBlockX() + (world.getWorldBorder().getSize()/2));
                maxZ = (int) Math.min(maxZ, world.getWorldBorder().getCenter().getBlockZ() + (world.getWorldBorder().getSize()/2));
            }
            // Same clamp for the min corner, to at least center - size/2, e.g. -1000.
            if(LocationUtils.isOutsideOfBorder(world, minX, minZ)){
                minX = (int) Math.max(minX, world.getWorldBorder().getCenter().getBlockX() - (world.getWorldBorder().getSize()/2));
                minZ = (int) Math.max(minZ, world.getWorldBorder().getCenter().getBlockZ() - (world.getWorldBorder().getSize()/2));
            }
            // Keeps the vertical scan inside the world's height range, so a configured Y range
            // wider than the world is cut down to it.
            maxY = Math.min(maxY, world.getMaxHeight());
            minY = Math.max(minY, world.getMinHeight());
            // Each accepted try sets these, and the loop only ends by accepting a try or by
            // returning, so after it they hold the chosen column and chunk.
            Integer rx = null, rz = null, chunkX = null, chunkZ = null;
            int preventNearOtherPlayers = worldOptions.getPreventNearOtherPlayers();
            int preventNearSearchLocation = worldOptions.getPreventNearSearchLocation();
            int preventNearWorldSpawn = worldOptions.getPreventNearWorldSpawn();
            List<Chunk> forceLoadedChunks = new ArrayList<>();
            List<Chunk> loadedChunks = new ArrayList<>();
            // The loaded-chunk list is a snapshot taken once per search and is not refreshed
            // between tries.
            if(worldOptions.isPreventNotLoadedChunks()) {
                loadedChunks.addAll(List.of(world.getLoadedChunks()));
                DebugManager.debug("Total loaded chunks: " + forceLoadedChunks.size() + " and " + loadedChunks.size());
            }
            boolean requirementsMet = false;
            int loopTries = 0;
            while(!requirementsMet){
                if(loopTries >= MAX_LOOP_TRIES){
                    DebugManager.debug("Failed attempt: Max loop tries (" + MAX_LOOP_TRIES + ") reached.");
                    completableFuture.complete(null);
                    return;
                }
                loopTries++;
                // In this mode the column comes from a loaded chunk, and neither the X/Z bounds
                // nor the generated-chunk check applies.
                if(worldOptions.isPreventNotLoadedChunks()){
                    Chunk loadedChunk = null;
                    // forceLoadedChunks is never filled in this method, so picks always come from
                    // loadedChunks here; with none loaded the try is lost.
                    if(!forceLoadedChunks.isEmpty()){
                        int rc = MathUtils.random(0, forceLoadedChunks.size()-1);
                        loadedChunk = forceLoadedChunks.get(rc);
                    }else if(!loadedChunks.isEmpty()){
                        int rc = MathUtils.random(0, loadedChunks.size()-1);
                        loadedChunk = loadedChunks.get(rc);
                    }
                    if(loadedChunk == null) continue;
                    // Chunk coordinates times 16 give the chunk's lowest-X, lowest-Z corner
                    // column, e.g. chunk (-2, 3) gives column (-32, 48).
                    rx = loadedChunk.getX() * 16;
                    rz = loadedChunk.getZ() * 16;
                    chunkX = loadedChunk.getX();
                    chunkZ = loadedChunk.getZ();
                }else{
                    rx = MathUtils.random(minX, maxX);
                    rz = MathUtils.random(minZ, maxZ);
                    // Shifting right by 4 maps a block coordinate to its chunk, rounding toward
                    // negative infinity: 17 gives 1, -1 gives -1.
                    chunkX = LocationUtils.floor(rx) >> 4;
                    chunkZ = LocationUtils.floor(rz) >> 4;
                    if(worldOptions.isPreventNotGeneratedChunks() && !world.isChunkGenerated(chunkX, chunkZ)) {
                        DebugManager.debug("Chunk (" + chunkX + ", " + chunkZ + ") is not generated. Looping...");
                        continue;
                    }
                }
                // A distance setting of zero or less turns its check off. The search location only
                // counts when it is in the search's world, and distances are taken between X/Z
                // columns with Y ignored.
                if(preventNearSearchLocation > 0){
                    Location searchStart = options.getTeleportationHandler().getLocation();
                    if(searchStart.getWorld().equals(options.getWorld())){
                        Double distance = MathUtils.distance(searchStart.getBlockX(), searchStart.getBlockZ(), rx, rz);
                        if(distance < preventNearSearchLocation) {
                            DebugManager.debug("Too close from search location (" + distance.intValue() + " < " + preventNearSearchLocation + "). Looping...");
                            continue;
                        }
                    }
                }
                if(preventNearWorldSpawn > 0){
                    Location worldSpawn = world.getSpawnLocation();
                    Double distance = MathUtils.distance(worldSpawn.getBlockX(), worldSpawn.getBlockZ(), rx, rz);
                    if(distance < preventNearWorldSpawn) {
                        DebugManager.debug("Too close from world spawn (" + distance.intValue() + " < " + preventNearWorldSpawn + "). Looping...");
                        continue;
                    }
                }
                if(preventNearOtherPlayers > 0){
                    // Members of the searching party are excluded, so only outsiders count as
                    // "other players"; options with no search task have no party to leave out.
                    NearestPlayer nearestPlayer = getNearestPlayer(world, rx, rz, options.getSearchTask() != null ? Set.copyOf(options.getSearchTask().getParty().getPlayers()) : Set.of());
                    DebugManager.debug("Nearest player: " + (nearestPlayer.getPlayer() != null ? nearestPlayer.getPlayer().getName() + " at " + nearestPlayer.getDistance() : "None"));
                    // When no other player is in the world the nearest player is null, and the
                    // column passes this check.
                    if(nearestPlayer.getPlayer() != null && nearestPlayer.getDistance() < preventNearOtherPlayers) {
                        DebugManager.debug("There's a player too close (" + nearestPlayer.getDistance().intValue() + " < " + preventNearOtherPlayers + "). Looping...");
                        continue;
                    }
                }
                requirementsMet = true;
            }
            DebugManager.debug("Testing coords: " + rx + ", " + rz + " (from Y: " + maxY + " -> " + minY + ")");
            // Scans from the top, so the first match is the highest qualifying block in the
            // column; both Y bounds are inclusive.
            for(int ry = maxY; ry >= minY; ry--){
                Block block = world.getBlockAt(rx, ry, rz);
                // The standing block must be solid and must not be air, water or lava.
                if (!block.getType().equals(Material.AIR) && block.getType().isSolid()
                    && !block.getType().equals(Material.WATER) && !block.getType().equals(Material.LAVA)) {
                    Block up = block.getRelative(BlockFace.UP);
                    Block upper = up.getRelative(BlockFace.UP);
                    // Both blocks above must be neither solid nor liquid, which gives a player two
                    // blocks of room.
                    if((!block.getType().isSolid() || (!up.getType().isSolid() || !upper.getType().isSolid()))
                        && (!up.getType().isSolid()) && (!up.isLiquid())
                        && (!upper.getType().isSolid()) && (!upper.isLiquid())){
                        // The biome is read at the standing block's own position, not at the space
                        // above it.
                        if((worldOptions.getPreventBiomes().isEmpty() || !worldOptions.getPreventBiomes().contains(world.getBiome(rx, ry, rz)))){
                            // The prevented-block list is matched against the standing block and
                            // both blocks above it.
                            if(worldOptions.getPreventBlocks().isEmpty() || (!worldOptions.getPreventBlocks().contains(block.getType()) && !worldOptions.getPreventBlocks().contains(up.getType()) && !worldOptions.getPreventBlocks().contains(upper.getType()))){
                                DebugManager.debug("Safe block was found at Y: " + ry);
                                // Adds half a block on X and Z and one block on Y to target the
                                // centre of the space above, e.g. a block at (10, 64, -5) gives
                                // (10.5, 65, -4.5).
                                completableFuture.complete(block.getLocation().add(0.5, 1, 0.5));
                                return;
                            }
                        }
                    }
                }
            }
            // Reached when every Y in the column fails; no other column is tried after the scan.
            DebugManager.debug("No safe block was found");
            completableFuture.complete(null);
        });
        return completableFuture;
    }

    private static NearestPlayer getNearestPlayer(World world, int x, int z, Set<Player> ignored){
        return new NearestPlayer(world, x, z, ignored);
    }

    /**
     * Finds, at construction, the player closest to one X/Z column among the world's players minus
     * an ignored set, and keeps the inputs next to the result.
     */
    public static class NearestPlayer{

        private final World world;
        private final Integer x ,z;
        private final Player player;
        private final Set<Player> ignored;
        private final Double distance;

        /**
         * Keeps a player only when it is strictly closer than the current best, so on a tie the
         * first player from getPlayers wins, e.g. distances 30, 12, 12 keep the second player.
         * Players in the ignored set, or whose world UID differs, are skipped. When no player is
         * left, player and distance both stay null.
         */
        private NearestPlayer(@Nonnull World world, int x, int z, Set<Player> ignored){
            this.world = world;this.x = x;this.z = z;this.ignored = ignored;
            Player candidate = null;
            Double distanceCandidate = null;
            for(Player checking : world.getPlayers()){
                if(ignored.contains(checking)) continue;
                if(!checking.getWorld().getUID().equals(world.getUID())) continue;
                int blockX = checking.getLocation().getBlockX();
                int blockZ = checking.getLocation().getBlockZ();
                Double distance = MathUtils.distance(blockX, blockZ, x, z);
                if(distanceCandidate != null && distanceCandidate <= distance) continue;
                candidate = checking;
                distanceCandidate = distance;
            }
            this.distance = distanceCandidate;
            this.player = candidate;
        }

        @Nonnull
        public World getWorld() {
            return world;
        }

        @Nonnull
        public Integer getX() {
            return x;
        }

        @Nonnull
        public Integer getZ() {
            return z;
        }

        @Nullable
        public Player getPlayer() {
            return player;
        }

        @Nonnull
        public Set<Player> getIgnored() {
            return ignored;
        }

        @Nullable
        public Double getDistance() {
            return distance;
        }
    }

}
