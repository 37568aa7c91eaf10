/*
 * Enforces PVP protection and tracks combat time for player damage. The damage-by-entity handler
 * resolves the attacker, either directly or through a projectile's shooter, and cancels the hit if
 * either side is protected. Otherwise it marks both players in combat and records the attacker on
 * the victim's data. The general damage handler uses that recorded attacker to refresh both combat
 * timers whenever a player already in combat takes damage.
 */
package me.meltatro.bukkit.clash.listener;

import me.meltatro.bukkit.clash.ClashPlugin;
import me.meltatro.bukkit.clash.PlayerData;
import me.meltatro.bukkit.clash.PvpManager;

import org.bukkit.ChatColor;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;

public class EntityListener implements Listener {

	private ClashPlugin plugin;
	private PvpManager pvpManager;

	public EntityListener(ClashPlugin plugin) {
		this.plugin = plugin;
		this.pvpManager = this.plugin.getPvpManager();
	}

	/**
	 * HIGHEST priority runs this after lower-priority handlers, so its cancel or un-cancel
	 * decision is the one that stands.
	 */
	@EventHandler(priority = EventPriority.HIGHEST)
	public void onEntityDamageByEntity(EntityDamageByEntityEvent event) {
		if (!this.plugin.getActiveWorlds().contains(event.getEntity().getWorld().getName())) {
			return;
		}
		Entity damagedEntity = event.getEntity();
		Entity damagerEntity = event.getDamager();

		if (!(damagedEntity instanceof Player)) {
			return;
		}

		Player damaged = (Player) damagedEntity;
		Player damager = null;

		if (damagerEntity instanceof Player) {
			damager = (Player) damagerEntity;
		} else if (damagerEntity instanceof Projectile) {
			LivingEntity shooter = ((Projectile) damagerEntity).getShooter();
			if (shooter instanceof Player) {
				damager = (Player) shooter;
			} else {
				return;
			}
		} else {
			return;
		}

		// check to see if the attacker is protected
		PlayerData damagerData = this.pvpManager.getData(damager.getName());
		// The attacker is checked first, so when both players are protected the attacker sees the
		// "while protected" message.
		if (damagerData.isProtected()) {
			event.setCancelled(true);
			damager.sendMessage(ChatColor.DARK_RED + "You can't hurt other players while protected!");
			return;
		}

		// check to see the damaged player is protected
		PlayerData damagedData = this.pvpManager.getData(damaged.getName());
		if (damagedData.isProtected()) {
			event.setCancelled(true);
			damager.sendMessage(ChatColor.DARK_RED + "You can't hurt protected players!");
			return;
		}

		// Explicitly allows the hit once neither player is protected, overriding any cancellation
		// by an earlier handler.
		event.setCancelled(false);

		// put the injured and attacking players into combat
		damagedData.setCombatTime(ClashPlugin.DEFAULT_COMBAT_TIME);
		damagerData.setCombatTime(ClashPlugin.DEFAULT_COMBAT_TIME);
		damagedData.setLastAttacker(damager.getName());

	}

	@EventHandler
	public void onEntityDamage(EntityDamageEvent event) {
		if (!this.plugin.getActiveWorlds().contains(event.getEntity().getWorld().getName())) {
			return;
		}
		Entity entity = event.getEntity();

		if (!(entity instanceof Player)) {
			return;
		}
		Player player = (Player) entity;
		PlayerData data = this.pvpManager.getData(player.getName());
		if (data == null) {
			return;
		}

		// check if the player is already in combat
		if (data.getCombatTime() > 0) {

			// put the injured player into combat
			data.setCombatTime(ClashPlugin.DEFAULT_COMBAT_TIME);

			// put the last attacker into combat
			String attackerName = data.getLastAttacker();
			if (attackerName == null) {
				return;
			}
			PlayerData attackerData = this.pvpManager.getData(attackerName);
			if (attackerData == null) {
				return;
			}
			attackerData.setCombatTime(ClashPlugin.DEFAULT_COMBAT_TIME);

		}
	}

}
