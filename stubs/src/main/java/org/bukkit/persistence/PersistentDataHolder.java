// Stand-in for the Bukkit API (org.bukkit.persistence.PersistentDataHolder): only the members the plug-in calls.
package org.bukkit.persistence;

public interface PersistentDataHolder {
    PersistentDataContainer getPersistentDataContainer();
}
