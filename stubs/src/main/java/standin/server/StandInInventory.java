// Part of the stand-in server: an inventory of the Bukkit API (org.bukkit.inventory.Inventory) with its title.
package standin.server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

public class StandInInventory implements Inventory {
    private final InventoryHolder holder;
    private final InventoryType type;
    private final String title;
    private final ItemStack[] items;
    private final List<HumanEntity> viewers = new ArrayList<>();

    public StandInInventory(InventoryHolder holder, InventoryType type, int size, String title) {
        this.holder = holder;
        this.type = type;
        this.title = title;
        this.items = new ItemStack[size];
    }

    public String getTitle() { return title; }

    @Override public int getSize() { return items.length; }
    @Override public synchronized ItemStack getItem(int index) { return items[index]; }

    @Override
    public synchronized void setItem(int index, ItemStack item) {
        items[index] = item == null || item.getType().name().endsWith("AIR") ? null : item;
    }

    @Override
    public synchronized HashMap<Integer, ItemStack> addItem(ItemStack... add) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int i = 0; i < add.length; i++) {
            ItemStack item = add[i];
            if (item == null) throw new IllegalArgumentException("Item cannot be null");
            int remaining = item.getAmount();
            for (int slot = 0; slot < items.length && remaining > 0; slot++) {
                if (items[slot] != null && items[slot].isSimilar(item) && items[slot].getAmount() < 64) {
                    // Stacks are capped at 64 for every material here, while CraftBukkit's addItem
                    // uses each item's own maximum stack size, so tools, for example, can pile up
                    // in one slot.
                    int moved = Math.min(64 - items[slot].getAmount(), remaining);
                    items[slot].setAmount(items[slot].getAmount() + moved);
                    remaining -= moved;
                }
            }
            for (int slot = 0; slot < items.length && remaining > 0; slot++) {
                if (items[slot] == null) {
                    ItemStack placed = item.clone();
                    placed.setAmount(Math.min(64, remaining));
                    items[slot] = placed;
                    remaining -= placed.getAmount();
                }
            }
            if (remaining > 0) {
                ItemStack rest = item.clone();
                rest.setAmount(remaining);
                left.put(i, rest);
            }
        }
        return left;
    }

    @Override public synchronized ItemStack[] getContents() { return Arrays.copyOf(items, items.length); }

    @Override
    public synchronized void setContents(ItemStack[] contents) {
        if (contents.length > items.length) throw new IllegalArgumentException("Invalid inventory size; expected " + items.length + " or less");
        for (int i = 0; i < items.length; i++) setItem(i, i < contents.length ? contents[i] : null);
    }

    @Override
    public synchronized int firstEmpty() {
        for (int i = 0; i < items.length; i++) if (items[i] == null) return i;
        return -1;
    }

    @Override
    public synchronized boolean isEmpty() {
        for (ItemStack item : items) if (item != null) return false;
        return true;
    }

    @Override public synchronized void clear(int index) { items[index] = null; }
    @Override public synchronized void clear() { Arrays.fill(items, null); }
    @Override public List<HumanEntity> getViewers() { synchronized (viewers) { return new ArrayList<>(viewers); } }
    @Override public InventoryType getType() { return type; }
    @Override public InventoryHolder getHolder() { return holder; }
    /**
     * ListIterator.set here changes only a copy of the contents, whereas Bukkit's inventory
     * iterator writes back into the inventory.
     */
    @Override public ListIterator<ItemStack> iterator() { return Arrays.asList(getContents()).listIterator(); }

    void addViewer(HumanEntity viewer) { synchronized (viewers) { if (!viewers.contains(viewer)) viewers.add(viewer); } }

    void removeViewer(HumanEntity viewer) { synchronized (viewers) { viewers.remove(viewer); } }
}
