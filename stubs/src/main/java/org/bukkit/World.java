// Stand-in for the Bukkit API (org.bukkit.World): only the members the plug-in and the stand-ins call.
package org.bukkit;

import java.util.Collection;
import java.util.List;
import java.util.UUID;
import org.bukkit.block.Biome;
import org.bukkit.block.Block;
import org.bukkit.boss.DragonBattle;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

public interface World {
    String getName();
    UUID getUID();
    Environment getEnvironment();
    int getMinHeight();
    int getMaxHeight();

    Block getBlockAt(int x, int y, int z);
    Block getBlockAt(Location location);
    Biome getBiome(int x, int y, int z);

    Chunk getChunkAt(int x, int z);
    Chunk getChunkAt(Location location);
    boolean isChunkLoaded(int x, int z);
    boolean isChunkGenerated(int x, int z);
    Chunk[] getLoadedChunks();
    boolean loadChunk(int x, int z, boolean generate);
    boolean unloadChunk(int x, int z);
    boolean addPluginChunkTicket(int x, int z, Plugin plugin);
    boolean removePluginChunkTicket(int x, int z, Plugin plugin);
    void removePluginChunkTickets(Plugin plugin);
    Collection<Plugin> getPluginChunkTickets(int x, int z);

    List<Player> getPlayers();
    Collection<Entity> getNearbyEntities(Location location, double x, double y, double z);

    Location getSpawnLocation();
    boolean setSpawnLocation(Location location);
    WorldBorder getWorldBorder();
    DragonBattle getEnderDragonBattle();

    enum Environment {
        NORMAL(0), NETHER(-1), THE_END(1), CUSTOM(-999);

        private final int id;

        Environment(int id) { this.id = id; }

        public int getId() { return id; }

        public static Environment getEnvironment(int id) {
            for (Environment e : values()) if (e.id == id) return e;
            return null;
        }
    }
}
