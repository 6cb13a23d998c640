// Part of the stand-in server (worlds): org.bukkit.block.BlockState, a snapshot of a block's type; update()
// writes it back. A state may also be unplaced (no world), as the ones item metas hold.
package standin.server.world;

import java.util.Objects;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import standin.server.StandInWorld;

public class StandInBlockState implements BlockState {
    protected final StandInWorld world;
    protected final int x, y, z;
    protected final Material type;

    /** A state of the block (placed). */
    public StandInBlockState(StandInBlock block, Material type) {
        this(block.getWorld(), block.getX(), block.getY(), block.getZ(), type);
    }

    /** A state that is not placed in any world. */
    public StandInBlockState(Material type) {
        this(null, 0, 0, 0, type);
    }

    private StandInBlockState(StandInWorld world, int x, int y, int z, Material type) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
        this.type = type;
    }

    @Override
    public Block getBlock() {
        if (world == null) throw new IllegalStateException("The blockState must be placed to call this method");
        return world.getBlockAt(x, y, z);
    }

    @Override public Material getType() { return type; }
    @Override public Location getLocation() { return new Location(world, x, y, z); }

    /** Refused (false) when the block's type changed since the snapshot; else writes the state's data back. */
    @Override
    public boolean update() {
        if (world == null) return true;
        if (world.getTypeAt(x, y, z) != type) return false;
        writeBack();
        return true;
    }

    /** Writes the state's extra data (sign lines, persistent data) to the world. */
    protected void writeBack() {}

    /** Equal when of the same world, position and type, as Bukkit's states. */
    @Override
    public boolean equals(Object obj) {
        if (obj == null || obj.getClass() != getClass()) return false;
        StandInBlockState o = (StandInBlockState) obj;
        return o.world == world && o.x == x && o.y == y && o.z == z && o.type == type;
    }

    @Override public int hashCode() { return Objects.hash(world == null ? null : world.getName(), x, y, z, type); }

    @Override public String toString() { return getClass().getSimpleName() + "{world=" + (world == null ? null : world.getName()) + ",x=" + x + ",y=" + y + ",z=" + z + ",type=" + type + "}"; }
}
