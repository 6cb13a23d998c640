/*
 * Holds a found location in a static per-world registry and keeps its chunk loaded with a plugin
 * chunk ticket until remove is called. The constructor registers the location and adds the ticket;
 * remove undoes both and marks the instance unusable.
 */
package dev.dordera.randomtp.teleportation;

import dev.dordera.randomtp.RandomTeleportPlugin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.annotation.Nonnull;

import org.bukkit.Location;
import org.bukkit.World;

public class RandomLocation {

    private static final HashMap<World, List<RandomLocation>> SAVED_LOCATIONS = new HashMap<>();
    private Location location;
    private final Long foundMillis;
    private Long lastUsed;

    protected RandomLocation(@Nonnull Location location){
        this.location = location;
        this.foundMillis = System.currentTimeMillis();
        this.lastUsed = null;
        // The ticket keeps the chunk loaded while the location is saved.
        location.getChunk().addPluginChunkTicket(RandomTeleportPlugin.getInstance());
        SAVED_LOCATIONS.putIfAbsent(location.getWorld(), new ArrayList<>());
        SAVED_LOCATIONS.get(location.getWorld()).add(this);
    }

    public Long getFoundMillis() {
        return foundMillis;
    }

    /**
     * Stamps lastUsed on every call, even after remove, when the returned location is null.
     */
    public Location getLocation() {
        this.lastUsed = System.currentTimeMillis();
        return location;
    }

    public boolean canBeUsed(){
        return this.location != null;
    }

    public void remove(){
        // A second call returns here, so removing twice does nothing more.
        if(this.location == null) return;
        // Must run before location is cleared, since the chunk and world are read from it. The
        // ticket is one per plugin and chunk, so it stays while another saved location is there.
        if(SAVED_LOCATIONS.get(location.getWorld()).stream().noneMatch(x -> x != this && x.location.getChunk().equals(location.getChunk())))
            this.location.getChunk().removePluginChunkTicket(RandomTeleportPlugin.getInstance());
        if(SAVED_LOCATIONS.get(location.getWorld()).contains(this)) SAVED_LOCATIONS.get(location.getWorld()).remove(this);
        this.location = null;
    }

}
