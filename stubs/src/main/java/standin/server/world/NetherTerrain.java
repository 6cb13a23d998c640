// Part of the stand-in server (worlds): the nether. Bedrock floor (y 0) and roof (y 127), air above the roof;
// netherrack between, with a lava sea at y <= 31 under a low cavern (ceiling 34..47, solid pillars here and
// there) and, higher up, open caves: air pockets 2..15 blocks high over a solid floor at y 56..80. Biomes
// NETHER_WASTES, SOUL_SAND_VALLEY (soul sand floors), CRIMSON_FOREST and WARPED_FOREST (nylium floors, fungi and
// wart blocks), BASALT_DELTAS (basalt floors).
package standin.server.world;

import org.bukkit.Material;
import org.bukkit.block.Biome;

final class NetherTerrain extends Terrain {
    static final int LAVA_LEVEL = 31, ROOF = 127;

    @Override public int getMinHeight() { return 0; }
    @Override public int getMaxHeight() { return 256; }
    @Override public int exploredChunkRadius() { return 32; }

    /** The floor of the open cave in this column. */
    static int caveFloor(int x, int z) { return 56 + (int) (24 * Noise.clamp((Noise.fbm(13, x, z, 96) - 0.3) / 0.4)); }

    /** The height of the air above the cave floor; below 2 the column has no cave. */
    static int caveHeight(int x, int z) {
        double n = Noise.fbm(14, x, z, 40);
        return n < 0.463 ? 0 : 2 + (int) ((n - 0.463) * 40);
    }

    @Override
    protected Material natural(int x, int y, int z) {
        if (y == 0 || y == ROOF) return Material.BEDROCK;
        if (y > ROOF) return Material.AIR;
        if (y <= 47) {
            boolean pillar = Noise.fbm(11, x, z, 40) > 0.686;
            if (!pillar) {
                int seaFloor = 22 + (int) (6 * Noise.value(15, x / 16.0, z / 16.0));
                int ceiling = 34 + (int) (14 * Noise.clamp((Noise.fbm(12, x, z, 48) - 0.3) / 0.4));
                if (y > seaFloor && y <= LAVA_LEVEL) return Material.LAVA;
                if (y > LAVA_LEVEL && y < ceiling) return Material.AIR;
            }
            return Material.NETHERRACK;
        }
        int floor = caveFloor(x, z), height = caveHeight(x, z);
        if (height < 2 || y < floor - 3 || y > floor + height + 1) return Material.NETHERRACK;
        Biome biome = getBiome(x, y, z);
        if (y > floor && y <= floor + height) {
            if (y == floor + 1 && height >= 3 && (biome == Biome.CRIMSON_FOREST || biome == Biome.WARPED_FOREST)) {
                double h = Noise.hash(16, x, z);
                boolean crimson = biome == Biome.CRIMSON_FOREST;
                if (h < 0.08) return crimson ? Material.NETHER_WART_BLOCK : Material.WARPED_WART_BLOCK;
                if (h < 0.2) return crimson ? Material.CRIMSON_FUNGUS : Material.WARPED_FUNGUS;
            }
            return Material.AIR;
        }
        if (y == floor + height + 1) return Noise.hash(17, x, z) < 0.03 ? Material.GLOWSTONE : Material.NETHERRACK;
        switch (biome) {
            case SOUL_SAND_VALLEY: return y == floor ? Material.SOUL_SAND : Material.SOUL_SOIL;
            case CRIMSON_FOREST: return y == floor ? Material.CRIMSON_NYLIUM : Material.NETHERRACK;
            case WARPED_FOREST: return y == floor ? Material.WARPED_NYLIUM : Material.NETHERRACK;
            case BASALT_DELTAS: return y == floor ? Material.BASALT : Material.BLACKSTONE;
            default: return Material.NETHERRACK;
        }
    }

    @Override
    public Biome getBiome(int x, int y, int z) {
        double b = Noise.fbm(18, x, z, 240);
        return b < 0.378 ? Biome.SOUL_SAND_VALLEY : b < 0.603 ? Biome.NETHER_WASTES : b < 0.686 ? Biome.CRIMSON_FOREST
                : b < 0.73 ? Biome.WARPED_FOREST : Biome.BASALT_DELTAS;
    }

    @Override
    public int[] spawn() {
        int[] xz = spiral((x, z) -> caveHeight(x, z) >= 2 && getBiome(x, 64, z) == Biome.NETHER_WASTES);
        return new int[]{xz[0], caveFloor(xz[0], xz[1]) + 1, xz[1]};
    }
}
