/*
 * Keeps each player's view of the teleport NPCs in step with the manager. A joining player gets
 * every loaded NPC created for them, and a cancelled random teleport puts every NPC back to its
 * idle state for that player. The manager owns the NPC map; this listener only reads it, and it
 * registers itself on construction.
 */
package dev.dordera.randomtp.dependencies.playernpc;

import dev.dordera.randomtp.RandomTeleportPlugin;
import dev.dordera.randomtp.api.events.PlayerCancelTaskRandomTPEvent;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

public class PlayerNPCListener implements Listener {

    private PlayerNPCManager playerNPCManager;

    public PlayerNPCListener(PlayerNPCManager playerNPCManager){
        this.playerNPCManager = playerNPCManager;
        Bukkit.getPluginManager().registerEvents(this, RandomTeleportPlugin.getInstance());
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event){
        Player player = event.getPlayer();
        // The map stays null until the manager's delayed loadNPCs first runs, so a player joining
        // in that window gets nothing here. That first load then creates the NPCs for everyone
        // online.
        if(this.getPlayerNPCManager().getRandomTPNPC() == null) return;
        this.getPlayerNPCManager().getRandomTPNPC().values().forEach(x -> x.create(player));
    }

    @EventHandler
    public void onCancel(PlayerCancelTaskRandomTPEvent event){
        Player player = event.getPlayer();
        // Every NPC is reset to idle for this player, whichever NPC started the search. Before the
        // delayed loadNPCs there are none.
        if(this.getPlayerNPCManager().getRandomTPNPC() == null) return;
        this.getPlayerNPCManager().getRandomTPNPC().values().forEach(x -> x.setIdle(player));
    }

    public PlayerNPCManager getPlayerNPCManager() {
        return playerNPCManager;
    }
}
