// Part of the stand-in server (worlds): org.bukkit.block.Block, a position in a StandInWorld. Reading it reads
// the world (and, as in Bukkit, generates its chunk).
package standin.server.world;

import java.util.Objects;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Biome;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.BlockState;
import standin.server.StandInWorld;

public class StandInBlock implements Block {
    private final StandInWorld world;
    private final int x, y, z;

    public StandInBlock(StandInWorld world, int x, int y, int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    @Override public Material getType() { return world.getTypeAt(x, y, z); }
    @Override public void setType(Material type) { world.setTypeAt(x, y, z, type); }
    @Override public int getX() { return x; }
    @Override public int getY() { return y; }
    @Override public int getZ() { return z; }
    @Override public StandInWorld getWorld() { return world; }
    @Override public Location getLocation() { return new Location(world, x, y, z); }

    @Override public Block getRelative(int modX, int modY, int modZ) { return world.getBlockAt(x + modX, y + modY, z + modZ); }
    @Override public Block getRelative(BlockFace face) { return getRelative(face.getModX(), face.getModY(), face.getModZ()); }
    @Override public BlockState getState() { return world.getStateAt(this); }
    @Override public Biome getBiome() { return world.getBiome(x, y, z); }
    @Override public boolean isEmpty() { return getType().isAir(); }

    @Override
    public boolean isLiquid() {
        Material type = getType();
        return type == Material.WATER || type == Material.LAVA || type == Material.BUBBLE_COLUMN;
    }

    /** Breaks the block (no drops in the stand-in): true unless it was air already. */
    @Override
    public boolean breakNaturally() {
        if (getType().isAir()) return false;
        setType(Material.AIR);
        return true;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof StandInBlock)) return false;
        StandInBlock o = (StandInBlock) obj;
        return o.world == world && o.x == x && o.y == y && o.z == z;
    }

    @Override public int hashCode() { return Objects.hash(world.getName(), x, y, z); }

    @Override public String toString() { return "StandInBlock{world=" + world.getName() + ",x=" + x + ",y=" + y + ",z=" + z + ",type=" + getType() + "}"; }
}
