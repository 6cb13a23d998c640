// Stand-in for the Bukkit API (org.bukkit.block.Block): only the members the plug-in and the stand-ins call.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;

public interface Block {
    Material getType();
    void setType(Material type);
    int getX();
    int getY();
    int getZ();
    World getWorld();
    Location getLocation();
    Block getRelative(int modX, int modY, int modZ);
    Block getRelative(BlockFace face);
    BlockState getState();
    Biome getBiome();
    boolean isEmpty();
    boolean isLiquid();
    boolean breakNaturally();
}
