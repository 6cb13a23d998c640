// Stand-in for the Bukkit API (org.bukkit.OfflinePlayer): only the members the plug-in and the stand-ins call.
package org.bukkit;

import java.util.UUID;
import org.bukkit.entity.Player;
import org.bukkit.permissions.ServerOperator;

public interface OfflinePlayer extends ServerOperator {
    boolean isOnline();
    String getName();
    UUID getUniqueId();
    Player getPlayer();
    boolean hasPlayedBefore();
}
