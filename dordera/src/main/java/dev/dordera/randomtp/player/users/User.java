/*
 * Holds one player's random-teleport state, a cooldown counter and the repeating search task, and
 * drives a teleport from request to arrival. teleportTo checks the world, an active search, the
 * cooldown and the balance, then starts an async timer that asks for a random location on each run
 * until max-search-sec has passed. A location that passes the biome and region checks goes to
 * finishTeleport, which charges the Vault price, stops the search, teleports on the main thread
 * and starts the cooldown. A cooldown of -1 means none, and UserManager counts it down.
 */
package dev.dordera.randomtp.player.users;

import dev.dordera.randomtp.RandomTeleportPlugin;
import dev.dordera.randomtp.api.events.PlayerCancelTaskRandomTPEvent;
import dev.dordera.randomtp.api.events.PlayerRandomTeleportEvent;
import dev.dordera.randomtp.config.ConfigManager;
import dev.dordera.randomtp.dependencies.DependenciesManager;
import dev.dordera.randomtp.dependencies.vault.VaultManager;

import java.util.regex.Matcher;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.TextComponent;
import net.milkbowl.vault.economy.EconomyResponse;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Biome;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitTask;

public class User {

    private Player player;
    /**
     * Seconds left before another teleport is allowed; -1 means none, and 0 is the last step
     * before UserManager resets it to -1 and sends the finish message.
     */
    private Integer cooldown;
    /**
     * Non-null only while a search runs; isSearching and the cancel toggle in teleportTo both rely
     * on this.
     */
    private BukkitTask searchTask;
    /**
     * Wall-clock millis when the current search began; each timer run compares against it to
     * enforce max-search-sec.
     */
    private Long lastStartedSearch;

    public User(Player player){
        this.player = player;
        this.cooldown = -1;
        this.searchTask = null;
    }

    /**
     * Goes through the plugin's UserManager, which creates and caches a User per player UUID on
     * first request.
     */
    public static User getUser(Player player){
        return RandomTeleportPlugin.getInstance().getPlayerManager().getUserManager().getUser(player);
    }

    /**
     * A null name falls back to worlds.<current world, lowercased>.world-command; if no loaded
     * world matches, the player's current world is kept.
     */
    public void teleport(String worldName) {

        World world = player.getWorld();

        if (worldName == null){
            worldName = RandomTeleportPlugin.getInstance().getConfig().getString("worlds." + world.getName().toLowerCase() + ".world-command");
        }
        if (worldName != null && Bukkit.getWorld(worldName) != null){
            world = Bukkit.getWorld(worldName.toUpperCase());
        }

        teleportTo(world, null);
    }

    /**
     * Calling this while a search is active cancels that search rather than starting a second one.
     * Checks run in order: world exists, no active search, no cooldown, enough balance.
     */
    public void teleportTo(World world, Biome biome){

        if (world == null){
            this.sendMessage(ChatMessageType.ACTION_BAR, getConfigMsg("messages.world.no-exist"));
            return;
        }

        if (searchTask != null) {
            cancelTask(PlayerCancelTaskRandomTPEvent.Reason.DECISION);
            this.sendMessage(ChatMessageType.ACTION_BAR, getConfigMsg("messages.teleport.canceled"));
            return;
        }

        if (cooldown > 0) {
            this.sendMessage(ChatMessageType.ACTION_BAR, getConfigMsg("messages.cooldown.already").replaceAll("\\{cooldown\\}", cooldown.toString()));
            return;
        }

        // Balance is checked here so a player who cannot pay never starts a search; finishTeleport
        // checks again because the balance may change during the search.
        if (DependenciesManager.isVaultDependency()){
            double price = ConfigManager.getConfig().getDouble("worlds." + world.getName().toLowerCase() + ".price");
            VaultManager vaultManager = RandomTeleportPlugin.getInstance().getDependenciesManager().getVaultManager();
            if (!vaultManager.hasBalance(player, price)){
                player.sendMessage(ConfigManager.getConfigMsg("dependencies.vault.messages.no-balance")
                        .replaceAll("\\{price\\}", "" + price)
                        .replaceAll("\\{balance\\}", Matcher.quoteReplacement(vaultManager.getBalanceFormat(player))));
                return;
            }
        }

        this.sendMessage(ChatMessageType.ACTION_BAR, getConfigMsg("messages.teleport.started"));
        lastStartedSearch = System.currentTimeMillis();
        // Runs off the main thread every 30 ticks, after a first delay of 30 ticks; each run
        // requests a fresh candidate, so several callbacks may be in flight.
        searchTask = Bukkit.getScheduler().runTaskTimerAsynchronously(RandomTeleportPlugin.getInstance(), () -> {

            // Whole seconds by integer division: with max-search-sec 10, a run 10.4 s after the
            // start computes 10 and ends the search with ERROR.
            if ((System.currentTimeMillis() - lastStartedSearch) / 1000 >= RandomTeleportPlugin.getInstance().getConfig().getInt("max-search-sec")) {
                this.sendMessage(ChatMessageType.ACTION_BAR, getConfigMsg("messages.teleport.canceled"));
                cancelTask(PlayerCancelTaskRandomTPEvent.Reason.ERROR);
                return;
            }
            this.sendMessage(ChatMessageType.ACTION_BAR, getConfigMsg("messages.teleport.searching"));
            RandomTeleportPlugin.getInstance().getRandomLocation(world, random -> {
                // A rejected candidate just returns; the timer tries again on its next run.
                if (random == null) return;

                if (biome != null && !random.getWorld().getBiome(random.getBlockX(), random.getBlockY(), random.getBlockZ()).equals(biome)) return;

                // With prevent-regions on, a stone placement by the player is simulated on the
                // main thread; if any listener cancels it, the spot is skipped.
                if (RandomTeleportPlugin.getInstance().getConfig().getBoolean("worlds." + world.getName().toLowerCase() + ".prevent-regions")) {
                    Bukkit.getScheduler().scheduleSyncDelayedTask(RandomTeleportPlugin.getInstance(), () -> {
                        BlockPlaceEvent placeEvent = new BlockPlaceEvent(random.getBlock(), random.getBlock().getState(), random.getBlock().getRelative(BlockFace.DOWN), new ItemStack(Material.STONE), player, true, EquipmentSlot.HAND);
                        Bukkit.getPluginManager().callEvent(placeEvent);
                        if (placeEvent.isCancelled()) return;
                        placeEvent.setCancelled(true);
                        finishTeleport(player, random);
                    }, 0);
                }else{
                    finishTeleport(player, random);
                }
            });

        }, 30, 30);
    }


    /**
     * Last gate before the move, run once per accepted candidate; with no Vault or a price of 0 or
     * less, nothing is charged.
     */
    private void finishTeleport(Player player, Location random){
        if (cooldown > 0) {
            this.sendMessage(ChatMessageType.ACTION_BAR, getConfigMsg("messages.cooldown.already").replaceAll("\\{cooldown\\}", cooldown.toString()));
            cancelTask(PlayerCancelTaskRandomTPEvent.Reason.ERROR);
            return;
        }
        double price = ConfigManager.getConfig().getDouble("worlds." + random.getWorld().getName().toLowerCase() + ".price");
        if (DependenciesManager.isVaultDependency() && price > 0.0){
            VaultManager vaultManager = RandomTeleportPlugin.getInstance().getDependenciesManager().getVaultManager();
            if (!vaultManager.hasBalance(player, price)){
                player.sendMessage(ConfigManager.getConfigMsg("dependencies.vault.messages.no-balance")
                        .replaceAll("\\{price\\}", "" + price)
                        .replaceAll("\\{balance\\}", Matcher.quoteReplacement(vaultManager.getBalanceFormat(player))));
                cancelTask(PlayerCancelTaskRandomTPEvent.Reason.ERROR);
                return;
            }
            // Even after hasBalance passed, the withdrawal can fail; its error text is quoted so $
            // or \ in it are not read as regex group references.
            EconomyResponse response = vaultManager.withdrawBalance(player, price);
            if (!response.transactionSuccess()){
                player.sendMessage(ConfigManager.getConfigMsg("dependencies.vault.messages.error")
                        .replaceAll("\\{error\\}", Matcher.quoteReplacement(response.errorMessage)));
                cancelTask(PlayerCancelTaskRandomTPEvent.Reason.ERROR);
                return;
            }
            player.sendMessage(ConfigManager.getConfigMsg("dependencies.vault.messages.successfully")
                    .replaceAll("\\{price\\}", "" + ConfigManager.getConfig().getDouble("worlds." + random.getWorld().getName().toLowerCase() + ".price"))
                    .replaceAll("\\{balance\\}", Matcher.quoteReplacement(vaultManager.getBalanceFormat(player))));
        }

        // Stops the timer before the teleport is scheduled so no new searches start for this
        // request.
        cancelTask(PlayerCancelTaskRandomTPEvent.Reason.SUCCESS);
        Bukkit.getScheduler().scheduleSyncDelayedTask(RandomTeleportPlugin.getInstance(), () -> {
            PlayerRandomTeleportEvent event = new PlayerRandomTeleportEvent(player, random);
            if (event.isCancelled()) return;
            this.sendMessage(ChatMessageType.ACTION_BAR, getConfigMsg("messages.teleport.found"));
            // Loads the target chunk, generating it if needed, before the player is moved there.
            random.getChunk().load(true);
            Bukkit.getScheduler().runTaskAsynchronously(RandomTeleportPlugin.getInstance(), () -> {
                // The teleport itself is handed back to the main thread; the lines after it do not
                // wait for it to finish.
                Bukkit.getScheduler().callSyncMethod(RandomTeleportPlugin.getInstance(), () -> player.teleport(random));
                RandomTeleportPlugin.getInstance().getPlayerManager().setLastTeleport(player);
                this.sendMessage(ChatMessageType.ACTION_BAR, getConfigMsg("messages.teleport.complete"));
                RandomTeleportPlugin.getInstance().getRandomTPs().addCount(1);
                // The cooldown from cooldown-sec starts only for players without the bypass
                // permission.
                if (!player.hasPermission("randomtp.cooldown.bypass"))
                    setCooldown(RandomTeleportPlugin.getInstance().getConfig().getInt("cooldown-sec"));
            });
        });
    }

    public boolean isSearching(){
        return searchTask != null;
    }

    /**
     * With no active search this only clears the field. The task id is read before cancel so the
     * event can carry it.
     */
    public void cancelTask(PlayerCancelTaskRandomTPEvent.Reason reason){
        if(searchTask != null){
            int taskID = searchTask.getTaskId();
            searchTask.cancel();
            Bukkit.getScheduler().callSyncMethod(RandomTeleportPlugin.getInstance(), () -> new PlayerCancelTaskRandomTPEvent(player, taskID, reason));
        }
        searchTask = null;
    }

    public Integer getCooldown() {
        return cooldown;
    }

    /**
     * UserManager lowers positive values by one each second; negative values mean no cooldown.
     */
    public void setCooldown(Integer cooldown){
        this.cooldown = cooldown;
    }

    public void cancelCooldown(){
        this.setCooldown(-1);
    }

    private String getConfigMsg(String code){
        return ConfigManager.getConfigMsg(code);
    }

    public void sendMessage(ChatMessageType chatMessageType, String message) {
        sendMessage(player, chatMessageType, message);
    }

    public void sendPermissionsMessage(){
        this.sendMessage(ChatMessageType.CHAT, ConfigManager.getConfigMsg("messages.permissions"));
    }

    /**
     * Static so UserManager can message a Player directly from its cooldown loop.
     */
    public static void sendMessage(Player player, ChatMessageType chatMessageType, String message){
        player.spigot().sendMessage(chatMessageType, new TextComponent(message));
    }

    public Player getPlayer(){
        return player;
    }
}
