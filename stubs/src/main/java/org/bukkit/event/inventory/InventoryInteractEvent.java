// Stand-in for the Bukkit API (org.bukkit.event.inventory.InventoryInteractEvent).
package org.bukkit.event.inventory;

import org.bukkit.event.Cancellable;
import org.bukkit.inventory.InventoryView;

public abstract class InventoryInteractEvent extends InventoryEvent implements Cancellable {
    private Result result = Result.DEFAULT;

    public InventoryInteractEvent(InventoryView transaction) { super(transaction); }

    public void setResult(Result newResult) { result = newResult; }

    public Result getResult() { return result; }

    @Override
    public boolean isCancelled() { return getResult() == Result.DENY; }

    @Override
    public void setCancelled(boolean toCancel) { setResult(toCancel ? Result.DENY : Result.ALLOW); }
}
