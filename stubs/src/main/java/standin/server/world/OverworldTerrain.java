// Part of the stand-in server (worlds): the overworld. Ground 64..80 (grass, dirt, stone, deepslate, bedrock at
// -64), oceans where a large smooth function is low (water up to sea level 62, sand floor 40..58, biomes OCEAN and
// DEEP_OCEAN) with sand beaches around them; land biomes DESERT (sand), PLAINS, FOREST (oak and birch trees) and
// TAIGA (spruce trees) from a second function; short grass here and there.
package standin.server.world;

import org.bukkit.Material;
import org.bukkit.block.Biome;

final class OverworldTerrain extends Terrain {
    static final int SEA_LEVEL = 62;
    private static final double OCEAN = 0.35, BEACH = 0.37;

    /** One column: ground height, biome and kind of ground. */
    private static final class Column {
        final int x, z, ground;
        final Biome biome;
        final boolean ocean, sandy;

        Column(int x, int z, int ground, Biome biome, boolean ocean, boolean sandy) {
            this.x = x; this.z = z; this.ground = ground; this.biome = biome; this.ocean = ocean; this.sandy = sandy;
        }
    }

    private final ThreadLocal<Column[]> cache = ThreadLocal.withInitial(() -> new Column[256]);

    @Override public int getMinHeight() { return -64; }
    @Override public int getMaxHeight() { return 320; }
    @Override public int exploredChunkRadius() { return 125; }

    private Column column(int x, int z) {
        Column[] c = cache.get();
        int i = (x * 31 + z) & 255;
        Column col = c[i];
        if (col == null || col.x != x || col.z != z) c[i] = col = compute(x, z);
        return col;
    }

    private static Column compute(int x, int z) {
        double c = Noise.fbm(1, x, z, 320);
        if (c < OCEAN) {
            double depth = Noise.clamp((OCEAN - c) / 0.1);
            return new Column(x, z, 58 - (int) Math.round(18 * depth), depth > 0.6 ? Biome.DEEP_OCEAN : Biome.OCEAN, true, true);
        }
        if (c < BEACH) return new Column(x, z, c < (OCEAN + BEACH) / 2 ? 63 : 64, Biome.BEACH, false, true);
        double ramp = Noise.clamp((c - BEACH) / 0.2);
        double detail = Noise.clamp((Noise.fbm(3, x, z, 80) - 0.3) / 0.4);
        int ground = 64 + (int) Math.round(16 * ramp * detail);
        double t = Noise.fbm(2, x, z, 480);
        Biome biome = t < 0.378 ? Biome.DESERT : t < 0.522 ? Biome.PLAINS : t < 0.654 ? Biome.FOREST : Biome.TAIGA;
        return new Column(x, z, ground, biome, false, biome == Biome.DESERT);
    }

    @Override
    protected Material natural(int x, int y, int z) {
        if (y == getMinHeight()) return Material.BEDROCK;
        Column col = column(x, z);
        if (y <= col.ground) {
            int depth = col.ground - y;
            if (col.sandy) {
                if (depth == 0 && col.biome == Biome.DEEP_OCEAN) return Material.GRAVEL;
                if (depth <= 2) return Material.SAND;
                if (depth <= 4 && !col.ocean) return Material.SANDSTONE;
            } else {
                if (depth == 0) return Material.GRASS_BLOCK;
                if (depth <= 3) return Material.DIRT;
            }
            return y < 0 ? Material.DEEPSLATE : Material.STONE;
        }
        if (col.ocean && y <= SEA_LEVEL) return Material.WATER;
        Material tree = tree(x, y, z);
        if (tree != null) return tree;
        if (y == col.ground + 1 && !col.sandy && Noise.hash(9, x, z) < 0.08) return Material.GRASS;
        return Material.AIR;
    }

    /**
     * At most one tree per 8x8 cell, its trunk 2..5 blocks into the cell so the crown (radius 2) stays inside
     * it; forests and taigas are dense, plains sparse, deserts, beaches and oceans bare.
     */
    private Material tree(int x, int y, int z) {
        int cx = Math.floorDiv(x, 8), cz = Math.floorDiv(z, 8);
        double chance = Noise.hash(5, cx, cz);
        if (chance >= 0.7) return null;
        int tx = cx * 8 + 2 + (int) (Noise.hash(6, cx, cz) * 4), tz = cz * 8 + 2 + (int) (Noise.hash(7, cx, cz) * 4);
        int dx = x - tx, dz = z - tz;
        if (Math.abs(dx) > 2 || Math.abs(dz) > 2) return null;
        Column base = column(tx, tz);
        if (base.ocean || base.sandy) return null;
        double density = base.biome == Biome.FOREST ? 0.7 : base.biome == Biome.TAIGA ? 0.5 : 0.04;
        if (chance >= density) return null;
        int dy = y - (base.ground + 1);
        if (dy < 0 || dy > 6) return null;
        int ring = Math.max(Math.abs(dx), Math.abs(dz)), manhattan = Math.abs(dx) + Math.abs(dz);
        if (base.biome == Biome.TAIGA) {
            if (ring == 0 && dy <= 5) return Material.SPRUCE_LOG;
            boolean leaf = dy == 6 ? ring == 0 : (dy == 2 || dy == 4) ? manhattan <= 2 : (dy == 3 || dy == 5) && manhattan <= 1;
            return leaf ? Material.SPRUCE_LEAVES : null;
        }
        boolean birch = base.biome == Biome.FOREST && Noise.hash(8, cx, cz) < 0.3;
        if (ring == 0 && dy <= 4) return birch ? Material.BIRCH_LOG : Material.OAK_LOG;
        boolean leaf = (dy == 3 || dy == 4) ? manhattan < 4 : dy == 5 ? ring <= 1 : dy == 6 && manhattan <= 1;
        return leaf ? (birch ? Material.BIRCH_LEAVES : Material.OAK_LEAVES) : null;
    }

    @Override
    public Biome getBiome(int x, int y, int z) { return column(x, z).biome; }

    @Override
    public int[] spawn() {
        int[] xz = spiral((x, z) -> { Column c = column(x, z); return !c.sandy && tree(x, c.ground + 1, z) == null; });
        return new int[]{xz[0], column(xz[0], xz[1]).ground + 1, xz[1]};
    }
}
