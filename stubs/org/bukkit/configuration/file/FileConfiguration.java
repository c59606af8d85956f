// Stand-in for Paper's FileConfiguration: the top-level values of one YAML file.
package org.bukkit.configuration.file;

import java.util.List;
import java.util.Map;

public abstract class FileConfiguration {

    private final Map<String, Object> values;

    protected FileConfiguration(Map<String, Object> values) {
        this.values = values;
    }

    /**
     * Paths are top-level keys only, whereas Paper reads dotted paths into nested sections.
     */
    public int getInt(String path, int def) {
        return values.get(path) instanceof Number number ? number.intValue() : def;
    }

    public boolean getBoolean(String path, boolean def) {
        return values.get(path) instanceof Boolean value ? value : def;
    }

    public String getString(String path, String def) {
        Object value = values.get(path);
        return value != null ? value.toString() : def;
    }

    public List<String> getStringList(String path) {
        return values.get(path) instanceof List<?> items ? items.stream().map(String::valueOf).toList() : List.of();
    }
}
