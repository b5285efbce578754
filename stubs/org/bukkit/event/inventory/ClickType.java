package org.bukkit.event.inventory;

/**
 * Stand-in for the kinds of click in a screen.
 */
public enum ClickType {
    /**
     * Fewer kinds than Bukkit's, which also has NUMBER_KEY, DROP and others.
     */
    LEFT,
    RIGHT,
    SHIFT_LEFT,
    SHIFT_RIGHT,
    MIDDLE,
    DOUBLE_CLICK
}
