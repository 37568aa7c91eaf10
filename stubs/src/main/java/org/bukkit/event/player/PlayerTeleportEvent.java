// Stand-in for Bukkit's player teleport event; unlike a move, it is not passed to move handlers.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;

/**
 * Lacks Bukkit's getFrom and getTo.
 */
public class PlayerTeleportEvent extends PlayerEvent implements Cancellable
{
    public enum TeleportCause
    {
        COMMAND, ENDER_PEARL
    }

    private final TeleportCause cause;

    public PlayerTeleportEvent(Player player, TeleportCause cause)
    {
        super(player);
        this.cause = cause;
    }

    public TeleportCause getCause() {
        return cause;
    }
}
