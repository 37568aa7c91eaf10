/*
 * Keeps per-player PVP state in the PvpManager in step with player events. Join registers a
 * player, and quit releases them after optionally broadcasting a combat-logging message. Teleports
 * pass through two handlers: the normal one may cancel for combat or nearby players, and the
 * HIGHEST one re-allows teleports flagged as forced. Each move outside combat recomputes whether
 * the player should be protected, based on GriefPrevention claims and WorldGuard regions at the
 * destination, and death clears the combat timer.
 */
package me.meltatro.bukkit.clash.listener;

import com.sk89q.worldguard.bukkit.WorldGuardPlugin;
import com.sk89q.worldguard.protection.flags.DefaultFlag;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;

import me.meltatro.bukkit.clash.ClashPlugin;
import me.meltatro.bukkit.clash.PlayerData;
import me.meltatro.bukkit.clash.PvpManager;
import me.ryanhamshire.GriefPrevention.Claim;
import me.ryanhamshire.GriefPrevention.GriefPrevention;

import org.bukkit.ChatColor;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerTeleportEvent;

public class PlayerListener implements Listener {

	private ClashPlugin plugin;
	private PvpManager pvpManager;

	public PlayerListener(ClashPlugin plugin) {
		this.plugin = plugin;
		this.pvpManager = this.plugin.getPvpManager();
	}

	@EventHandler
	public void onPlayerJoin(PlayerJoinEvent event) {
		this.pvpManager.registerPlayer(event.getPlayer().getName());
	}

	@EventHandler
	public void onPlayerQuit(PlayerQuitEvent event) {
		Player player = event.getPlayer();
		PlayerData data = this.pvpManager.getData(player.getName());
		// The custom quit message replaces the literal token \PLAYER\ with the player's name. It
		// is used only when both settings are on and the player is PVPing.
		if (ClashPlugin.SHOULD_PUNISH_COMBAT_LOGGERS && data.isPvping()) {
			if (ClashPlugin.SHOULD_BROADCAST_COMBAT_LOGGING) {
				event.setQuitMessage(ClashPlugin.COMBAT_LOGGER_QUIT_MESSAGE.replace("\\PLAYER\\", player.getName()));
			}
		}
		// The player's data is read above, before the player is released here.
		this.pvpManager.releasePlayer(event.getPlayer().getName());
	}

	@EventHandler
	public void onPlayerTeleport(PlayerTeleportEvent event) {
		Player player = event.getPlayer();
		if (!this.plugin.getActiveWorlds().contains(player.getWorld().getName())) {
			return;
		}
		// don't try to do anything for enderpearl teleports
		if (event.getCause().equals(PlayerTeleportEvent.TeleportCause.ENDER_PEARL)) {
			return;
		}
		// if the player is in PVP combat and shouldn't be able to teleport, cancel the event
		if (ClashPlugin.SHOULD_PREVENT_TELEPORT_FROM_PVP && this.pvpManager.getData(player.getName()).isPvping()) {
			event.setCancelled(true);
			player.sendMessage(ChatColor.DARK_RED + "Can't teleport out of PVP combat!");
			return;
		}
		// if the player shouldn't be able to teleport near players, cancel the event
		if (ClashPlugin.SHOULD_PREVENT_TELEPORT_NEAR_PLAYERS) {
			int r = ClashPlugin.TELEPORT_SCAN_RADIUS;
			// The radius is a half-size of a box around the player, and any other player inside
			// that box blocks the teleport.
			for (Entity e : player.getNearbyEntities(r, r, r)) {
				if (e instanceof Player) {
					event.setCancelled(true);
					player.sendMessage(ChatColor.DARK_RED + "Can't teleport while near other players!");
					return;
				}
			}
		}
	}

	/**
	 * Runs after the normal-priority handler and has no active-world check, so a forced teleport
	 * is un-cancelled in every world, whatever earlier handlers decided.
	 */
	@EventHandler(priority = EventPriority.HIGHEST)
	public void onPlayerTeleportFinally(PlayerTeleportEvent event) {
		Player player = event.getPlayer();
		PlayerData data = this.pvpManager.getData(player.getName());
		if (data.getForceTeleport()) {
			event.setCancelled(false);
			this.plugin.getLogger().info(player.getName() + " forced teleportation");
		}
	}

	@EventHandler
	public void onPlayerDeath(PlayerDeathEvent event) {
		// Resets the dead player's combat timer to zero.
		this.pvpManager.getData(event.getEntity().getName()).setCombatTime(0);
	}

	@EventHandler
	public void onPlayerMove(PlayerMoveEvent event) {
		if (!this.plugin.getActiveWorlds().contains(event.getPlayer().getWorld().getName())) {
			return;
		}
		Player player = event.getPlayer();
		PlayerData data = this.pvpManager.getData(player.getName());
		// A player with no data yet is registered here, and their protection is worked out on
		// their next move.
		if (data == null) {
			this.pvpManager.registerPlayer(player.getName());
			return;
		}

		// if we are due to be PVPing, do nothing
		if (data.isPvping()) {
			return;
		}

		// check for a griefprevention claim at the player's location
		if (ClashPlugin.SHOULD_PROTECT_GP_CLAIMS) {
			GriefPrevention griefPrevention = this.plugin.getGriefPrevention();
			if (griefPrevention != null) {
				Claim claim = griefPrevention.dataStore.getClaimAt(event.getTo(), true, null);
				if (claim != null) {
					// A null result from allowBuild means the player may build in the claim, so
					// builders and the claim owner are protected there.
					if ((claim.allowBuild(player) == null) || (claim.getOwnerName().equals(player.getName()))) {
						data.setShouldBeProtected(true);
						return;
					}
				}
			}
		}

		// check for a worldguard region at the player's location
		if (ClashPlugin.SHOULD_PROTECT_WG_REGIONS) {
			WorldGuardPlugin worldGuard = this.plugin.getWorldGuard();
			if (worldGuard != null) {
				// Protection is granted if the regions at the destination deny PVP, or failing
				// that, if the player is a member of any of them.
				if (!worldGuard.getRegionManager(player.getWorld()).getApplicableRegions(event.getTo()).allows(DefaultFlag.PVP)) {
					data.setShouldBeProtected(true);
					return;
				}
				for (ProtectedRegion region : worldGuard.getRegionManager(player.getWorld()).getApplicableRegions(event.getTo())) {
					if (region.isMember(player.getName())) {
						data.setShouldBeProtected(true);
						return;
					}
				}
			}
		}

		// otherwise set the player un-protected
		data.setShouldBeProtected(false);

	}

}
