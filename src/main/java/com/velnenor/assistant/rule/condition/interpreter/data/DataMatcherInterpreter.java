package com.velnenor.assistant.rule.condition.interpreter.data;

import com.velnenor.core.rules.condition.Condition2;
import com.velnenor.core.rules.condition.ConditionInfo;

import java.util.Map;

/**
 * Matches "DataMatcher" condition items, whose two values are a key and a value: the item holds
 * when the current data has exactly that value under the key.
 */
public class DataMatcherInterpreter extends Condition2 {
    private final Map<String, String> mData;

    private DataMatcherInterpreter(Map<String, String> data) {
        mData = data;
    }

    /**
     * Interprets items against the given key-value data.
     */
    public static DataMatcherInterpreter of(Map<String, String> data) {
        return new DataMatcherInterpreter(data);
    }

    @Override
    public boolean matches(ConditionInfo info) {
        return info.getValues()[1].equals(mData.get(info.getValues()[0]));
    }

    @Override
    public boolean isSupported(ConditionInfo info) {
        return "DataMatcher".equals(info.getType()) && info.getValues().length == 2;
    }
}
