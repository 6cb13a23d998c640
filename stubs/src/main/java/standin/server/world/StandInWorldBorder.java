// Part of the stand-in server (worlds): org.bukkit.WorldBorder, a square of a size around a centre.
package standin.server.world;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.WorldBorder;

/**
 * Only the centre and size are stored; setSize takes effect at once, and nothing in this stub
 * keeps entities inside the border.
 */
public class StandInWorldBorder implements WorldBorder {
    public static final double DEFAULT_SIZE = 60000000;
    private final World world;
    private volatile double centerX, centerZ, size = DEFAULT_SIZE;

    public StandInWorldBorder(World world) { this.world = world; }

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

    @Override public Location getCenter() { return new Location(world, centerX, 0, centerZ); }

    @Override
    public void setCenter(double x, double z) {
        centerX = x;
        centerZ = z;
    }

}
