// Stand-in for the Bukkit API (org.bukkit.event.inventory.InventoryType): the kinds the stand-ins open.
package org.bukkit.event.inventory;

public enum InventoryType {
    CHEST("Chest"), PLAYER("Player"), CRAFTING("Crafting");

    private final String title;

    InventoryType(String defaultTitle) {
        title = defaultTitle;
    }

    public String getDefaultTitle() { return title; }

    public enum SlotType { RESULT, CRAFTING, ARMOR, CONTAINER, QUICKBAR, OUTSIDE, FUEL }
}
