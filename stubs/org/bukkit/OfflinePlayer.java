package org.bukkit;

import java.util.UUID;

import org.bukkit.entity.Player;

/**
 * Stand-in for a player known to the server, online or not.
 */
public interface OfflinePlayer {

    UUID getUniqueId();

    String getName();

    boolean isOnline();

    Player getPlayer();
}
