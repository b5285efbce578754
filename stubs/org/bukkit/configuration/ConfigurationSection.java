package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * Stand-in for a section of a configuration: keys in the order they were read or set, paths with
 * '.' between nested sections, numbers read back as any number type.
 */
public class ConfigurationSection {

    private final Map<String, Object> values = new LinkedHashMap<>();

    /** The keys of this section itself (deep listing is not kept by the stand-in). */
    public Set<String> getKeys(boolean deep) {
        return new LinkedHashSet<>(values.keySet());
    }

    /**
     * An empty path looks up the key "" in this stub, while Bukkit returns the section itself for
     * an empty path.
     */
    public Object get(String path) {
        int dot = path.indexOf('.');
        if (dot < 0) {
            return values.get(path);
        }
        ConfigurationSection child = getConfigurationSection(path.substring(0, dot));
        return child == null ? null : child.get(path.substring(dot + 1));
    }

    public void set(String path, Object value) {
        int dot = path.indexOf('.');
        if (dot >= 0) {
            ConfigurationSection child = getConfigurationSection(path.substring(0, dot));
            if (child == null) {
                child = createSection(path.substring(0, dot));
            }
            child.set(path.substring(dot + 1), value);
        } else if (value == null) {
            values.remove(path);
        } else {
            values.put(path, value);
        }
    }

    public ConfigurationSection createSection(String path) {
        ConfigurationSection section = new ConfigurationSection();
        set(path, section);
        return section;
    }

    public ConfigurationSection getConfigurationSection(String path) {
        return get(path) instanceof ConfigurationSection section ? section : null;
    }

    public boolean contains(String path) {
        return get(path) != null;
    }

    public String getString(String path) {
        return getString(path, null);
    }

    public String getString(String path, String def) {
        Object value = get(path);
        return value instanceof String || value instanceof Number || value instanceof Boolean
                ? String.valueOf(value) : def;
    }

    public int getInt(String path) {
        return getInt(path, 0);
    }

    public int getInt(String path, int def) {
        return get(path) instanceof Number number ? number.intValue() : def;
    }

    public long getLong(String path, long def) {
        return get(path) instanceof Number number ? number.longValue() : def;
    }

    public double getDouble(String path, double def) {
        return get(path) instanceof Number number ? number.doubleValue() : def;
    }

    public boolean getBoolean(String path, boolean def) {
        return get(path) instanceof Boolean bool ? bool : def;
    }

    public List<String> getStringList(String path) {
        List<String> list = new ArrayList<>();
        if (get(path) instanceof List<?> values) {
            // This stub turns every non-null element into text, maps and lists included. Bukkit's
            // getStringList keeps only strings and primitive wrappers.
            values.stream().filter(Objects::nonNull).map(String::valueOf).forEach(list::add);
        }
        return list;
    }

    /** Host side: reads nested maps (as YAML gives them) into this section; keys become strings. */
    protected void read(Map<?, ?> map) {
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            if (entry.getValue() instanceof Map<?, ?> child) {
                createSection(String.valueOf(entry.getKey())).read(child);
            } else {
                values.put(String.valueOf(entry.getKey()), entry.getValue());
            }
        }
    }

    /** Host side: this section as nested maps, for writing YAML. */
    protected Map<String, Object> toMap() {
        Map<String, Object> map = new LinkedHashMap<>();
        values.forEach((key, value) ->
                map.put(key, value instanceof ConfigurationSection section ? section.toMap() : value));
        return map;
    }
}
