/*
 * Runs one random-teleport NPC that each player sees as their own personal copy, keyed in NPCLib
 * by this plugin and the NPC's id string. create builds a player's copy and leaves it in the idle
 * state. setIdle and setSearching swap the copy's text, glowing and click handlers between two
 * states. An idle right-click asks the User to teleport and moves the NPC to searching if a search
 * began. A searching right-click moves it back to idle once the search is over. The manager
 * supplies the glowing colour and text templates, and the config supplies the price and alias.
 */
package dev.dordera.randomtp.dependencies.playernpc;

import dev.dordera.playernpc.api.NPC;
import dev.dordera.playernpc.api.NPCLib;
import dev.dordera.randomtp.RandomTeleportPlugin;
import dev.dordera.randomtp.api.events.PlayerStartSearchingNPCEvent;
import dev.dordera.randomtp.config.ConfigManager;
import dev.dordera.randomtp.player.users.User;

import java.util.ArrayList;
import java.util.List;

import net.md_5.bungee.api.ChatMessageType;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Player;

public class RandomTPNPC {

    private PlayerNPCManager playerNPCManager;
    /**
     * The id's string form is the lookup key shared by create, remove, setIdle and setSearching,
     * so all four find the same per-player copy.
     */
    private Integer id;
    private World destination;
    private Location location;
    private NPC.Skin npcSkin;
    private String permission;

    public RandomTPNPC(PlayerNPCManager playerNPCManager, Integer id, World destination, Location location, NPC.Skin npcSkin, String permission){
        this.playerNPCManager = playerNPCManager;
        this.id = id;
        this.destination = destination;
        this.location = location;
        this.npcSkin = npcSkin;
        this.permission = permission;
    }

    public void create(Player player){
        // Removing an existing copy first means calling create twice for the same player leaves
        // one NPC, not two.
        if(NPCLib.getInstance().getPersonalNPC(player, RandomTeleportPlugin.getInstance(), getId().toString()) != null){
            NPCLib.getInstance().removePersonalNPC(player, RandomTeleportPlugin.getInstance(), getId().toString());
        }
        NPC.Personal npc = NPCLib.getInstance().generatePersonalNPC(player, RandomTeleportPlugin.getInstance(), getId().toString(), getLocation());
        npc.setSkin(this.getNpcSkin());
        npc.setGlowingColor(this.playerNPCManager.getGlowingColor());
        npc.setGazeTrackingType(NPC.GazeTrackingType.PLAYER);
        npc.create();
        npc.show();
        // setIdle finds the NPC through the same lookup and returns early when none exists, so the
        // text and handlers are attached only after generatePersonalNPC has registered the copy.
        this.setIdle(player);
    }

    public void remove(){
        for(Player player : Bukkit.getOnlinePlayers()){
            NPC.Personal npc = NPCLib.getInstance().getPersonalNPC(player, RandomTeleportPlugin.getInstance(), getId().toString());
            // An online player without a copy of this NPC is skipped; the others still lose theirs.
            if(npc == null){ continue; }
            NPCLib.getInstance().removePersonalNPC(npc);
        }
    }

    public void setIdle(Player player){
        NPC.Personal npc = NPCLib.getInstance().getPersonalNPC(player, RandomTeleportPlugin.getInstance(), getId().toString());
        if(npc == null) return;
        npc.setGlowing(false);
        List<String> text = new ArrayList<>();
        for(String s : playerNPCManager.getTextIdle()){
            // The price key uses the lower-cased world name: for a destination named World_Nether
            // it reads worlds.world_nether.price, and a value of 150 turns {price} into "150.0".
            text.add(s.replaceAll("\\{world\\}", this.getAlias()).replaceAll("\\{price\\}", "" + ConfigManager.getConfig().getDouble("worlds." + destination.getName().toLowerCase() + ".price")));
        }
        // Clearing the old handlers before adding new ones keeps handlers from the searching state
        // from piling up alongside the idle ones.
        npc.resetClickActions();
        npc.addCustomClickAction(NPC.Interact.ClickType.LEFT_CLICK, (clickedNpc, clicker) -> {
            // Left-click is the removal gesture: without the permission checked here nothing
            // happens, and without sneaking the clicker only gets a hint.
            if(!playerNPCManager.getDependenciesManager().getRandomTeleportPlugin().hasPermission(clicker, null, true)) return;
            if(!clicker.isSneaking()){
                clicker.sendMessage(RandomTeleportPlugin.getInstance().getPrefix() + "§7Use §cshift+punch §7to remove this NPC");
                return;
            }
            getPlayerNPCManager().removeNPC(this);
            clicker.sendMessage(RandomTeleportPlugin.getInstance().getPrefix() + "§7NPC removed §csuccessfully");
        });
        npc.addCustomClickAction(NPC.Interact.ClickType.RIGHT_CLICK, (clickedNpc, clicker) -> {
            User user = User.getUser(clicker);
            // The player allowed through is the NPC's owner, not the clicker; the NPC's own
            // permission or the general plugin permission is enough.
            if(!player.hasPermission(permission) && !RandomTeleportPlugin.getInstance().hasPermission(player, null, false)){
                user.sendPermissionsMessage();
                this.error((NPC.Personal) clickedNpc, clicker);
                return;
            }
            // After the teleport request, isSearching tells whether a search actually started; if
            // not, the clicker gets the error feedback and the NPC stays idle.
            user.teleportTo(this.destination, null);
            if(user.isSearching()){
                this.setSearching(clicker);
                new PlayerStartSearchingNPCEvent(clicker, this);
            }else{
                this.error((NPC.Personal) clickedNpc, clicker);
            }
        });
        npc.setText(text);
        npc.update();
        npc.forceUpdateText();
    }

    public void setSearching(Player player){
        // This overload keeps the searching-state click actions enabled.
        this.setSearching(player, false);
    }

    /**
     * With stopInteract true, the copy has no click actions at all, because resetClickActions has
     * already cleared them.
     */
    public void setSearching(Player player, boolean stopInteract){
        NPC.Personal npc = NPCLib.getInstance().getPersonalNPC(player, RandomTeleportPlugin.getInstance(), getId().toString());
        if(npc == null) return;
        npc.setGlowing(true);
        List<String> text = new ArrayList<>();
        for(String s : playerNPCManager.getTextSearching()){
            // Only {world} is filled in here; the searching text gets no price.
            text.add(s.replaceAll("\\{world\\}", this.getAlias()));
        }
        npc.resetClickActions();
        if(!stopInteract){
            // Left-click makes the player run the command configured under "command".
            npc.addRunPlayerCommandClickAction(NPC.Interact.ClickType.LEFT_CLICK, ConfigManager.getConfig().getString("command"));
            npc.addCustomClickAction(NPC.Interact.ClickType.RIGHT_CLICK, (clickedNpc, clicker) -> {
                User user = User.getUser(clicker);
                // If the search ended before this click, the clicker's copy drops back to idle;
                // otherwise they only see the cancel hint on the action bar.
                if(!user.isSearching()){
                    this.setIdle(clicker);
                    return;
                }
                user.sendMessage(ChatMessageType.ACTION_BAR, ConfigManager.getConfigMsg("messages.teleport.want-cancel-npc"));
            });
        }
        npc.setText(text);
        npc.update();
        npc.forceUpdateText();
    }

    /**
     * The damage animation and bass note play at the NPC's location for this player alone.
     */
    public void error(NPC.Personal npc, Player player){
        npc.playAnimation(NPC.Animation.TAKE_DAMAGE);
        player.playSound(npc.getLocation(), Sound.BLOCK_NOTE_BLOCK_BASS, 1, 1);
    }

    public Integer getId() {
        return id;
    }

    public World getDestination() {
        return destination;
    }

    public Location getLocation() {
        return location;
    }

    public NPC.Skin getNpcSkin() {
        return npcSkin;
    }

    public String getAlias(){
        // The lookup uses the same worlds.<lower-cased name> key scheme as the price.
        return ConfigManager.getConfigMsgSimple("worlds." + destination.getName().toLowerCase() + ".alias");
    }

    public String getPermission() {
        return permission;
    }

    public PlayerNPCManager getPlayerNPCManager() {
        return playerNPCManager;
    }
}
