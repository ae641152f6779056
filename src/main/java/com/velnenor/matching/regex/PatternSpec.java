package com.velnenor.matching.regex;

import java.util.Map;

/**
 * A data container for accessing the configuration
 * of a Pattern expression.
 */
public class PatternSpec {
    private final String type;
    private final Map<String, String> mData;

    /**
     * The map is stored as given, not copied, so later changes by the caller show through.
     */
    public PatternSpec(String type, Map<String, String> dataMap) {
        this.type = type;
        mData = dataMap;
    }

    public String getType() {
        return type;
    }

    /**
     * Returns null when the key is absent.
     */
    public String getValue(String key) {
        return mData.get(key);
    }
}
