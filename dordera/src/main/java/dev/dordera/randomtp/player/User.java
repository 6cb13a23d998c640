/*
 * Holds one player's random-teleport state: a cooldown in seconds and the scheduler ID of a
 * running location search. teleport chooses the target world and hands it to teleportTo, which
 * refuses to start while a search runs or a cooldown is above zero, sets the cooldown, then starts
 * a repeating task. Each run asks the plugin for a random location and filters it by biome and, if
 * configured, by a simulated block placement. An accepted location goes to finishTeleport, which
 * stops the search and moves the player one tick later. Nothing in this class counts the cooldown
 * down; other code changes it through setCooldown and cancelCooldown.
 */
package dev.dordera.randomtp.player;

import dev.dordera.randomtp.RandomTP;
import dev.dordera.randomtp.api.events.PlayerRandomTeleportEvent;

import net.md_5.bungee.api.ChatMessageType;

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

public class User {

    private Player player;

    /**
     * Only values above zero block a new teleport, so -1 (and 0) mean no cooldown.
     */
    private Integer cooldown;
    /**
     * Null when no search is running; a non-null value makes teleportTo refuse a second search.
     */
    private Integer taskID;

    public User(Player player){
        this.player = player;
        this.cooldown = -1;
        this.taskID = null;
    }

    /**
     * A configured world of "*" keeps the player's current world; any other name is looked up, and
     * an unknown name yields null, which teleportTo reports as a missing world.
     */
    public void teleport(){
        World world = player.getWorld();
        String worldName = RandomTP.getInstance().getConfig().getString("world");
        if(!worldName.equals("*")) world = RandomTP.getInstance().getServer().getWorld(worldName);
        teleportTo(world, null);
    }

    /**
     * A null biome accepts any biome.
     */
    public void teleportTo(World world, Biome biome){
        if(world == null){
            sendMessage(player, ChatMessageType.ACTION_BAR, getConfigMsg("messages.world.no-exist"));
            return;
        }
        if(taskID != null){
            sendMessage(player, ChatMessageType.ACTION_BAR, getConfigMsg("messages.teleport.already"));
            return;
        }
        if(cooldown > 0){
            // For example a cooldown of 30 shows the configured message with "%s" replaced by
            // "30".
            sendMessage(player, ChatMessageType.ACTION_BAR, getConfigMsg("messages.cooldown.already").replaceAll("%s", cooldown.toString()));
            return;
        }
        // The cooldown starts before any location is found, so it stays set even if the search
        // never succeeds.
        cooldown = RandomTP.getInstance().getConfig().getInt("cooldown-sec");
        sendMessage(player, ChatMessageType.ACTION_BAR, getConfigMsg("messages.teleport.started"));
        // Retries every 20 ticks, after a 20-tick delay, until finishTeleport cancels it. It runs
        // on the main thread, since it reads blocks and biomes.
        this.taskID = Bukkit.getScheduler().runTaskTimer(RandomTP.getInstance(), () -> {
            // Null means no usable spot this round; the task keeps running and tries again 20
            // ticks later.
            Location random = RandomTP.getInstance().getRandomLocation(world);
            if(random == null){
                sendMessage(player, ChatMessageType.ACTION_BAR, getConfigMsg("messages.teleport.searching"));
                return;
            }
            // A biome mismatch only skips this round; the search continues.
            if(biome != null && !random.getWorld().getBiome(random.getBlockX(), random.getBlockY(), random.getBlockZ()).equals(biome)){
                sendMessage(player, ChatMessageType.ACTION_BAR, "§cNot the same biome.");
                return;
            }
            if(RandomTP.getInstance().getConfig().getBoolean("prevent-regions")){
                // A simulated block placement lets region plugins veto the location
                Bukkit.getScheduler().scheduleSyncDelayedTask(RandomTP.getInstance(), () -> {
                    BlockPlaceEvent placeEvent = new BlockPlaceEvent(random.getBlock(), random.getBlock().getState(), random.getBlock().getRelative(BlockFace.DOWN), new ItemStack(Material.STONE), player, true, EquipmentSlot.HAND);
                    Bukkit.getPluginManager().callEvent(placeEvent);
                    if(placeEvent.isCancelled()){
                        sendMessage(player, ChatMessageType.ACTION_BAR, "§cA region was found on random location.");
                        return;
                    }
                    placeEvent.setCancelled(true);
                    finishTeleport(player, random);
                }, 0L);
                // The repeating task is not finished here; if a region vetoes the spot, the search
                // simply goes on at its next run.
                return;
            }
            finishTeleport(player, random);
        }, 20, 20).getTaskId();


    }

    public void cancelCooldown(){
        cooldown = -1;
    }

    /**
     * cancelTask runs right away, so the search stops even if the event is later cancelled or the
     * teleport throws.
     */
    private void finishTeleport(Player player, Location random){
        Bukkit.getScheduler().runTaskLater(RandomTP.getInstance(), () -> {
            PlayerRandomTeleportEvent event = new PlayerRandomTeleportEvent(player, random);
            Bukkit.getPluginManager().callEvent(event);
            // A cancelled event leaves the player in place while the cooldown stays set.
            if (event.isCancelled()) return;
            // The chunk is loaded, generating it if needed, before the player is moved.
            random.getChunk().load(true);
            try{
                player.teleport(random);
                sendMessage(player, ChatMessageType.ACTION_BAR, getConfigMsg("messages.teleport.complete"));
                RandomTP.getInstance().addTP();
                // Ops and bypass holders get their cooldown cleared after a successful teleport,
                // so they can start another at once.
                if(player.isOp() || player.hasPermission("randomtp.*") || player.hasPermission("randomtp.cooldown.bypass")) cancelCooldown();
            }catch (Exception e){
                // A failure is only printed to the console; the player gets no message and keeps
                // the cooldown.
                System.out.println(RandomTP.getPrefix() + e.getMessage());
            }

        }, 1L);

        cancelTask();
    }

    public Integer getCooldown(){
        return cooldown;
    }

    private void cancelTask(){
        if(taskID != null) Bukkit.getScheduler().cancelTask(taskID);
        // Cleared so that teleportTo can start a new search.
        this.taskID = null;
    }

    public void setCooldown(Integer cooldownSec){
        this.cooldown = cooldownSec;
    }

    private String getConfigMsg(String code){
        return RandomTP.getInstance().getConfigMsg(code);
    }

    private void sendMessage(Player p, ChatMessageType chatMessageType, String s){ RandomTP.getInstance().sendMessage(p, chatMessageType, s);}

    public Player getPlayer() {
        return player;
    }
}
