package org.bukkit.event;

/**
 * Stand-in for a server event. The cancelled flag is kept here for the events that take it.
 */
public abstract class Event {

    private boolean cancelled;

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancel) {
        this.cancelled = cancel;
    }
}
