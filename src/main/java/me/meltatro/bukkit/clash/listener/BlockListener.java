/*
 * Handles block placement by checking whether the placed block's world is one of the plugin's
 * active worlds; in neither case is the event changed.
 */
package me.meltatro.bukkit.clash.listener;

import me.meltatro.bukkit.clash.ClashPlugin;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockPlaceEvent;

public class BlockListener implements Listener {

	private ClashPlugin plugin;

	public BlockListener(ClashPlugin plugin) {
		this.plugin = plugin;
	}

	@EventHandler
	public void onBlockPlace(BlockPlaceEvent event) {
		if (!plugin.getActiveWorlds().contains(event.getBlock().getWorld().getName())) {
			return;
		}
	}

}
