/*
 * An event carrying a task id and a reason. It is fired from its own constructor, so creating one
 * is what notifies listeners.
 */
package dev.dordera.randomtp.api.events;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;
import org.bukkit.event.player.PlayerEvent;

public class PlayerCancelTaskRandomTPEvent extends PlayerEvent {

    private static final HandlerList HANDLERS = new HandlerList();

    private Reason reason;
    private int taskID;

    public PlayerCancelTaskRandomTPEvent(Player player, int taskID, Reason reason) {
        super(player);
        this.taskID = taskID;
        // A null reason is stored as UNKNOWN, so getReason() never returns null.
        this.reason = reason != null ? reason : Reason.UNKNOWN;
        Bukkit.getPluginManager().callEvent(this);
    }

    public enum Reason{
        ERROR, SUCCESS, DECISION, UNKNOWN;
    }

    public Reason getReason() {
        return reason;
    }

    public int getTaskID() {
        return taskID;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }
}
