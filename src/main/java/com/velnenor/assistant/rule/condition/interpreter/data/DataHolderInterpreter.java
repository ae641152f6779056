package com.velnenor.assistant.rule.condition.interpreter.data;

import com.velnenor.core.rules.condition.Condition2;
import com.velnenor.core.rules.condition.ConditionInfo;

import java.util.Map;

/**
 * Matches "DataHolder" condition items, whose one value is a key: the item holds when the current
 * data has a non-empty value under that key.
 */
public class DataHolderInterpreter extends Condition2 {
    private final Map<String, String> mData;

    private DataHolderInterpreter(Map<String, String> data) {
        mData = data;
    }

    /**
     * Interprets items against the given key-value data.
     */
    public static DataHolderInterpreter of(Map<String, String> data) {
        return new DataHolderInterpreter(data);
    }

    @Override
    public boolean matches(ConditionInfo info) {
        String value = mData.get(info.getValues()[0]);
        return value != null && !value.isEmpty();
    }

    @Override
    public boolean isSupported(ConditionInfo info) {
        return "DataHolder".equals(info.getType()) && info.getValues().length == 1;
    }
}
