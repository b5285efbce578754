package com.quavanex.shop.listeners;

import com.quavanex.shop.SimpleShop;

import org.bukkit.event.Listener;

/**
 * Listener for player events. The quit clean-up is done in ChatInputListener.
 */
public class PlayerListener implements Listener {

    private final SimpleShop plugin;

    /**
     * Keeps the plugin instance given at construction; this class never registers itself.
     */
    public PlayerListener(SimpleShop plugin) {
        this.plugin = plugin;
    }
}
