// Stand-in for the Bukkit API (org.bukkit.Chunk): only the members the plug-in and the stand-ins call.
package org.bukkit;

import java.util.Collection;
import org.bukkit.block.Block;
import org.bukkit.plugin.Plugin;

public interface Chunk {
    int getX();
    int getZ();
    World getWorld();
    Block getBlock(int x, int y, int z);
    boolean isLoaded();
    boolean isGenerated();
    boolean load();
    boolean load(boolean generate);
    boolean unload();
    boolean addPluginChunkTicket(Plugin plugin);
    boolean removePluginChunkTicket(Plugin plugin);
    Collection<Plugin> getPluginChunkTickets();
}
