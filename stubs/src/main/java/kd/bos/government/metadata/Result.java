package kd.bos.government.metadata;

import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the platform's metadata query row: the column values by name (any case).
 */
public class Result {

    private final Map<String, Object> values = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    void put(String column, Object value) {
        values.put(column, value);
    }

    public String getString(String column) {
        Object value = values.get(column);
        return value == null ? null : value.toString();
    }
}
