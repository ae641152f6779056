package com.velnenor.matching.value;

import java.util.Map;

/**
 * A data container for accessing the configuration
 * of a Result expression.
 */
public class ResultExpression {
    private final String type;
    private final Map<String, String> mData;

    /**
     * The map is stored as given, not copied, so later changes by the caller show through.
     */
    public ResultExpression(String type, Map<String, String> dataMap) {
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
