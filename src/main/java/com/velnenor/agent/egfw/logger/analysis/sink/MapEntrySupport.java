package com.velnenor.agent.egfw.logger.analysis.sink;

import java.util.Map;
import java.util.Objects;

/**
 * A MapEntry's support class.
 */
public abstract class MapEntrySupport {
    /**
     * Put map element if value parameter is not null.
     *
     * @param map   A map that will be put.
     * @param key   A map entry key string.
     * @param value A map entry value.
     */
    public void putIfNotNull(Map<String, Object> map, String key, Object value) {
        // A null value is dropped before the map or key is checked, so a null map or key only
        // throws when the value is present.
        if (value == null) {
            return;
        }
        // Once a value is present, a null map or null key throws NullPointerException instead of
        // being stored.
        Objects.requireNonNull(map).put(Objects.requireNonNull(key), value);
    }
}
