// Stand-in for the Minecraft server (org.bukkit.Server): a plain in-process server for running the plug-in. It has
// the worlds `world`, `world_nether` and `world_the_end`, loads plug-ins from their plugin.yml, and moves on only
// when told: tick(n).
package standin.server;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.jar.JarFile;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import net.md_5.bungee.api.chat.BaseComponent;
import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.NamespacedKey;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.advancement.Advancement;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarFlag;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.boss.KeyedBossBar;
import org.bukkit.command.Command;
import org.bukkit.command.CommandException;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.SimpleCommandMap;
import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.InvalidDescriptionException;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;
import standin.libs.StandInPlugins;

public class StandInServer implements Server {
    public static final String BUKKIT_VERSION = "1.19.3-R0.1-SNAPSHOT";
    public static final String VERSION = "StandIn (MC: 1.19.3)";

    private final File folder;
    private final File pluginsFolder;
    private final Logger logger = ConsoleOutput.logger("standin.server." + System.nanoTime(), "");
    private final SimpleCommandMap commandMap = new SimpleCommandMap();
    private final StandInPluginManager pluginManager;
    private final StandInScheduler scheduler = new StandInScheduler(logger);
    private final StandInServicesManager servicesManager = new StandInServicesManager();
    private final StandInConsole console = new StandInConsole(this);
    private final List<World> worlds = new CopyOnWriteArrayList<>();
    private final Map<String, StandInPlayer> online = Collections.synchronizedMap(new LinkedHashMap<>());
    private final Map<UUID, StandInPlayer> lastSessions = new ConcurrentHashMap<>();
    private final Map<UUID, String> knownNames = new ConcurrentHashMap<>();
    private final Set<UUID> ops = ConcurrentHashMap.newKeySet();
    private final Map<UUID, Set<String>> permissions = new ConcurrentHashMap<>();
    private final Map<UUID, Set<NamespacedKey>> advancementsDone = new ConcurrentHashMap<>();
    private final Map<NamespacedKey, StandInAdvancement> advancements = new LinkedHashMap<>();
    private final Map<NamespacedKey, StandInBossBar> bossBars = Collections.synchronizedMap(new LinkedHashMap<>());
    private final Thread primaryThread = Thread.currentThread();
    private volatile Thread tickThread;
    private volatile boolean running = true;

    private StandInServer(File folder) {
        this.folder = folder;
        this.pluginsFolder = new File(folder, "plugins");
        this.pluginManager = new StandInPluginManager(this, commandMap, logger);
        for (String key : StandInAdvancement.VANILLA) {
            NamespacedKey namespacedKey = NamespacedKey.minecraft(key);
            advancements.put(namespacedKey, new StandInAdvancement(namespacedKey));
        }
    }

    /** Starts a server in this folder (made if missing) with its three worlds; a server still running is stopped first. */
    public static StandInServer start(File folder) {
        if (Bukkit.getServer() instanceof StandInServer previous) previous.stop();
        else if (Bukkit.getServer() != null) throw new IllegalStateException("Another server is running: " + Bukkit.getServer());
        folder.mkdirs();
        StandInServer server = new StandInServer(folder);
        server.pluginsFolder.mkdirs();
        Bukkit.setServer(server);
        server.logger.info("Starting " + VERSION + " in " + folder.getAbsolutePath());
        server.worlds.add(new StandInWorld(server, "world", World.Environment.NORMAL));
        server.worlds.add(new StandInWorld(server, "world_nether", World.Environment.NETHER));
        server.worlds.add(new StandInWorld(server, "world_the_end", World.Environment.THE_END));
        return server;
    }

    // --- plug-ins ---

    /** Loads a plug-in from its jar or classes directory (plugin.yml at its root) and calls onLoad. */
    public Plugin loadPlugin(File jarOrClassesDirectory) {
        PluginDescriptionFile description;
        try {
            description = readDescription(jarOrClassesDirectory);
        } catch (IOException | InvalidDescriptionException e) {
            throw new IllegalArgumentException("Cannot read plugin.yml of " + jarOrClassesDirectory + ": " + e.getMessage(), e);
        }
        ClassLoader loader;
        try {
            loader = new URLClassLoader(new URL[]{jarOrClassesDirectory.toURI().toURL()}, StandInServer.class.getClassLoader());
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
        return load(description, jarOrClassesDirectory, loader);
    }

    /** Loads one of the stand-in plug-ins by name (see standin.libs.StandInPlugins). */
    public Plugin loadStandInPlugin(String name) {
        PluginDescriptionFile description = StandInPlugins.describe(name);
        if (description == null) throw new IllegalArgumentException("No stand-in plug-in named " + name);
        File file;
        try {
            file = new File(StandInServer.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        } catch (Exception e) {
            file = null;
        }
        return load(description, file, StandInServer.class.getClassLoader());
    }

    private static PluginDescriptionFile readDescription(File file) throws IOException, InvalidDescriptionException {
        if (file.isDirectory()) {
            try (InputStream in = new java.io.FileInputStream(new File(file, "plugin.yml"))) {
                return new PluginDescriptionFile(in);
            }
        }
        try (JarFile jar = new JarFile(file)) {
            ZipEntry entry = jar.getEntry("plugin.yml");
            if (entry == null) throw new InvalidDescriptionException("Jar does not contain plugin.yml");
            try (InputStream in = jar.getInputStream(entry)) {
                return new PluginDescriptionFile(in);
            }
        }
    }

    private Plugin load(PluginDescriptionFile description, File file, ClassLoader loader) {
        if (pluginManager.getPlugin(description.getName()) != null) throw new IllegalArgumentException("Ambiguous plugin name `" + description.getName() + "'");
        File dataFolder = new File(pluginsFolder, description.getName());
        PluginContext context = new PluginContext(this, description, dataFolder, file, loader);
        JavaPlugin plugin;
        context.offer();
        try {
            Class<?> main = Class.forName(description.getMain(), true, loader);
            plugin = main.asSubclass(JavaPlugin.class).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException | ClassCastException e) {
            throw new IllegalArgumentException("Cannot create the main class " + description.getMain() + " of " + description.getFullName(), e);
        } finally {
            PluginContext.clear();
        }
        pluginManager.add(plugin, context);
        logger.info("[" + description.getName() + "] Loading " + description.getFullName());
        try {
            plugin.onLoad();
        } catch (Throwable t) {
            logger.log(Level.SEVERE, "Error initializing " + description.getFullName(), t);
        }
        return plugin;
    }

    /** Enables the loaded plug-ins, dependencies first. */
    public void enablePlugins() { pluginManager.enableAll(); }

    /** Disables the plug-ins (in reverse order), cancels every task, forgets listeners, and clears Bukkit's server. */
    public void stop() {
        if (!running) return;
        logger.info("Stopping the server");
        for (StandInPlayer player : new ArrayList<>(online.values())) quit(player);
        pluginManager.disablePlugins();
        scheduler.shutdown();
        HandlerList.unregisterAll();
        running = false;
        if (Bukkit.getServer() == this) Bukkit.setServer(null);
    }

    public boolean isRunning() { return running; }

    // --- time ---

    /** Runs n ticks: each one counts down potion effects, then runs the tasks due in it. */
    public void tick(int n) {
        tickThread = Thread.currentThread();
        for (int i = 0; i < n && running; i++) {
            for (StandInPlayer player : new ArrayList<>(online.values())) player.tickEffects();
            scheduler.tick();
        }
    }

    public long getCurrentTick() { return scheduler.getCurrentTick(); }

    // --- players ---

    /** A player joins at the spawn of the first world (or where it was when it left), firing PlayerJoinEvent. */
    public StandInPlayer join(String name) { return join(name, null); }

    /** A player joins at the spawn of this world, firing PlayerJoinEvent. */
    public StandInPlayer join(String name, World world) {
        if (getPlayerExact(name) != null) throw new IllegalStateException(name + " is already online");
        UUID uuid = offlineUUID(name);
        StandInPlayer previous = lastSessions.get(uuid);
        World target = world != null ? world : worlds.get(0);
        StandInPlayer player = new StandInPlayer(this, name, uuid, target.getSpawnLocation());
        if (previous != null) {
            player.restore(previous);
            if (world != null) player.setLocation(world.getSpawnLocation());
        }
        knownNames.put(uuid, name);
        online.put(name.toLowerCase(Locale.ENGLISH), player);
        PlayerJoinEvent event = new PlayerJoinEvent(player, ChatColor.YELLOW + name + " joined the game");
        pluginManager.callEvent(event);
        if (event.getJoinMessage() != null && !event.getJoinMessage().isEmpty()) console.sendMessage(event.getJoinMessage());
        return player;
    }

    /** The player leaves (PlayerQuitEvent); what it keeps is restored when it joins again. */
    public void quit(Player player) {
        StandInPlayer p = online.get(player.getName().toLowerCase(Locale.ENGLISH));
        if (p == null || p != player) return;
        PlayerQuitEvent event = new PlayerQuitEvent(p, ChatColor.YELLOW + p.getName() + " left the game");
        pluginManager.callEvent(event);
        if (event.getQuitMessage() != null && !event.getQuitMessage().isEmpty()) console.sendMessage(event.getQuitMessage());
        p.setOffline();
        online.remove(p.getName().toLowerCase(Locale.ENGLISH));
        synchronized (bossBars) { for (StandInBossBar bar : bossBars.values()) bar.removePlayer(p); }
        lastSessions.put(p.getUniqueId(), p);
    }

    /** The UUID of an offline-mode player name. */
    public static UUID offlineUUID(String name) { return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)); }

    boolean hasPlayedBefore(UUID uuid) { return lastSessions.containsKey(uuid); }
    boolean isOp(UUID uuid) { return ops.contains(uuid); }

    void setOp(UUID uuid, boolean op) {
        if (op) ops.add(uuid);
        else ops.remove(uuid);
    }

    Set<String> permissionsOf(UUID uuid) { return permissions.computeIfAbsent(uuid, k -> ConcurrentHashMap.newKeySet()); }
    Set<NamespacedKey> advancementsOf(UUID uuid) { return advancementsDone.computeIfAbsent(uuid, k -> ConcurrentHashMap.newKeySet()); }

    @Override
    public Collection<? extends Player> getOnlinePlayers() { synchronized (online) { return Collections.unmodifiableList(new ArrayList<>(online.values())); } }

    /** The online stand-in players. */
    public List<StandInPlayer> getStandInPlayers() { synchronized (online) { return new ArrayList<>(online.values()); } }

    /**
     * A fixed 20, which join never enforces; on a real server the limit comes from
     * server.properties.
     */
    @Override public int getMaxPlayers() { return 20; }

    @Override
    public Player getPlayer(String name) {
        Player exact = getPlayerExact(name);
        if (exact != null) return exact;
        String lower = name.toLowerCase(Locale.ENGLISH);
        Player found = null;
        int delta = Integer.MAX_VALUE;
        for (Player player : getOnlinePlayers()) {
            if (player.getName().toLowerCase(Locale.ENGLISH).startsWith(lower)) {
                int d = player.getName().length() - lower.length();
                if (d < delta) {
                    found = player;
                    delta = d;
                }
            }
        }
        return found;
    }

    @Override public StandInPlayer getPlayerExact(String name) { return online.get(name.toLowerCase(Locale.ENGLISH)); }

    @Override
    public Player getPlayer(UUID id) {
        for (Player player : getOnlinePlayers()) if (player.getUniqueId().equals(id)) return player;
        return null;
    }

    @Override
    public OfflinePlayer getOfflinePlayer(String name) {
        Player player = getPlayerExact(name);
        if (player != null) return player;
        UUID uuid = offlineUUID(name);
        StandInPlayer previous = lastSessions.get(uuid);
        return new StandInOfflinePlayer(this, previous != null ? previous.getName() : name, uuid);
    }

    @Override
    public OfflinePlayer getOfflinePlayer(UUID id) {
        Player player = getPlayer(id);
        return player != null ? player : new StandInOfflinePlayer(this, knownNames.get(id), id);
    }

    @Override
    public OfflinePlayer[] getOfflinePlayers() {
        List<OfflinePlayer> players = new ArrayList<>();
        for (UUID uuid : lastSessions.keySet()) players.add(getOfflinePlayer(uuid));
        return players.toArray(new OfflinePlayer[0]);
    }

    // --- commands ---

    /** Runs a command line (without its slash) as this sender; unknown commands get Bukkit's message. */
    public boolean dispatch(CommandSender sender, String line) { return dispatchCommand(sender, line); }

    @Override
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        if (commandLine.startsWith("/")) commandLine = commandLine.substring(1);
        try {
            if (commandMap.dispatch(sender, commandLine)) return true;
        } catch (CommandException ex) {
            sender.sendMessage(ChatColor.RED + "An internal error occurred while attempting to perform this command");
            logger.log(Level.SEVERE, "Command exception: /" + commandLine, ex.getCause() != null ? ex.getCause() : ex);
            return false;
        }
        sender.sendMessage("Unknown command. Type \"/help\" for help.");
        return false;
    }

    /** The completions of a partial command line (without its slash) for this sender; empty when there are none. */
    public List<String> tabComplete(CommandSender sender, String line) {
        if (line.startsWith("/")) line = line.substring(1);
        try {
            List<String> completions = commandMap.tabComplete(sender, line);
            return completions == null ? new ArrayList<>() : completions;
        } catch (CommandException ex) {
            logger.log(Level.SEVERE, "Exception when " + sender.getName() + " attempted to tab complete " + line, ex.getCause() != null ? ex.getCause() : ex);
            return new ArrayList<>();
        }
    }

    @Override
    public PluginCommand getPluginCommand(String name) {
        Command command = commandMap.getCommand(name);
        return command instanceof PluginCommand pluginCommand ? pluginCommand : null;
    }

    public SimpleCommandMap getCommandMap() { return commandMap; }

    // --- the rest of Server ---

    @Override public String getName() { return "StandIn"; }
    @Override public String getVersion() { return VERSION; }
    @Override public String getBukkitVersion() { return BUKKIT_VERSION; }
    @Override public StandInPluginManager getPluginManager() { return pluginManager; }
    @Override public StandInScheduler getScheduler() { return scheduler; }
    @Override public StandInServicesManager getServicesManager() { return servicesManager; }
    @Override public List<World> getWorlds() { return new ArrayList<>(worlds); }

    @Override
    public World getWorld(String name) {
        for (World world : worlds) if (world.getName().equalsIgnoreCase(name)) return world;
        return null;
    }

    @Override
    public World getWorld(UUID uid) {
        for (World world : worlds) if (world.getUID().equals(uid)) return world;
        return null;
    }

    @Override public StandInConsole getConsoleSender() { return console; }

    /** The console sender, which records what it is sent. */
    public StandInConsole getConsole() { return console; }

    public File getFolder() { return folder; }
    /**
     * Always update, whereas Bukkit reads the update folder's name from bukkit.yml.
     */
    @Override public String getUpdateFolder() { return "update"; }
    @Override public File getUpdateFolderFile() { return new File(pluginsFolder, getUpdateFolder()); }
    @Override public File getWorldContainer() { return folder; }
    @Override public Logger getLogger() { return logger; }
    /**
     * Unlike Bukkit, where only the server's main thread counts, two threads count as primary
     * here: the thread that called start and the thread of the latest tick call. Tasks that tick
     * runs on another thread therefore still pass checks such as StandInWorld's asynchronous
     * chunk-load check.
     */
    @Override public boolean isPrimaryThread() { return Thread.currentThread() == primaryThread || Thread.currentThread() == tickThread; }

    /**
     * Sends to every online player and the console regardless of permissions, and counts them all.
     * Bukkit delivers only to holders of bukkit.broadcast.user and returns how many received the
     * message.
     */
    @Override
    public int broadcastMessage(String message) {
        List<StandInPlayer> players = getStandInPlayers();
        players.forEach(p -> p.sendMessage(message));
        console.sendMessage(message);
        return players.size() + 1;
    }

    @Override
    public KeyedBossBar createBossBar(NamespacedKey key, String title, BarColor color, BarStyle style, BarFlag... flags) {
        if (key == null) throw new IllegalArgumentException("key");
        synchronized (bossBars) {
            if (bossBars.containsKey(key)) throw new IllegalArgumentException("Boss bar with key " + key + " already exists");
            StandInBossBar bar = new StandInBossBar(key, title, color, style, flags);
            bossBars.put(key, bar);
            return bar;
        }
    }

    @Override
    public BossBar createBossBar(String title, BarColor color, BarStyle style, BarFlag... flags) { return new StandInBossBar(null, title, color, style, flags); }

    @Override
    public Iterator<KeyedBossBar> getBossBars() { synchronized (bossBars) { return new ArrayList<KeyedBossBar>(bossBars.values()).iterator(); } }

    @Override public KeyedBossBar getBossBar(NamespacedKey key) { return bossBars.get(key); }

    @Override
    public boolean removeBossBar(NamespacedKey key) {
        StandInBossBar bar = bossBars.remove(key);
        if (bar == null) return false;
        bar.removeAll();
        return true;
    }

    @Override public Advancement getAdvancement(NamespacedKey key) { return advancements.get(key); }
    @Override public Iterator<Advancement> advancementIterator() { return new ArrayList<Advancement>(advancements.values()).iterator(); }

    @Override
    public Inventory createInventory(InventoryHolder owner, int size) { return createInventory(owner, size, InventoryType.CHEST.getDefaultTitle()); }

    @Override
    public Inventory createInventory(InventoryHolder owner, int size, String title) {
        if (size < 9 || size > 54 || size % 9 != 0) throw new IllegalArgumentException("Chests must have a size that is a multiple of 9 between 9 and 54 slots (got " + size + ")");
        return new StandInInventory(owner, InventoryType.CHEST, size, title);
    }

    /** A message's text: plain text when no component carries formatting of its own, else legacy text. */
    public static String text(BaseComponent... components) {
        for (BaseComponent component : components) if (formatted(component)) return BaseComponent.toLegacyText(components);
        return BaseComponent.toPlainText(components);
    }

    private static boolean formatted(BaseComponent c) {
        if (c.getColorRaw() != null || c.isBoldRaw() != null || c.isItalicRaw() != null || c.isUnderlinedRaw() != null
                || c.isStrikethroughRaw() != null || c.isObfuscatedRaw() != null) return true;
        if (c.getExtra() != null) for (BaseComponent extra : c.getExtra()) if (formatted(extra)) return true;
        return false;
    }

    @Override
    public String toString() { return "StandInServer{" + folder + "}"; }
}
