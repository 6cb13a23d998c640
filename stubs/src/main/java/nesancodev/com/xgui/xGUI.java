// Stand-in for the xGUI library (nesancodev.com.xgui.xGUI): a library (no plug-in); instance(plugin) registers, with that plug-in,
// the listener that runs a GUI's buttons on inventory clicks.
package nesancodev.com.xgui;

import nesancodev.com.xgui.gui.GUI;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.plugin.Plugin;

public class xGUI implements Listener {

    private static xGUI instance;

    private final Plugin plugin;

    private xGUI(Plugin plugin) {
        this.plugin = plugin;
    }

    /** The xGUI of this plug-in; its listener is (re-)registered with the plug-in each call, once. */
    public static xGUI instance(Plugin plugin) {
        if (instance != null) HandlerList.unregisterAll(instance);
        if (instance == null || instance.plugin != plugin) instance = new xGUI(plugin);
        Bukkit.getPluginManager().registerEvents(instance, plugin);
        return instance;
    }

    public Plugin getPlugin() {
        return plugin;
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onClick(InventoryClickEvent event) {
        Inventory top = event.getView().getTopInventory();
        GUI gui = GUI.of(top);
        if (gui == null) return;
        int slot = event.getRawSlot();
        boolean inGUI = slot >= 0 && slot < top.getSize();
        if (gui.isLocked() || (inGUI && gui.getButton(slot) != null)) event.setCancelled(true);
        if (inGUI) gui.click(slot);
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onClose(InventoryCloseEvent event) {
        GUI gui = GUI.of(event.getInventory());
        if (gui != null && event.getPlayer() instanceof Player player) gui.closed(player);
    }
}
