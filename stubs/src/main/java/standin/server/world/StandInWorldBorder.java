// Part of the stand-in server (worlds): org.bukkit.WorldBorder, a square of a size around a centre.
package standin.server.world;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.WorldBorder;

public class StandInWorldBorder implements WorldBorder {
    public static final double DEFAULT_SIZE = 60000000;
    private final World world;
    private volatile double centerX, centerZ, size = DEFAULT_SIZE;

    public StandInWorldBorder(World world) { this.world = world; }

    @Override public World getWorld() { return world; }

    @Override
    public void reset() {
        centerX = centerZ = 0;
        size = DEFAULT_SIZE;
    }

    @Override public double getSize() { return size; }

    @Override
    public void setSize(double newSize) {
        if (newSize < 1 || newSize > DEFAULT_SIZE) throw new IllegalArgumentException("newSize must be between 1.0D and " + DEFAULT_SIZE);
        size = newSize;
    }

    /** The stand-in has no time: the new size applies at once. */
    @Override public void setSize(double newSize, long seconds) { setSize(newSize); }

    @Override public Location getCenter() { return new Location(world, centerX, 0, centerZ); }

    @Override
    public void setCenter(double x, double z) {
        centerX = x;
        centerZ = z;
    }

    @Override public void setCenter(Location location) { setCenter(location.getX(), location.getZ()); }

    @Override
    public boolean isInside(Location location) {
        if (location == null || location.getWorld() != world) return false;
        double half = size / 2;
        return location.getX() >= centerX - half && location.getX() < centerX + half
                && location.getZ() >= centerZ - half && location.getZ() < centerZ + half;
    }
}
