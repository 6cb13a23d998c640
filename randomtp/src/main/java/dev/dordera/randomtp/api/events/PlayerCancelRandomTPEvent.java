/*
 * Event raised when a player's random-teleport search is cancelled; it dispatches itself to
 * listeners as soon as it is constructed and cannot itself be cancelled.
 */
package dev.dordera.randomtp.api.events;

import dev.dordera.randomtp.teleportation.SearchTask;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;
import org.bukkit.event.player.PlayerEvent;
import org.jsoup.helper.Validate;

public class PlayerCancelRandomTPEvent extends PlayerEvent {

	private static final HandlerList HANDLERS = new HandlerList();
	private SearchTask.Reason reason;
	private SearchTask searchTask;

	public PlayerCancelRandomTPEvent(@Nonnull Player player, @Nonnull SearchTask searchTask, @Nullable SearchTask.Reason reason) {
		super(player);
		// jsoup's Validate rejects a null task before any field is set or any listener runs.
		Validate.notNull(searchTask);
		this.searchTask = searchTask;
		// A null reason becomes UNKNOWN, which keeps getReason() non-null.
		this.reason = reason != null ? reason : SearchTask.Reason.UNKNOWN;
		// Listeners run inside the constructor, after both fields are set, so they can read them;
		// creating the object is what fires the event.
		Bukkit.getPluginManager().callEvent(this);
	}

	@Nonnull
	public SearchTask.Reason getReason(){
		return this.reason;
	}

	@Nonnull
	public SearchTask getSearchTask(){
		return this.searchTask;
	}

	public static HandlerList getHandlerList() {
		return HANDLERS;
	}

	public HandlerList getHandlers() {
		return HANDLERS;
	}

}
