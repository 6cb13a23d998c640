// Stand-in for the Bukkit API (org.bukkit.WorldBorder): only the members the plug-in and the stand-ins call.
package org.bukkit;

public interface WorldBorder {
    void reset();
    double getSize();
    void setSize(double newSize);
    Location getCenter();
    void setCenter(double x, double z);
}
