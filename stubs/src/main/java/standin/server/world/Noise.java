// Part of the stand-in server (worlds): deterministic smooth value noise, computed from coordinates only.
package standin.server.world;

final class Noise {
    private Noise() {}

    /** A fixed pseudo-random number in [0, 1) for a lattice point. */
    static double hash(long seed, int x, int z) {
        long h = seed * 0x9E3779B97F4A7C15L + x * 0xC2B2AE3D27D4EB4FL + z * 0x165667B19E3779F9L;
        h = (h ^ (h >>> 30)) * 0xBF58476D1CE4E5B9L;
        h = (h ^ (h >>> 27)) * 0x94D049BB133111EBL;
        h ^= h >>> 31;
        return (h >>> 11) * 0x1.0p-53;
    }

    /** Lattice values at integer points, smoothly interpolated between them; in [0, 1). */
    static double value(long seed, double x, double z) {
        int ix = (int) Math.floor(x), iz = (int) Math.floor(z);
        double tx = smooth(x - ix), tz = smooth(z - iz);
        double a = hash(seed, ix, iz), b = hash(seed, ix + 1, iz);
        double c = hash(seed, ix, iz + 1), d = hash(seed, ix + 1, iz + 1);
        double top = a + (b - a) * tx, bottom = c + (d - c) * tx;
        return top + (bottom - top) * tz;
    }

    /** Three octaves, the largest features about scale blocks wide; in [0, 1), mostly near 0.5. */
    static double fbm(long seed, int x, int z, double scale) {
        return 0.55 * value(seed, x / scale, z / scale)
                + 0.3 * value(seed + 1, x * 2 / scale, z * 2 / scale)
                + 0.15 * value(seed + 2, x * 4 / scale, z * 4 / scale);
    }

    static double clamp(double v) { return v < 0 ? 0 : v > 1 ? 1 : v; }

    private static double smooth(double t) { return t * t * (3 - 2 * t); }
}
