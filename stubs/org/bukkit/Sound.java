package org.bukkit;

/**
 * Stand-in for Bukkit's sounds: the ones that the plugin's configuration names.
 */
public enum Sound {
    BLOCK_CHEST_OPEN,
    ENTITY_PLAYER_LEVELUP,
    ENTITY_EXPERIENCE_ORB_PICKUP,
    ENTITY_VILLAGER_NO,
    UI_BUTTON_CLICK
}
