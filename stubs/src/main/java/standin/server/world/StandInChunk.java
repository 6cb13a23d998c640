// Part of the stand-in server (worlds): org.bukkit.Chunk, a 16x16 column of a StandInWorld; its state
// (generated, loaded, tickets) is the world's.
package standin.server.world;

import java.util.Collection;
import java.util.Objects;
import org.bukkit.Chunk;
import org.bukkit.plugin.Plugin;
import standin.server.StandInWorld;

public class StandInChunk implements Chunk {
    private final StandInWorld world;
    private final int x, z;

    public StandInChunk(StandInWorld world, int x, int z) {
        this.world = world;
        this.x = x;
        this.z = z;
    }

    @Override public int getX() { return x; }
    @Override public int getZ() { return z; }
    @Override public StandInWorld getWorld() { return world; }
    @Override public boolean isLoaded() { return world.isChunkLoaded(x, z); }
    @Override public boolean addPluginChunkTicket(Plugin plugin) { return world.addPluginChunkTicket(x, z, plugin); }
    @Override public boolean removePluginChunkTicket(Plugin plugin) { return world.removePluginChunkTicket(x, z, plugin); }
    @Override public Collection<Plugin> getPluginChunkTickets() { return world.getPluginChunkTickets(x, z); }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof StandInChunk)) return false;
        StandInChunk o = (StandInChunk) obj;
        return o.world == world && o.x == x && o.z == z;
    }

    @Override public int hashCode() { return Objects.hash(world.getName(), x, z); }

    @Override public String toString() { return "StandInChunk{world=" + world.getName() + ",x=" + x + ",z=" + z + "}"; }
}
