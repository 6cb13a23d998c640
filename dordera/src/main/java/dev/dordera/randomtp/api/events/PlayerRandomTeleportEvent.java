/*
 * A cancellable event holding a player and a target location. The constructor fires it at once, so
 * when the constructor returns every listener has run and isCancelled() shows their decision.
 */
package dev.dordera.randomtp.api.events;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;
import org.bukkit.event.player.PlayerEvent;

public class PlayerRandomTeleportEvent extends PlayerEvent implements Cancellable {

    private static final HandlerList HANDLERS = new HandlerList();

    private Location location;
    private boolean isCancelled;

    public PlayerRandomTeleportEvent(Player player, Location location) {
        super(player);
        this.location = location;
        // Fired only after the location is stored, so listeners can read it.
        Bukkit.getPluginManager().callEvent(this);
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }

    public Location getLocation() {
        return location;
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    @Override
    public boolean isCancelled() {
        return isCancelled;
    }

    @Override
    public void setCancelled(boolean b) {
        isCancelled = b;
    }
}
