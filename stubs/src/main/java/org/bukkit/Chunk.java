// Stand-in for the Bukkit API (org.bukkit.Chunk): only the members the plug-in and the stand-ins call.
package org.bukkit;

import java.util.Collection;
import org.bukkit.plugin.Plugin;

public interface Chunk {
    int getX();
    int getZ();
    World getWorld();
    boolean isLoaded();
    boolean addPluginChunkTicket(Plugin plugin);
    boolean removePluginChunkTicket(Plugin plugin);
    Collection<Plugin> getPluginChunkTickets();
}
