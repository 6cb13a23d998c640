// Stand-in for the Bukkit API (org.bukkit.permissions.Permissible): node checks only (no Permission objects).
package org.bukkit.permissions;

public interface Permissible extends ServerOperator {
    boolean isPermissionSet(String name);
    boolean hasPermission(String name);
}
