package org.bukkit.event;

/**
 * Stand-in for the order in which handlers see an event, first to last.
 */
public enum EventPriority {
    LOWEST,
    LOW,
    NORMAL,
    HIGH,
    HIGHEST,
    MONITOR
}
