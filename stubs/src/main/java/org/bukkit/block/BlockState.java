// Stand-in for the Bukkit API (org.bukkit.block.BlockState): only the members the plug-in and the stand-ins call.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;

public interface BlockState {
    Block getBlock();
    Material getType();
    Location getLocation();
    boolean update();
}
