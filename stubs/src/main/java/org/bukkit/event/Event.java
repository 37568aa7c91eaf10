// Stand-in for a Bukkit event; the cancelled flag counts only for events that are Cancellable.
package org.bukkit.event;

public abstract class Event
{
    private boolean cancelled;

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancel) {
        cancelled = cancel;
    }
}
