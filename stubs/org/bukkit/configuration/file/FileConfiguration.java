package org.bukkit.configuration.file;

import org.bukkit.configuration.ConfigurationSection;

/**
 * Stand-in for a configuration that lives in a file.
 */
public abstract class FileConfiguration extends ConfigurationSection {
}
