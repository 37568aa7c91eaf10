/*
 * Blocks harmful splash potions that involve protected players, and otherwise puts the thrower and
 * targets into combat. A splash in an active world is first classed as harmful if any effect is
 * harm, poison, weakness or slowness. A harmful splash thrown by a player is then cancelled if the
 * thrower or any affected player is protected.
 */
package me.meltatro.bukkit.clash.listener;

import me.meltatro.bukkit.clash.ClashPlugin;
import me.meltatro.bukkit.clash.PlayerData;
import me.meltatro.bukkit.clash.PvpManager;

import org.bukkit.ChatColor;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PotionSplashEvent;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class PotionListener implements Listener {

	private ClashPlugin plugin;
	private PvpManager pvpManager;

	public PotionListener(ClashPlugin plugin) {
		this.plugin = plugin;
		this.pvpManager = this.plugin.getPvpManager();
	}

	/**
	 * ignoreCancelled skips splashes that another handler has already cancelled.
	 */
	@EventHandler(ignoreCancelled = true)
	public void onPotionSplash(PotionSplashEvent event) {
		if (!this.plugin.getActiveWorlds().contains(event.getEntity().getWorld().getName())) {
			return;
		}

		// first, check to see if it is a harmful splash, or just peaceful
		boolean denySplash = false;
		for (PotionEffect effect : event.getEntity().getEffects()) {
			if (effect.getType().equals(PotionEffectType.HARM)) {
				denySplash = true;
			} else if (effect.getType().equals(PotionEffectType.POISON)) {
				denySplash = true;
			} else if (effect.getType().equals(PotionEffectType.WEAKNESS)) {
				denySplash = true;
			} else if (effect.getType().equals(PotionEffectType.SLOW)) {
				denySplash = true;
			}
		}
		// Beneficial splashes, such as healing, pass through without any protection or combat
		// checks.
		if (!denySplash) {
			return;
		}

		// next, check to see if the thrower is protected
		if (!(event.getEntity().getShooter() instanceof Player)) {
			return;
		}
		Player thrower = (Player) event.getEntity().getShooter();
		PlayerData throwerData = this.pvpManager.getData(thrower.getName());
		if (throwerData.isProtected()) {
			event.setCancelled(true);
			thrower.sendMessage(ChatColor.RED + "You can't hurt other players while protected!");
			return;
		}

		// then, check to see if any of the affected entities are protected
		for (LivingEntity entity : event.getAffectedEntities()) {
			if (!(entity instanceof Player)) {
				continue;
			}
			Player target = (Player) entity;
			if (target == null) {
				return;
			}
			PlayerData targetData = this.pvpManager.getData(target.getName());
			if (targetData.isProtected()) {
				event.setCancelled(true);
				thrower.sendMessage(ChatColor.RED + "One or more of the targeted players is protected from PVP!");
				return;
			}
			// if we reach here, put the target and thrower into combat
			targetData.setCombatTime(ClashPlugin.DEFAULT_COMBAT_TIME);
			throwerData.setCombatTime(ClashPlugin.DEFAULT_COMBAT_TIME);
		}

		// Explicitly allows the splash once no protected player was found among the targets.
		event.setCancelled(false);
	}

}
