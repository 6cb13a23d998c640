// Part of the stand-in server: a world (org.bukkit.World) of the stand-in for Minecraft. Its natural blocks and
// biomes come from a deterministic Terrain (see standin.server.world); block changes and sign data are kept in
// maps. Chunks: a square around 0,0 counts as explored (generated) from the start, reading blocks or biomes,
// loading a chunk, adding a ticket and players' presence generate more; loaded are the spawn chunks, the chunks
// around players, chunks with plug-in tickets and chunks loaded with loadChunk until unloadChunk. Reading a block
// or biome of a chunk that is not loaded loads it, which only the main thread may do.
package standin.server;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.WorldBorder;
import org.bukkit.block.Biome;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.boss.DragonBattle;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import standin.server.world.StandInBlock;
import standin.server.world.StandInBlockState;
import standin.server.world.StandInChunk;
import standin.server.world.StandInDragonBattle;
import standin.server.world.StandInSign;
import standin.server.world.StandInSign.SignData;
import standin.server.world.StandInWorldBorder;
import standin.server.world.Terrain;

public class StandInWorld implements World {
    /** Chunks within this many chunks of the spawn chunk stay loaded, as a server keeps its spawn loaded. */
    public static final int SPAWN_CHUNK_RADIUS = 10;
    /** Chunks within this many chunks of a player in the world are loaded (and so generated). */
    public static final int PLAYER_CHUNK_RADIUS = 3;

    private final Server server;
    private final String name;
    private final Environment environment;
    private final UUID uid;
    private final Terrain terrain;
    private final Map<Long, Material> changes = new ConcurrentHashMap<>();
    private final Map<Long, SignData> signs = new ConcurrentHashMap<>();
    private final Set<Long> generated = ConcurrentHashMap.newKeySet();
    private final Set<Long> loaded = ConcurrentHashMap.newKeySet();
    private final Map<Long, Set<Plugin>> tickets = new ConcurrentHashMap<>();
    private final StandInWorldBorder border;
    private final StandInDragonBattle dragonBattle;
    private volatile Location spawn;

    public StandInWorld(Server server, String name, Environment environment) {
        this.server = server;
        this.name = name;
        this.environment = environment;
        // The UID comes from the name, so a world of the same name gets the same UID every run,
        // unlike a Bukkit server, which stores a random UID in the world folder.
        this.uid = UUID.nameUUIDFromBytes(("StandInWorld:" + name).getBytes());
        this.terrain = Terrain.of(environment);
        this.border = new StandInWorldBorder(this);
        this.dragonBattle = environment == Environment.THE_END ? new StandInDragonBattle(this) : null;
        int[] s = terrain.spawn();
        this.spawn = new Location(this, s[0], s[1], s[2]);
    }

    public Server getServer() { return server; }
    @Override public String getName() { return name; }
    @Override public UUID getUID() { return uid; }
    @Override public Environment getEnvironment() { return environment; }
    @Override public int getMinHeight() { return terrain.getMinHeight(); }
    @Override public int getMaxHeight() { return terrain.getMaxHeight(); }

    // ---- blocks

    private static long blockKey(int x, int y, int z) {
        return ((long) (x & 0x3FFFFFF) << 38) | ((long) (z & 0x3FFFFFF) << 12) | ((y + 2048) & 0xFFF);
    }

    private static boolean isSign(Material type) { return type.name().endsWith("_SIGN"); }

    @Override public Block getBlockAt(int x, int y, int z) { return new StandInBlock(this, x, y, z); }
    @Override public Block getBlockAt(Location location) { return getBlockAt(location.getBlockX(), location.getBlockY(), location.getBlockZ()); }

    /** The block's type: the changed one if any, else the terrain's. Generates the chunk, as reading does in Bukkit. */
    public Material getTypeAt(int x, int y, int z) {
        checkLoad(x >> 4, z >> 4);
        markGenerated(x >> 4, z >> 4);
        Material changed = changes.get(blockKey(x, y, z));
        return changed != null ? changed : terrain.getType(x, y, z);
    }

    /** Changes a block (outside the build height nothing happens); a new sign starts blank, other types drop sign data. */
    public void setTypeAt(int x, int y, int z, Material type) {
        if (y < getMinHeight() || y >= getMaxHeight() || type == null || !type.isBlock()) return;
        if (getTypeAt(x, y, z) == type) return;
        long key = blockKey(x, y, z);
        if (terrain.getType(x, y, z) == type) changes.remove(key);
        else changes.put(key, type);
        if (isSign(type)) signs.put(key, SignData.blank());
        else signs.remove(key);
    }

    /** A snapshot of the block: a Sign for sign blocks, else a plain state. */
    public BlockState getStateAt(StandInBlock block) {
        Material type = getTypeAt(block.getX(), block.getY(), block.getZ());
        if (isSign(type)) {
            SignData data = signs.get(blockKey(block.getX(), block.getY(), block.getZ()));
            return new StandInSign(block, type, data != null ? data : SignData.blank());
        }
        return new StandInBlockState(block, type);
    }

    /** Stores a sign's lines and data (from Sign.update()); ignored when the block is no sign. */
    public void storeSign(int x, int y, int z, SignData data) {
        if (isSign(getTypeAt(x, y, z))) signs.put(blockKey(x, y, z), data);
    }

    @Override
    public Biome getBiome(int x, int y, int z) {
        checkLoad(x >> 4, z >> 4);
        markGenerated(x >> 4, z >> 4);
        return terrain.getBiome(x, y, z);
    }

    // ---- chunks

    private static long chunkKey(int x, int z) { return ((long) x << 32) | (z & 0xFFFFFFFFL); }

    private StandInChunk chunk(long key) { return new StandInChunk(this, (int) (key >> 32), (int) key); }

    private boolean isExplored(int x, int z) {
        int r = terrain.exploredChunkRadius();
        return x >= -r && x < r && z >= -r && z < r;
    }

    private void checkLoad(int x, int z) {
        if (!server.isPrimaryThread() && !isChunkLoaded(x, z)) throw new IllegalStateException("Asynchronous chunk load!");
    }

    private void markGenerated(int x, int z) {
        if (!isExplored(x, z)) generated.add(chunkKey(x, z));
    }

    private boolean isSpawnChunk(int x, int z) {
        Location s = spawn;
        return Math.abs(x - (s.getBlockX() >> 4)) <= SPAWN_CHUNK_RADIUS && Math.abs(z - (s.getBlockZ() >> 4)) <= SPAWN_CHUNK_RADIUS;
    }

    /** The chunks around the players in this world, which are then generated. */
    private Set<Long> playerChunks() {
        Set<Long> keys = new HashSet<>();
        for (Player player : getPlayers()) {
            Location l = player.getLocation();
            int px = l.getBlockX() >> 4, pz = l.getBlockZ() >> 4;
            for (int x = px - PLAYER_CHUNK_RADIUS; x <= px + PLAYER_CHUNK_RADIUS; x++)
                for (int z = pz - PLAYER_CHUNK_RADIUS; z <= pz + PLAYER_CHUNK_RADIUS; z++) {
                    keys.add(chunkKey(x, z));
                    markGenerated(x, z);
                }
        }
        return keys;
    }

    @Override
    public Chunk getChunkAt(int x, int z) {
        // Only marks the chunk generated and does not add it to the loaded chunks, unlike Bukkit,
        // where getChunkAt loads the chunk.
        markGenerated(x, z);
        return new StandInChunk(this, x, z);
    }

    @Override public Chunk getChunkAt(Location location) { return getChunkAt(location.getBlockX() >> 4, location.getBlockZ() >> 4); }

    @Override
    public boolean isChunkLoaded(int x, int z) {
        long key = chunkKey(x, z);
        return isSpawnChunk(x, z) || loaded.contains(key) || tickets.containsKey(key) || playerChunks().contains(key);
    }

    @Override
    public boolean isChunkGenerated(int x, int z) {
        return isExplored(x, z) || generated.contains(chunkKey(x, z)) || playerChunks().contains(chunkKey(x, z));
    }

    @Override
    public Chunk[] getLoadedChunks() {
        Set<Long> keys = new HashSet<>(playerChunks());
        keys.addAll(loaded);
        keys.addAll(tickets.keySet());
        Location s = spawn;
        int sx = s.getBlockX() >> 4, sz = s.getBlockZ() >> 4;
        for (int x = sx - SPAWN_CHUNK_RADIUS; x <= sx + SPAWN_CHUNK_RADIUS; x++)
            for (int z = sz - SPAWN_CHUNK_RADIUS; z <= sz + SPAWN_CHUNK_RADIUS; z++) keys.add(chunkKey(x, z));
        return keys.stream().map(this::chunk).toArray(Chunk[]::new);
    }

    /** Loads (generating it if allowed) and keeps the chunk loaded until unloadChunk; false if not generated and not allowed. */
    @Override
    public boolean loadChunk(int x, int z, boolean generate) {
        if (!generate && !isChunkGenerated(x, z)) return false;
        markGenerated(x, z);
        loaded.add(chunkKey(x, z));
        return true;
    }

    /** Drops the load of loadChunk; spawn chunks, ticketed chunks and chunks near players stay loaded. */
    @Override
    public boolean unloadChunk(int x, int z) {
        loaded.remove(chunkKey(x, z));
        return true;
    }

    @Override
    public boolean addPluginChunkTicket(int x, int z, Plugin plugin) {
        if (plugin == null || !plugin.isEnabled()) throw new IllegalArgumentException("plugin is not enabled");
        markGenerated(x, z);
        return tickets.computeIfAbsent(chunkKey(x, z), k -> ConcurrentHashMap.newKeySet()).add(plugin);
    }

    @Override
    public boolean removePluginChunkTicket(int x, int z, Plugin plugin) {
        long key = chunkKey(x, z);
        Set<Plugin> plugins = tickets.get(key);
        if (plugins == null || !plugins.remove(plugin)) return false;
        tickets.computeIfPresent(key, (k, set) -> set.isEmpty() ? null : set);
        return true;
    }

    @Override
    public void removePluginChunkTickets(Plugin plugin) {
        for (Long key : new ArrayList<>(tickets.keySet())) {
            Set<Plugin> plugins = tickets.get(key);
            if (plugins != null && plugins.remove(plugin)) tickets.computeIfPresent(key, (k, set) -> set.isEmpty() ? null : set);
        }
    }

    @Override
    public Collection<Plugin> getPluginChunkTickets(int x, int z) {
        Set<Plugin> plugins = tickets.get(chunkKey(x, z));
        return plugins == null ? new ArrayList<>() : new ArrayList<>(plugins);
    }

    // ---- entities

    /** The online players whose location is in this world. */
    @Override
    public List<Player> getPlayers() {
        List<Player> players = new ArrayList<>();
        for (Player player : new ArrayList<>(server.getOnlinePlayers())) if (player.getWorld() == this) players.add(player);
        return players;
    }

    /** The players here, and the end's dragon while it lives. */
    private List<Entity> getEntities() {
        List<Entity> entities = new ArrayList<>(getPlayers());
        if (dragonBattle != null && dragonBattle.getDragon() != null) entities.add(dragonBattle.getDragon());
        return entities;
    }

    /** Entities whose position lies within x, y, z of the location on each axis. */
    @Override
    public Collection<Entity> getNearbyEntities(Location location, double x, double y, double z) {
        List<Entity> near = new ArrayList<>();
        // Only players and a living end dragon are seen here, unlike Bukkit, which tests every
        // entity of the world.
        for (Entity entity : getEntities()) {
            Location l = entity.getLocation();
            if (Math.abs(l.getX() - location.getX()) <= x && Math.abs(l.getY() - location.getY()) <= y && Math.abs(l.getZ() - location.getZ()) <= z)
                near.add(entity);
        }
        return near;
    }

    @Override public DragonBattle getEnderDragonBattle() { return dragonBattle; }

    /** Kills the end's dragon (console line "dragon kill"); false if this is no end world or it is dead already. */
    public boolean killDragon() { return dragonBattle != null && dragonBattle.kill(); }

    // ---- spawn and border

    @Override public Location getSpawnLocation() { return spawn.clone(); }

    @Override
    public boolean setSpawnLocation(Location location) {
        if (location == null || location.getWorld() != this) throw new IllegalArgumentException("Location must not be null and must be in this world");
        spawn = new Location(this, location.getX(), location.getY(), location.getZ(), location.getYaw(), location.getPitch());
        return true;
    }

    @Override public WorldBorder getWorldBorder() { return border; }

    @Override public String toString() { return "StandInWorld{name=" + name + "}"; }
}
