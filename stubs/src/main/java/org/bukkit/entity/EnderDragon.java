// Stand-in for the Bukkit API (org.bukkit.entity.EnderDragon).
package org.bukkit.entity;

public interface EnderDragon extends LivingEntity {
}
