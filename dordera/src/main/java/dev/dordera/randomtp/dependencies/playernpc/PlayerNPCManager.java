/*
 * Manages the random-teleport NPCs built on the PlayerNPC library and stores each one under a
 * numeric id in the plugin config. The constructor registers with the library, starts the listener
 * and defers the first loadNPCs by 10 ticks. loadNPCs is the single rebuild path: it removes the
 * current NPCs, rereads the display settings and each stored NPC entry, and shows the result to
 * every online player. setupNPC and removeNPC change the config, save it and then call loadNPCs,
 * so the map is rebuilt from the saved file.
 */
package dev.dordera.randomtp.dependencies.playernpc;

import dev.dordera.playernpc.api.NPC;
import dev.dordera.playernpc.api.NPCLib;
import dev.dordera.randomtp.RandomTeleportPlugin;
import dev.dordera.randomtp.config.ConfigManager;
import dev.dordera.randomtp.dependencies.DependenciesManager;
import dev.dordera.randomtp.utils.LocationUtils;

import java.util.HashMap;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;

public class PlayerNPCManager {

    private DependenciesManager dependenciesManager;
    private PlayerNPCListener playerNPCListener;
    /**
     * Maps each id to its NPC. loadNPCs replaces the whole map, and it is null before the first
     * load.
     */
    private HashMap<Integer, RandomTPNPC> npcs;
    private ChatColor glowingColor;
    private List<String> textIdle;
    private List<String> textSearching;

    public PlayerNPCManager(DependenciesManager dependenciesManager){
        this.dependenciesManager = dependenciesManager;
        NPCLib.getInstance().registerPlugin(dependenciesManager.getRandomTeleportPlugin());
        this.playerNPCListener = new PlayerNPCListener(this);
        // The first load runs on the main thread after 10 server ticks; until then npcs is null.
        Bukkit.getScheduler().scheduleSyncDelayedTask(dependenciesManager.getRandomTeleportPlugin(), () -> loadNPCs(), 10L);
    }

    public void setupNPC(Player player, Location location, String world, NPC.Skin npcSkin){
        // Picks the smallest positive id not in the map, so ids 1, 2 and 4 in use give 3.
        Integer id = null;
        for(int i = 1; i < Integer.MAX_VALUE; i++){
            if(npcs.get(i) == null){
                id = i;
                break;
            }
        }
        FileConfiguration config = ConfigManager.getConfig();
        config.set("dependencies.playernpc.npcs." + id + ".world", world);
        config.set("dependencies.playernpc.npcs." + id + ".skin.value", npcSkin.getTexture());
        config.set("dependencies.playernpc.npcs." + id + ".skin.signature", npcSkin.getSignature());
        config.set("dependencies.playernpc.npcs." + id + ".location", LocationUtils.serialize(location));
        config.set("dependencies.playernpc.npcs." + id + ".permission", "randomtp.use.npc");
        // The config is saved before the reload, so the new entry stays in the file even if
        // loadNPCs throws below.
        RandomTeleportPlugin.getInstance().saveConfig();
        // The new NPC appears through a full rebuild. Any exception is reported to the creating
        // player and printed, while the saved entry is kept.
        try{
            this.loadNPCs();
            player.sendMessage(RandomTeleportPlugin.getInstance().getPrefix() + "§7NPC created §asuccessfully");
        }
        catch (Exception e){
            player.sendMessage(RandomTeleportPlugin.getInstance().getPrefix() + "§cThere was an unexpected error while creating NPC. Please contact ExampleDev#0000 through Discord, and send the console log.");
            e.printStackTrace();
        }
    }

    public void removeNPC(RandomTPNPC randomTPNPC){
        FileConfiguration config = ConfigManager.getConfig();
        // Setting the id path to null drops that NPC's whole section. The NPC is then removed from
        // view and the rest are rebuilt.
        config.set("dependencies.playernpc.npcs." + randomTPNPC.getId(), null);
        RandomTeleportPlugin.getInstance().saveConfig();
        randomTPNPC.remove();
        this.loadNPCs();
    }

    public void loadNPCs(){
        // Current NPCs are removed before the map is replaced, so no stale copies stay visible
        // after a reload.
        if(this.npcs != null) this.npcs.values().forEach(x -> x.remove());
        this.npcs = new HashMap<>();
        FileConfiguration config = ConfigManager.getConfig();
        // ChatColor.valueOf needs the exact constant name: "AQUA" works, while "aqua" throws
        // IllegalArgumentException out of loadNPCs.
        this.glowingColor = ChatColor.valueOf(config.getString("dependencies.playernpc.glowing-color.searching"));
        this.textIdle = ConfigManager.getConfigList("dependencies.playernpc.text.search");
        this.textSearching = ConfigManager.getConfigList("dependencies.playernpc.text.searching");
        // With no npcs section the map stays empty, but the color and text settings above are
        // still refreshed.
        if(config.getConfigurationSection("dependencies.playernpc.npcs") == null) return;
        boolean save = false;
        for(String npcID : config.getConfigurationSection("dependencies.playernpc.npcs").getKeys(false)){
            String worldName = config.getString("dependencies.playernpc.npcs." + npcID + ".world");
            World world = Bukkit.getWorld(worldName);
            // An entry whose world is not loaded is logged and skipped but stays in the config for
            // a later load.
            if(world == null){
                RandomTeleportPlugin.getInstance().getLogger().info("Impossible to load NPC #" + npcID);
                continue;
            }
            String skinValue = config.getString("dependencies.playernpc.npcs." + npcID + ".skin.value");
            String skinSignature = config.getString("dependencies.playernpc.npcs." + npcID + ".skin.signature");
            String locationSerialized = config.getString("dependencies.playernpc.npcs." + npcID + ".location");
            // An entry without a permission gets the default node written into the config, and the
            // file is saved once after the loop.
            if(!config.contains("dependencies.playernpc.npcs." + npcID + ".permission")){
                config.set("dependencies.playernpc.npcs." + npcID + ".permission", "randomtp.use.npc");
                save = true;
            }
            String permission = config.getString("dependencies.playernpc.npcs." + npcID + ".permission");
            // Keys must parse as integers; a non-numeric key throws NumberFormatException out of
            // loadNPCs.
            Integer id = Integer.parseInt(npcID);
            // Any skin already registered under this id is deleted and rebuilt from the stored
            // value and signature, so a reload picks up changed skin data.
            NPC.Skin.Custom customSkin = NPC.Skin.Custom.getLoadedSkin(RandomTeleportPlugin.getInstance(), npcID);
            if(customSkin != null) customSkin.delete();
            NPC.Skin npcSkin = NPC.Skin.Custom.createCustomSkin(RandomTeleportPlugin.getInstance(), npcID, skinValue, skinSignature);
            Location location = LocationUtils.serialize(locationSerialized);
            this.npcs.put(id, new RandomTPNPC(this, id, world, location, npcSkin, permission));
        }
        if(save) RandomTeleportPlugin.getInstance().saveConfig();
        // Every loaded NPC is created for each player online now; players who join later get them
        // from the listener.
        for(Player online : Bukkit.getOnlinePlayers()){
            this.npcs.values().forEach(x -> x.create(online));
        }
    }

    public ChatColor getGlowingColor() { return glowingColor; }
    public List<String> getTextIdle() { return textIdle; }
    public List<String> getTextSearching() { return textSearching; }
    public HashMap<Integer, RandomTPNPC> getRandomTPNPC() { return npcs; }
    public PlayerNPCListener getPlayerNPCListener() { return this.playerNPCListener; }
    public DependenciesManager getDependenciesManager() { return dependenciesManager; }
}
