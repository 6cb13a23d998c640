// Stand-in for the Bukkit API (org.bukkit.block.Sign): only the members the plug-in and the stand-ins call.
package org.bukkit.block;

public interface Sign extends TileState {
    String[] getLines();
    String getLine(int index) throws IndexOutOfBoundsException;
    void setLine(int index, String line) throws IndexOutOfBoundsException;
}
