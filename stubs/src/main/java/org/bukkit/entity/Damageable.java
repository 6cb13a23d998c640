// Stand-in for the Bukkit API (org.bukkit.entity.Damageable): only the members the plug-in and the stand-ins call.
package org.bukkit.entity;

public interface Damageable extends Entity {
    void damage(double amount);
    double getHealth();
    void setHealth(double health);
    @Deprecated double getMaxHealth();
}
