// Stand-in for Bukkit's block placement event.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

public class BlockPlaceEvent extends Event implements Cancellable
{
    private final Block block;

    /**
     * Keeps only the block; Bukkit's event also keeps the placing player, the block placed against
     * and the item in hand.
     */
    public BlockPlaceEvent(Block block) {
        this.block = block;
    }

    public Block getBlock() {
        return block;
    }
}
