// Stand-in for the Bukkit API (org.bukkit.entity.Entity): only the members the plug-in and the stand-ins call.
package org.bukkit.entity;

import java.util.List;
import java.util.UUID;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.event.player.PlayerTeleportEvent.TeleportCause;
import org.bukkit.persistence.PersistentDataHolder;

public interface Entity extends CommandSender, PersistentDataHolder {
    Location getLocation();
    World getWorld();
    boolean teleport(Location location);
    boolean teleport(Location location, TeleportCause cause);
    List<Entity> getNearbyEntities(double x, double y, double z);
    int getEntityId();
    UUID getUniqueId();
    EntityType getType();
    boolean isDead();
    boolean isValid();
    void remove();
    @Override
    Spigot spigot();

    class Spigot extends CommandSender.Spigot {
    }
}
