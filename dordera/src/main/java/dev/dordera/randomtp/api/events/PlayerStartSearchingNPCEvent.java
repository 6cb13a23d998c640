/*
 * An event pairing a player with an NPC object. It cannot be cancelled and is fired from its own
 * constructor, so building one notifies listeners straight away.
 */
package dev.dordera.randomtp.api.events;

import dev.dordera.randomtp.dependencies.playernpc.RandomTPNPC;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;
import org.bukkit.event.player.PlayerEvent;

public class PlayerStartSearchingNPCEvent extends PlayerEvent {

    private static final HandlerList HANDLERS = new HandlerList();
    private RandomTPNPC randomTPNPC;

    public PlayerStartSearchingNPCEvent(Player player, RandomTPNPC randomTPNPC) {
        super(player);
        this.randomTPNPC = randomTPNPC;
        // Called after the field is assigned so that getRandomTPNPC() is already set when
        // listeners run.
        Bukkit.getPluginManager().callEvent(this);
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }

    public RandomTPNPC getRandomTPNPC() {
        return randomTPNPC;
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }
}
