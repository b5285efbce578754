package org.bukkit.event.player;

import org.bukkit.entity.Player;

/**
 * Stand-in for a line that a player types in chat.
 */
public class AsyncPlayerChatEvent extends PlayerEvent {

    private final String message;

    public AsyncPlayerChatEvent(Player player, String message) {
        super(player);
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
