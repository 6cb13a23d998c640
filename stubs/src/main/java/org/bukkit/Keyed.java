// Stand-in for the Bukkit API (org.bukkit.Keyed).
package org.bukkit;

public interface Keyed {
    NamespacedKey getKey();
}
