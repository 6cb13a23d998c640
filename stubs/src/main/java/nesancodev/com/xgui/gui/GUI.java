// Stand-in for the xGUI library (nesancodev.com.xgui.gui.GUI): a chest GUI shown as the player's open inventory; a click on a
// slot with a button runs the button (xGUI's listener does it) and is cancelled, as is every click in a locked GUI.
package nesancodev.com.xgui.gui;

import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

import nesancodev.com.xgui.component.Button;
import nesancodev.com.xgui.enums.GUIType;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class GUI {

    private static final Map<Inventory, GUI> OPEN = Collections.synchronizedMap(new IdentityHashMap<>());

    private final String title;
    private final GUIType type;
    private final int size;
    private final Map<Integer, ItemStack> items = new TreeMap<>();
    private final Map<Integer, Button> buttons = new HashMap<>();
    private boolean locked;
    private Inventory inventory;

    public GUI(String title, GUIType type, int size) {
        this.title = Objects.requireNonNull(title, "title");
        this.type = Objects.requireNonNull(type, "type");
        if (!type.isValidSize(size)) throw new IllegalArgumentException("Size " + size + " is not valid for a " + type);
        this.size = size;
    }

    /** The GUI shown as this inventory, or null. */
    public static GUI of(Inventory inventory) {
        return inventory == null ? null : OPEN.get(inventory);
    }

    public String getTitle() {
        return title;
    }

    public GUIType getType() {
        return type;
    }

    public int getSize() {
        return size;
    }

    public GUI lock() {
        locked = true;
        return this;
    }

    public boolean isLocked() {
        return locked;
    }

    public GUI setSlot(int slot, ItemStack item) {
        checkSlot(slot);
        if (item == null) items.remove(slot);
        else items.put(slot, item);
        if (inventory != null) inventory.setItem(slot, item);
        return this;
    }

    public ItemStack getSlot(int slot) {
        return items.get(slot);
    }

    public GUI addButton(int slot, Button button) {
        checkSlot(slot);
        buttons.put(slot, Objects.requireNonNull(button, "button"));
        return this;
    }

    public Button getButton(int slot) {
        return buttons.get(slot);
    }

    /** Runs the slot's button; false when the slot has none. */
    public boolean click(int slot) {
        Button button = buttons.get(slot);
        if (button == null) return false;
        button.click();
        return true;
    }

    public void open(Player player) {
        if (inventory == null) {
            inventory = Bukkit.createInventory(null, size, title);
            items.forEach(inventory::setItem);
            OPEN.put(inventory, this);
        }
        player.openInventory(inventory);
    }

    /** Closes the player's view if it shows this GUI. */
    public void close(Player player) {
        if (inventory != null && player.getOpenInventory() != null && player.getOpenInventory().getTopInventory() == inventory) player.closeInventory();
    }

    /** Removes every item and button. */
    public void clear() {
        items.clear();
        buttons.clear();
        if (inventory != null) inventory.clear();
    }

    /** Forgets the inventory once nobody looks at it any more (xGUI's listener calls it on close). */
    public void closed(Player player) {
        if (inventory != null && inventory.getViewers().stream().noneMatch(v -> v != player)) {
            OPEN.remove(inventory);
            inventory = null;
        }
    }

    private void checkSlot(int slot) {
        if (slot < 0 || slot >= size) throw new IndexOutOfBoundsException("Slot " + slot + " is outside a GUI of " + size);
    }
}
