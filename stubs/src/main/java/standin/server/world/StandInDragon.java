// Part of the stand-in server (worlds): the end's ender dragon (org.bukkit.entity.EnderDragon), circling above
// the main island until killed.
package standin.server.world;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.entity.EnderDragon;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.event.player.PlayerTeleportEvent.TeleportCause;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import standin.server.StandInWorld;

/**
 * A dragon that stays wherever it was last put and only changes health, effects and data when
 * called, whereas the server's dragon flies and takes part in the fight on its own. Death goes
 * through the world, which ends the battle.
 */
public class StandInDragon implements EnderDragon {
    private static final double MAX_HEALTH = 200;
    private final StandInWorld world;
    private final UUID uuid;
    private final Map<PotionEffectType, PotionEffect> effects = new HashMap<>();
    private final StandInDataContainer data = new StandInDataContainer();
    private volatile Location location;
    private volatile double health = MAX_HEALTH;
    private volatile boolean dead;

    public StandInDragon(StandInWorld world) {
        this.world = world;
        // Built from the world's name, so every dragon of one world gets the same id; the server
        // gives each entity a random one.
        this.uuid = UUID.nameUUIDFromBytes(("EnderDragon:" + world.getName()).getBytes());
        this.location = new Location(world, 0.5, 80, 0.5);
    }

    void die() {
        health = 0;
        dead = true;
    }

    @Override public Location getLocation() { return location.clone(); }
    @Override public World getWorld() { return world; }
    @Override public boolean teleport(Location location) { return teleport(location, TeleportCause.PLUGIN); }

    @Override
    public boolean teleport(Location location, TeleportCause cause) {
        if (dead || location.getWorld() != world) return false;
        this.location = location.clone();
        return true;
    }

    @Override
    public List<Entity> getNearbyEntities(double x, double y, double z) {
        List<Entity> near = new ArrayList<>(world.getNearbyEntities(getLocation(), x, y, z));
        near.remove(this);
        return near;
    }

    /**
     * Every dragon reports the same fixed id, where the server numbers each entity from a running
     * counter.
     */
    @Override public int getEntityId() { return 1; }
    @Override public UUID getUniqueId() { return uuid; }
    @Override public EntityType getType() { return EntityType.ENDER_DRAGON; }
    @Override public boolean isDead() { return dead; }
    @Override public boolean isValid() { return !dead; }
    @Override public void remove() { world.killDragon(); }
    @Override public Spigot spigot() { return new Spigot(); }

    @Override
    public void damage(double amount) {
        if (dead) return;
        health = Math.max(0, health - amount);
        if (health == 0) world.killDragon();
    }

    @Override public double getHealth() { return health; }

    @Override
    public void setHealth(double health) {
        if (health < 0 || health > MAX_HEALTH) throw new IllegalArgumentException("Health must be between 0 and " + MAX_HEALTH + "(" + health + ")");
        this.health = health;
        if (health == 0) world.killDragon();
    }

    @Override public double getMaxHealth() { return MAX_HEALTH; }

    @Override
    public boolean addPotionEffect(PotionEffect effect) {
        effects.put(effect.getType(), effect);
        return true;
    }

    @Override public boolean hasPotionEffect(PotionEffectType type) { return effects.containsKey(type); }
    @Override public PotionEffect getPotionEffect(PotionEffectType type) { return effects.get(type); }
    @Override public void removePotionEffect(PotionEffectType type) { effects.remove(type); }
    @Override public Collection<PotionEffect> getActivePotionEffects() { return new ArrayList<>(effects.values()); }
    @Override public PersistentDataContainer getPersistentDataContainer() { return data; }

    // As a command sender the dragon has no permissions and ignores messages.
    @Override public void sendMessage(String message) {}
    @Override public void sendMessage(String... messages) {}
    @Override public Server getServer() { return world.getServer(); }
    @Override public String getName() { return "Ender Dragon"; }
    @Override public boolean isPermissionSet(String name) { return false; }
    @Override public boolean hasPermission(String name) { return false; }
    @Override public boolean isOp() { return false; }
    @Override public void setOp(boolean value) {}

    @Override public String toString() { return "StandInDragon{world=" + world.getName() + ",dead=" + dead + "}"; }
}
