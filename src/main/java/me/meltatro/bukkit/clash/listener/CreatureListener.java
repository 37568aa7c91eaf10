/*
 * Cancels spawn-egg spawns of hostile mobs next to protected players. The spawn event is filtered
 * by active world, then by spawn reason, then by creature type against a fixed list of twelve
 * hostile types. Only then are nearby players looked up in the PvpManager, and the spawn is
 * cancelled if any of them is protected.
 */
package me.meltatro.bukkit.clash.listener;

import me.meltatro.bukkit.clash.ClashPlugin;
import me.meltatro.bukkit.clash.PlayerData;
import me.meltatro.bukkit.clash.PvpManager;

import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.CreatureSpawnEvent;

public class CreatureListener implements Listener {

	private ClashPlugin plugin;
	private PvpManager pvpManager;

	public CreatureListener(ClashPlugin plugin) {
		this.plugin = plugin;
		this.pvpManager = this.plugin.getPvpManager();
	}

	@EventHandler
	public void onCreatureSpawn(CreatureSpawnEvent event) {
		LivingEntity creature = event.getEntity();
		if (!this.plugin.getActiveWorlds().contains(creature.getWorld().getName())) {
			return;
		}
		// Only spawn-egg spawns are checked; natural, spawner and other spawns pass through
		// untouched.
		if (!event.getSpawnReason().equals(CreatureSpawnEvent.SpawnReason.SPAWNER_EGG)) {
			return;
		}

		// only execute next portion on hostile mobs
		boolean shouldContinue = false;
		if (creature.getType().equals(EntityType.ZOMBIE)) {
			shouldContinue = true;
		} else if (creature.getType().equals(EntityType.SKELETON)) {
			shouldContinue = true;
		} else if (creature.getType().equals(EntityType.CREEPER)) {
			shouldContinue = true;
		} else if (creature.getType().equals(EntityType.SILVERFISH)) {
			shouldContinue = true;
		} else if (creature.getType().equals(EntityType.ENDERMAN)) {
			shouldContinue = true;
		} else if (creature.getType().equals(EntityType.GHAST)) {
			shouldContinue = true;
		} else if (creature.getType().equals(EntityType.GIANT)) {
			shouldContinue = true;
		} else if (creature.getType().equals(EntityType.BLAZE)) {
			shouldContinue = true;
		} else if (creature.getType().equals(EntityType.MAGMA_CUBE)) {
			shouldContinue = true;
		} else if (creature.getType().equals(EntityType.SLIME)) {
			shouldContinue = true;
		} else if (creature.getType().equals(EntityType.SPIDER)) {
			shouldContinue = true;
		} else if (creature.getType().equals(EntityType.PIG_ZOMBIE)) {
			shouldContinue = true;
		}
		if (!shouldContinue) {
			return;
		}

		// cancel the spawn if any nearby player is protected
		for (Entity entity : creature.getNearbyEntities(15, 15, 15)) {
			if (entity instanceof Player) {
				Player player = (Player) entity;
				PlayerData data = this.pvpManager.getData(player.getName());
				if (data.isProtected()) {
					// One protected player is enough; the scan stops at the first one found.
					event.setCancelled(true);
					return;
				}
			}
		}
	}

}
