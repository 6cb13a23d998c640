// Stand-in for the Bukkit API (org.bukkit.entity.EntityType): the types the stand-ins create.
package org.bukkit.entity;

public enum EntityType {
    /**
     * Only these four exist, so valueOf of any other Bukkit type name throws.
     */
    PLAYER, ENDER_DRAGON, ARMOR_STAND, UNKNOWN
}
