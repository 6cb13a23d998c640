// Part of the stand-in server: what a player has open (org.bukkit.inventory.InventoryView).
package standin.server;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class StandInInventoryView extends InventoryView {
    private final Inventory top;
    private final Inventory bottom;
    private final HumanEntity player;
    private final InventoryType type;
    private final String title;
    /**
     * The cursor is kept per view here; Bukkit's InventoryView reads and sets it on the player.
     */
    private ItemStack cursor;

    public StandInInventoryView(Inventory top, Inventory bottom, HumanEntity player, InventoryType type, String title) {
        this.top = top;
        this.bottom = bottom;
        this.player = player;
        this.type = type;
        this.title = title;
    }

    @Override public Inventory getTopInventory() { return top; }
    @Override public Inventory getBottomInventory() { return bottom; }
    @Override public HumanEntity getPlayer() { return player; }
    @Override public InventoryType getType() { return type; }
    @Override public String getTitle() { return title; }
    @Override public ItemStack getCursor() { return cursor; }
    @Override public void setCursor(ItemStack item) { this.cursor = item; }
}
