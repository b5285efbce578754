package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.error.YAMLException;

/**
 * Stand-in for Bukkit's YAML configuration: read and written with SnakeYAML.
 */
public class YamlConfiguration extends FileConfiguration {

    /** Reads a file; a missing or broken file gives an empty configuration. */
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        if (!file.exists()) {
            return config;
        }
        try (Reader reader = Files.newBufferedReader(file.toPath())) {
            // YAML whose top level is not a map gives an empty configuration without a log here.
            // Bukkit logs that file as invalid.
            if (new Yaml().load(reader) instanceof Map<?, ?> map) {
                config.read(map);
            }
        } catch (IOException | YAMLException e) {
            Logger.getLogger("Minecraft").log(Level.SEVERE, "Cannot load " + file, e);
        }
        return config;
    }

    public void save(File file) throws IOException {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        options.setIndent(2);
        file.getAbsoluteFile().getParentFile().mkdirs();
        Files.writeString(file.toPath(), new Yaml(options).dump(toMap()));
    }
}
