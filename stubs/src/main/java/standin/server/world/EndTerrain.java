// Part of the stand-in server (worlds): the end. Void with end-stone islands: the main island around 0,0
// (radius about 100, top at y 56..60, biome THE_END), nothing else within 1000 blocks but a few small islands,
// then large outer islands (top y 56..70; END_HIGHLANDS in their middle, END_MIDLANDS, END_BARRENS at their
// edges) where a smooth function is high, with small islands in the void between (biome SMALL_END_ISLANDS).
package standin.server.world;

import org.bukkit.Material;
import org.bukkit.block.Biome;

final class EndTerrain extends Terrain {
    private static final double LAND = 0.5;

    @Override public int getMinHeight() { return 0; }
    @Override public int getMaxHeight() { return 256; }
    @Override public int exploredChunkRadius() { return 125; }

    /** Outer island strength in (0, 1], or a negative number where there is no outer island. */
    private static double outer(int x, int z) {
        if ((long) x * x + (long) z * z < 1000L * 1000L) return -1;
        double m = Noise.fbm(22, x, z, 180);
        return m < LAND ? -1 : Math.max(0.001, Noise.clamp((m - LAND) / 0.25));
    }

    @Override
    protected Material natural(int x, int y, int z) {
        double r = Math.sqrt((double) x * x + (double) z * z);
        double radius = 100 + (Noise.fbm(21, x, z, 24) - 0.5) * 16;
        if (r < radius) {
            double k = (r / radius) * (r / radius);
            int top = 60 - (int) (4 * k), bottom = top - 2 - (int) (40 * (1 - k));
            return y >= bottom && y <= top ? Material.END_STONE : Material.AIR;
        }
        double s = outer(x, z);
        if (s > 0) {
            int top = 56 + (int) (14 * s), bottom = top - 3 - (int) (30 * s);
            return y >= bottom && y <= top ? Material.END_STONE : Material.AIR;
        }
        if (r < 300) return Material.AIR;
        int cx = Math.floorDiv(x, 32), cz = Math.floorDiv(z, 32);
        if (Noise.hash(23, cx, cz) >= 0.15) return Material.AIR;
        int ix = cx * 32 + 6 + (int) (Noise.hash(24, cx, cz) * 20), iz = cz * 32 + 6 + (int) (Noise.hash(25, cx, cz) * 20);
        int size = 2 + (int) (Noise.hash(26, cx, cz) * 3), top = 45 + (int) (Noise.hash(27, cx, cz) * 25);
        double d = Math.sqrt((double) (x - ix) * (x - ix) + (double) (z - iz) * (z - iz));
        return d <= size && y <= top && y >= top - (size - d) - 1 ? Material.END_STONE : Material.AIR;
    }

    @Override
    public Biome getBiome(int x, int y, int z) {
        if ((long) x * x + (long) z * z < 1000L * 1000L) return Biome.THE_END;
        double s = outer(x, z);
        return s < 0 ? Biome.SMALL_END_ISLANDS : s > 0.45 ? Biome.END_HIGHLANDS : s > 0.15 ? Biome.END_MIDLANDS : Biome.END_BARRENS;
    }

    @Override
    public int[] spawn() { return new int[]{0, 61, 0}; }
}
