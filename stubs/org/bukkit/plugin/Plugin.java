package org.bukkit.plugin;

/**
 * Stand-in for a plugin as the server knows it: by name.
 */
public interface Plugin {

    String getName();
}
