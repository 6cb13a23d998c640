// Stand-in for the Bukkit API (org.bukkit.Bukkit): static access to the running stand-in server.
package org.bukkit;

import java.io.File;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.logging.Logger;
import org.bukkit.advancement.Advancement;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarFlag;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.boss.KeyedBossBar;
import org.bukkit.command.CommandException;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {
    private static Server server;

    private Bukkit() {}

    public static Server getServer() { return server; }

    /** As in Bukkit a running server can't be replaced; the stand-in's stop() clears it with null. */
    public static void setServer(Server server) {
        if (server != null && Bukkit.server != null) throw new UnsupportedOperationException("Cannot redefine singleton Server");
        // Bukkit also logs the server's name and versions once the server is set; this stub logs
        // nothing.
        Bukkit.server = server;
    }

    public static String getName() { return server.getName(); }
    public static String getVersion() { return server.getVersion(); }
    public static String getBukkitVersion() { return server.getBukkitVersion(); }
    public static Collection<? extends Player> getOnlinePlayers() { return server.getOnlinePlayers(); }
    public static int getMaxPlayers() { return server.getMaxPlayers(); }
    public static Player getPlayer(String name) { return server.getPlayer(name); }
    public static Player getPlayerExact(String name) { return server.getPlayerExact(name); }
    public static Player getPlayer(UUID id) { return server.getPlayer(id); }
    public static OfflinePlayer getOfflinePlayer(String name) { return server.getOfflinePlayer(name); }
    public static OfflinePlayer getOfflinePlayer(UUID id) { return server.getOfflinePlayer(id); }
    public static OfflinePlayer[] getOfflinePlayers() { return server.getOfflinePlayers(); }
    public static PluginManager getPluginManager() { return server.getPluginManager(); }
    public static BukkitScheduler getScheduler() { return server.getScheduler(); }
    public static ServicesManager getServicesManager() { return server.getServicesManager(); }
    public static List<World> getWorlds() { return server.getWorlds(); }
    public static World getWorld(String name) { return server.getWorld(name); }
    public static World getWorld(UUID uid) { return server.getWorld(uid); }
    public static ConsoleCommandSender getConsoleSender() { return server.getConsoleSender(); }
    public static String getUpdateFolder() { return server.getUpdateFolder(); }
    public static File getUpdateFolderFile() { return server.getUpdateFolderFile(); }
    public static File getWorldContainer() { return server.getWorldContainer(); }
    public static boolean dispatchCommand(CommandSender sender, String commandLine) throws CommandException { return server.dispatchCommand(sender, commandLine); }
    public static PluginCommand getPluginCommand(String name) { return server.getPluginCommand(name); }
    public static Logger getLogger() { return server.getLogger(); }
    public static boolean isPrimaryThread() { return server.isPrimaryThread(); }
    public static int broadcastMessage(String message) { return server.broadcastMessage(message); }
    public static KeyedBossBar createBossBar(NamespacedKey key, String title, BarColor color, BarStyle style, BarFlag... flags) { return server.createBossBar(key, title, color, style, flags); }
    public static BossBar createBossBar(String title, BarColor color, BarStyle style, BarFlag... flags) { return server.createBossBar(title, color, style, flags); }
    public static Iterator<KeyedBossBar> getBossBars() { return server.getBossBars(); }
    public static KeyedBossBar getBossBar(NamespacedKey key) { return server.getBossBar(key); }
    public static boolean removeBossBar(NamespacedKey key) { return server.removeBossBar(key); }
    public static Advancement getAdvancement(NamespacedKey key) { return server.getAdvancement(key); }
    public static Iterator<Advancement> advancementIterator() { return server.advancementIterator(); }
    public static Inventory createInventory(InventoryHolder owner, int size) { return server.createInventory(owner, size); }
    public static Inventory createInventory(InventoryHolder owner, int size, String title) { return server.createInventory(owner, size, title); }
}
