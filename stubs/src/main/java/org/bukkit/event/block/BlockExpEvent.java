// Stand-in for the Bukkit API (org.bukkit.event.block.BlockExpEvent).
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.event.HandlerList;

public class BlockExpEvent extends BlockEvent {
    private static final HandlerList handlers = new HandlerList();

    /**
     * Bukkit's constructor also takes the experience to drop; this stub stores none.
     */
    public BlockExpEvent(Block block) {
        super(block);
    }

    @Override
    public HandlerList getHandlers() { return handlers; }

    public static HandlerList getHandlerList() { return handlers; }
}
