// Part of the stand-in server (worlds): the natural blocks and biomes of a world, computed from coordinates only
// (no randomness, nothing stored). Block changes are kept by StandInWorld on top of this.
package standin.server.world;

import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Biome;

public abstract class Terrain {
    public abstract int getMinHeight();
    public abstract int getMaxHeight();
    /** The natural block at a position inside the build height. */
    protected abstract Material natural(int x, int y, int z);
    public abstract Biome getBiome(int x, int y, int z);
    /** Where players appear: block coordinates of the spawn, feet one block above the ground. */
    public abstract int[] spawn();
    /** Chunks in [-radius, radius) on both axes count as explored (generated) from the start. */
    public abstract int exploredChunkRadius();

    public final Material getType(int x, int y, int z) {
        if (y < getMinHeight() || y >= getMaxHeight()) return Material.VOID_AIR;
        return natural(x, y, z);
    }

    public static Terrain of(World.Environment environment) {
        switch (environment) {
            case NETHER: return new NetherTerrain();
            case THE_END: return new EndTerrain();
            default: return new OverworldTerrain();
        }
    }

    /** The first point, in growing square rings around 0,0 (step 4), that the test accepts. */
    protected static int[] spiral(java.util.function.BiPredicate<Integer, Integer> test) {
        if (test.test(0, 0)) return new int[]{0, 0};
        for (int r = 4; r <= 4096; r += 4) {
            for (int d = -r; d <= r; d += 4) {
                if (test.test(d, -r)) return new int[]{d, -r};
                if (test.test(r, d)) return new int[]{r, d};
                if (test.test(-d, r)) return new int[]{-d, r};
                if (test.test(-r, -d)) return new int[]{-r, -d};
            }
        }
        return new int[]{0, 0};
    }
}
