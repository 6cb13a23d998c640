// Stand-in for Chunky (org.popcraft.chunky.GenerationTask): walks the chunks of a square (or rectangle) in a spiral or in rows,
// some per tick on the Bukkit scheduler, generating each through the world (load with generate, then unload).
package org.popcraft.chunky;

import java.util.Locale;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.scheduler.BukkitTask;
import org.popcraft.chunky.api.event.task.GenerationProgressEvent;

public class GenerationTask {

    private final Chunky chunky;
    private final World world;
    private final boolean spiral;
    private final int minX, maxX, minZ, maxZ, centerX, centerZ, maxRing;
    private final long total;
    private long done;
    private int ring, step, rowX, rowZ;
    private int lastX, lastZ;
    private BukkitTask bukkitTask;

    private GenerationTask(Chunky chunky, World world, boolean spiral, int minX, int maxX, int minZ, int maxZ) {
        this.chunky = chunky;
        this.world = world;
        this.spiral = spiral;
        this.minX = minX;
        this.maxX = maxX;
        this.minZ = minZ;
        this.maxZ = maxZ;
        this.centerX = Math.floorDiv(minX + maxX, 2);
        this.centerZ = Math.floorDiv(minZ + maxZ, 2);
        this.maxRing = Math.max(Math.max(centerX - minX, maxX - centerX), Math.max(centerZ - minZ, maxZ - centerZ));
        this.total = (long) (maxX - minX + 1) * (maxZ - minZ + 1);
        this.rowX = minX;
        this.rowZ = minZ;
    }

    /** Shapes "square" and "rectangle" (centre ± radiusX on x, ± radiusZ on z), patterns "spiral" and "loop"; else null. */
    static GenerationTask create(Chunky chunky, World world, String shape, double centerX, double centerZ, double radiusX, double radiusZ, String pattern) {
        String s = shape == null ? "" : shape.toLowerCase(Locale.ROOT);
        String p = pattern == null ? "" : pattern.toLowerCase(Locale.ROOT);
        // Chunky also offers other shapes, such as circle, and other patterns, such as concentric;
        // this stub returns null for them, so startTask gives false.
        if (!s.equals("square") && !s.equals("rectangle")) return null;
        if (!p.equals("spiral") && !p.equals("loop")) return null;
        if (radiusX < 0 || radiusZ < 0 || Double.isNaN(centerX) || Double.isNaN(centerZ)) return null;
        int minX = (int) Math.floor((centerX - radiusX) / 16), maxX = (int) Math.floor((centerX + radiusX) / 16);
        int minZ = (int) Math.floor((centerZ - radiusZ) / 16), maxZ = (int) Math.floor((centerZ + radiusZ) / 16);
        return new GenerationTask(chunky, world, p.equals("spiral"), minX, maxX, minZ, maxZ);
    }

    public World getWorld() {
        return world;
    }

    public boolean isRunning() {
        return bukkitTask != null;
    }

    public float getProgress() {
        return total == 0 ? 100f : (float) (done * 100.0 / total);
    }

    void resume() {
        if (bukkitTask == null) bukkitTask = Bukkit.getScheduler().runTaskTimer(chunky.getPlugin(), this::tick, 1L, 1L);
    }

    void pause() {
        if (bukkitTask != null) bukkitTask.cancel();
        bukkitTask = null;
    }

    private void tick() {
        int generated = 0, visited = 0;
        int[] chunk = new int[2];
        while (generated < chunky.getChunksPerTick() && visited < chunky.getChunksPerTick() * 16 && next(chunk)) {
            visited++;
            done++;
            lastX = chunk[0];
            lastZ = chunk[1];
            if (world.isChunkGenerated(chunk[0], chunk[1])) continue;
            boolean wasLoaded = world.isChunkLoaded(chunk[0], chunk[1]);
            world.loadChunk(chunk[0], chunk[1], true);
            if (!wasLoaded) world.unloadChunk(chunk[0], chunk[1]);
            generated++;
        }
        boolean complete = done >= total;
        chunky.progress(new GenerationProgressEvent(world.getName(), done, complete, complete ? 100f : getProgress(), lastX, lastZ));
        if (complete) {
            pause();
            chunky.complete(this);
        }
    }

    /** The next chunk of the walk inside the bounds; false when the walk is over. */
    private boolean next(int[] chunk) {
        if (!spiral) {
            if (rowZ > maxZ) return false;
            chunk[0] = rowX;
            chunk[1] = rowZ;
            if (++rowX > maxX) {
                rowX = minX;
                rowZ++;
            }
            return true;
        }
        while (ring <= maxRing) {
            int x, z;
            if (ring == 0) {
                x = centerX;
                z = centerZ;
                ring = 1;
                step = 0;
            } else {
                int side = step / (2 * ring), offset = step % (2 * ring);
                switch (side) {
                    case 0 -> { x = centerX - ring + offset; z = centerZ - ring; }
                    case 1 -> { x = centerX + ring; z = centerZ - ring + offset; }
                    case 2 -> { x = centerX + ring - offset; z = centerZ + ring; }
                    default -> { x = centerX - ring; z = centerZ + ring - offset; }
                }
                if (++step >= 8 * ring) {
                    ring++;
                    step = 0;
                }
            }
            if (x >= minX && x <= maxX && z >= minZ && z <= maxZ) {
                chunk[0] = x;
                chunk[1] = z;
                return true;
            }
        }
        return false;
    }
}
