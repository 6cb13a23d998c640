/*
 * Cancellable event carrying the player, the search task, its options and the target location.
 * Constructing it calls every listener at once, so the creator checks isCancelled() on the new
 * object to learn whether a listener vetoed the teleport.
 */
package dev.dordera.randomtp.api.events;

import dev.dordera.randomtp.teleportation.SearchTask;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;
import org.bukkit.event.player.PlayerEvent;

public class PlayerRandomTeleportEvent extends PlayerEvent implements Cancellable {

	private static final HandlerList HANDLERS = new HandlerList();
	private SearchTask searchTask;
	private SearchTask.Options options;
	/**
	 * Starts false; only a listener calling setCancelled changes it.
	 */
	private boolean isCancelled;
	private Location location;

	public PlayerRandomTeleportEvent(Player player, SearchTask searchTask, Location location, SearchTask.Options options) {
		super(player);
		this.searchTask = searchTask;
		this.location = location;
		this.options = options;
		// Fired last, so listeners see every field already assigned.
		Bukkit.getPluginManager().callEvent(this);
	}

	public static HandlerList getHandlerList() {
		return HANDLERS;
	}

	public Location getLocation(){
		return this.location;
	}

	public SearchTask.Options getOptions(){
		return this.options;
	}

	public SearchTask getSearchTask(){
		return this.searchTask;
	}

	public HandlerList getHandlers() {
		return HANDLERS;
	}

	public boolean isCancelled() {
		return isCancelled;
	}

	public void setCancelled(boolean arg) {
		this.isCancelled = arg;
	}

}
