// Stand-in for the Bukkit API (org.bukkit.event.inventory.InventoryType): the kinds the stand-ins open.
package org.bukkit.event.inventory;

public enum InventoryType {
    CHEST(27, "Chest"), PLAYER(41, "Player"), CRAFTING(5, "Crafting");

    private final int size;
    private final String title;

    InventoryType(int defaultSize, String defaultTitle) {
        size = defaultSize;
        title = defaultTitle;
    }

    public int getDefaultSize() { return size; }

    public String getDefaultTitle() { return title; }

    public enum SlotType { RESULT, CRAFTING, ARMOR, CONTAINER, QUICKBAR, OUTSIDE, FUEL }
}
