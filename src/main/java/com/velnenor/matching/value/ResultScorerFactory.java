package com.velnenor.matching.value;

import java.util.HashMap;
import java.util.Map;

/**
 * Compiles a result value expression into a
 * result value source.
 */
public class ResultScorerFactory {
    /**
     * Keyed by the parsed integer, so "07" and "7" share one ConstantValue.
     */
    private final Map<Integer, ConstantValue> constantCache = new HashMap<>();
    private final ZeroValue zeroValue = new ZeroValue();

    private ConstantValue getOrCreateConstant(ResultExpression expression) {
        // A missing or non-integer "value" throws NumberFormatException, and nothing is cached.
        Integer key = Integer.valueOf(expression.getValue("value"));
        if (!constantCache.containsKey(key)) {
            constantCache.put(key, new ConstantValue(key));
        }
        return constantCache.get(key);
    }

    /**
     * Compiles the specified result value expression.
     */
    public ResultScorer getValueSource(ResultExpression expression) {
        // The type must not be null; switching on a null string throws NullPointerException.
        String type = expression.getType();
        switch (type) {
            case "Const":
                return getOrCreateConstant(expression);
            default:
                // Unknown types all share one ZeroValue, so they score 0 rather than fail.
                return zeroValue;
        }
    }

    /**
     * Only constant values are cached.
     */
    public void clearCache() {
        constantCache.clear();
    }
}
