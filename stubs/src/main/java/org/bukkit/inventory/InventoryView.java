// Stand-in for the Bukkit API (org.bukkit.inventory.InventoryView, an abstract class in 1.19).
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;

public abstract class InventoryView {
    public static final int OUTSIDE = -999;

    public abstract Inventory getTopInventory();

    public abstract Inventory getBottomInventory();

    public abstract HumanEntity getPlayer();

    public abstract InventoryType getType();

    public abstract String getTitle();

    public abstract ItemStack getCursor();

    public abstract void setCursor(ItemStack item);

    public void setItem(int slot, ItemStack item) {
        Inventory inventory = getInventory(slot);
        if (inventory != null) inventory.setItem(convertSlot(slot), item);
    }

    public ItemStack getItem(int slot) {
        Inventory inventory = getInventory(slot);
        return inventory == null ? null : inventory.getItem(convertSlot(slot));
    }

    public Inventory getInventory(int rawSlot) {
        // Any out-of-range raw slot gives null here, whereas Bukkit returns null only for OUTSIDE
        // and -1 and throws IllegalArgumentException for other negative or too-large slots.
        if (rawSlot == OUTSIDE || rawSlot == -1 || rawSlot < 0 || rawSlot >= countSlots()) return null;
        return rawSlot < getTopInventory().getSize() ? getTopInventory() : getBottomInventory();
    }

    /** Raw slots below the top inventory's size are its slots; the rest map to the player's storage, then hot bar. */
    public int convertSlot(int rawSlot) {
        int numInTop = getTopInventory().getSize();
        if (rawSlot < numInTop) return rawSlot;
        int slot = rawSlot - numInTop;
        if (getType() == InventoryType.CRAFTING || getType() == InventoryType.PLAYER) return slot;
        return slot >= 27 ? slot - 27 : slot + 9;
    }

    public final void close() { getPlayer().closeInventory(); }

    public final int countSlots() { return getTopInventory().getSize() + 36; }
}
