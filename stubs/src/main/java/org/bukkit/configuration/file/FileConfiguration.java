// Stand-in for Paper's API.
package org.bukkit.configuration.file;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Top-level keys only. */
public abstract class FileConfiguration {

    protected final Map<String, Object> map = new HashMap<>();

    public int getInt(String path, int def) {
        return map.get(path) instanceof Number number ? number.intValue() : def;
    }

    /**
     * Non-string values give def here; Bukkit's getString returns their toString().
     */
    public String getString(String path, String def) {
        return map.get(path) instanceof String text ? text : def;
    }

    public boolean getBoolean(String path, boolean def) {
        return map.get(path) instanceof Boolean flag ? flag : def;
    }

    public List<String> getStringList(String path) {
        return map.get(path) instanceof List<?> list
                ? list.stream().map(String::valueOf).toList()
                : List.of();
    }
}
