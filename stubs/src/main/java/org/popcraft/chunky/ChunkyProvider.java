// Stand-in for Chunky (org.popcraft.chunky.ChunkyProvider): where the running Chunky instance is found.
package org.popcraft.chunky;

public final class ChunkyProvider {

    private static Chunky chunky;

    private ChunkyProvider() {
    }

    public static Chunky get() {
        if (chunky == null) throw new IllegalStateException("Chunky is not loaded");
        return chunky;
    }

    public static void register(Chunky instance) {
        chunky = instance;
    }

    public static void unregister() {
        chunky = null;
    }
}
