/*
 * Cancellable event for the start of a player's search, holding the player's teleportation
 * handler; the constructor fires it immediately, so whoever creates it reads isCancelled()
 * afterwards to decide whether to go on.
 */
package dev.dordera.randomtp.api.events;

import dev.dordera.randomtp.teleportation.TeleportationHandler;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;
import org.bukkit.event.player.PlayerEvent;

public class PlayerStartSearchingRandomTPEvent extends PlayerEvent implements Cancellable {

	private static final HandlerList HANDLERS = new HandlerList();
	private TeleportationHandler teleportationHandler;
	private boolean cancelled;

	public PlayerStartSearchingRandomTPEvent(Player player, TeleportationHandler teleportationHandler) {
		super(player);
		this.teleportationHandler = teleportationHandler;
		// Set to false before dispatch, so it ends up true only through a listener's
		// setCancelled(true) during callEvent.
		this.cancelled = false;
		Bukkit.getPluginManager().callEvent(this);
	}

	public static HandlerList getHandlerList() {
		return HANDLERS;
	}

	public TeleportationHandler getTeleportationHandler(){
		return this.teleportationHandler;
	}

	public HandlerList getHandlers() {
		return HANDLERS;
	}

	public boolean isCancelled() {
		return this.cancelled;
	}

	public void setCancelled(boolean b) {
		this.cancelled = b;
	}

}
