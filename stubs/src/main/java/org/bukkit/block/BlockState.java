// Stand-in for the Bukkit API (org.bukkit.block.BlockState): only the members the plug-in and the stand-ins call.
package org.bukkit.block;

import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;

public interface BlockState {
    Block getBlock();
    Material getType();
    void setType(Material type);
    World getWorld();
    int getX();
    int getY();
    int getZ();
    Location getLocation();
    Location getLocation(Location loc);
    Chunk getChunk();
    boolean isPlaced();
    boolean update();
    boolean update(boolean force);
    boolean update(boolean force, boolean applyPhysics);
}
