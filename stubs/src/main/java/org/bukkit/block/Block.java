// Stand-in for the Bukkit API (org.bukkit.block.Block): only the members the plug-in and the stand-ins call.
package org.bukkit.block;

import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;

public interface Block {
    Material getType();
    void setType(Material type);
    void setType(Material type, boolean applyPhysics);
    int getX();
    int getY();
    int getZ();
    World getWorld();
    Chunk getChunk();
    Location getLocation();
    Location getLocation(Location loc);
    Block getRelative(int modX, int modY, int modZ);
    Block getRelative(BlockFace face);
    Block getRelative(BlockFace face, int distance);
    BlockState getState();
    Biome getBiome();
    boolean isEmpty();
    boolean isLiquid();
    boolean isPassable();
    boolean breakNaturally();
}
