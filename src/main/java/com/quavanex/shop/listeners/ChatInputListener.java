package com.quavanex.shop.listeners;

import com.quavanex.shop.SimpleShop;
import com.quavanex.shop.gui.GUIManager;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * Listens for chat input from players who are awaiting text input.
 * Passes the typed text to the player's pending input handler.
 */
public class ChatInputListener implements Listener {

    private final SimpleShop plugin;

    public ChatInputListener(SimpleShop plugin) {
        this.plugin = plugin;
    }

    /**
     * LOWEST priority runs this handler before other chat listeners, so the message is cancelled
     * before they see it.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    public void onPlayerChat(AsyncPlayerChatEvent event) {
        Player player = event.getPlayer();

        // Check if this player is awaiting input
        if (!plugin.getGUIManager().isAwaitingChatInput(player)) {
            return;
        }

        // Cancel the chat event
        event.setCancelled(true);

        String input = event.getMessage();

        // Check for cancel command
        if (input.equalsIgnoreCase("cancel")) {
            plugin.getGUIManager().removeChatInputHandler(player);
            // Chat events can fire off the main thread, so the message and the menu are scheduled
            // on the main thread.
            plugin.getServer().getScheduler().runTask(plugin, () -> {
                plugin.getMessageUtil().sendInputCancelled(player);
                plugin.getGUIManager().openMainShop(player);
            });
            return;
        }

        // Get and remove the handler
        GUIManager.ChatInputHandler handler = plugin.getGUIManager().getChatInputHandler(player);
        // The handler is removed before it runs, so a second chat line is not routed to the same
        // handler.
        plugin.getGUIManager().removeChatInputHandler(player);

        if (handler != null) {
            // Run on main thread
            plugin.getServer().getScheduler().runTask(plugin, () -> {
                // The input is handed over exactly as typed; any trimming or parsing is up to the
                // handler.
                handler.handle(player, input);
            });
        }
    }

    /**
     * Clears pending input, session and admin mode on quit, so no state is left behind for that
     * player.
     */
    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();

        // Clean up any pending chat input
        plugin.getGUIManager().removeChatInputHandler(player);

        // Clean up session and admin mode
        plugin.getGUIManager().removeSession(player);
        plugin.getGUIManager().disableAdminMode(player);
    }
}
