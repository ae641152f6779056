/*
 * Typed, keyed bundle of string properties; the constructor requires non-null arguments and copies
 * the map, so later changes to the caller's map do not reach the action.
 */
package com.velnenor.search.property;

import com.google.common.base.Preconditions;

import java.util.HashMap;
import java.util.Map;

public class Action {
    private final String mType;
    private final String key;
    private final Map<String, String> mProperties;

    public Action(String key, String type, Map<String, String> properties) {
        Preconditions.checkNotNull(type);
        Preconditions.checkNotNull(key);
        Preconditions.checkNotNull(properties);

        mType = type;
        this.key = key;
        mProperties = new HashMap<>(properties);
    }

    public String getKey() {
        return key;
    }

    public boolean contains(String name) {
        Preconditions.checkNotNull(name);
        return mProperties.containsKey(name);
    }

    public String get(String name, String defaultValue) {
        Preconditions.checkNotNull(name);
        // A name present with a null value yields null, not defaultValue.
        return contains(name) ? mProperties.get(name) : defaultValue;
    }

    public String getType() {
        return mType;
    }
}
