package org.bukkit.plugin;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

/**
 * Stand-in for a plugin's plugin.yml: name, main class, version, authors, commands and the
 * permissions' defaults. Read as plain YAML, since permission names hold dots.
 */
public class PluginDescriptionFile {

    private final Map<String, Object> yaml;

    public PluginDescriptionFile(InputStream stream) {
        this.yaml = new Yaml().load(stream);
    }

    public String getName() {
        return String.valueOf(yaml.get("name"));
    }

    public String getMain() {
        return String.valueOf(yaml.get("main"));
    }

    public String getVersion() {
        return String.valueOf(yaml.get("version"));
    }

    public List<String> getAuthors() {
        List<String> authors = new ArrayList<>();
        if (yaml.get("author") != null) {
            authors.add(String.valueOf(yaml.get("author")));
        }
        if (yaml.get("authors") instanceof List<?> list) {
            list.forEach(author -> authors.add(String.valueOf(author)));
        }
        return authors;
    }

    /** Host side: the names of the commands that the plugin declares. */
    public List<String> getCommandNames() {
        return section("commands").keySet().stream().map(String::valueOf).toList();
    }

    /** Host side: a permission's declared default (true, false, op or not op), or null. */
    public String getPermissionDefault(String permission) {
        Object declared = section("permissions").get(permission);
        return declared instanceof Map<?, ?> map && map.get("default") != null
                ? String.valueOf(map.get("default")) : null;
    }

    private Map<?, ?> section(String key) {
        return yaml.get(key) instanceof Map<?, ?> map ? map : new LinkedHashMap<>();
    }
}
