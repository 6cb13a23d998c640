// Stand-in for the Bukkit API (org.bukkit.WorldBorder): only the members the plug-in and the stand-ins call.
package org.bukkit;

public interface WorldBorder {
    World getWorld();
    void reset();
    double getSize();
    void setSize(double newSize);
    void setSize(double newSize, long seconds);
    Location getCenter();
    void setCenter(double x, double z);
    void setCenter(Location location);
    boolean isInside(Location location);
}
