package com.velnenor.core.rules.condition;

import com.google.common.base.Preconditions;

/**
 * One condition item read from the condition file: the id rules refer to, the condition type
 * (such as "Place" or "WeatherForecast") and its values in file order.
 */
public class ConditionInfo {
    private final String mId;
    private final String mType;
    private final String[] mValues;

    public ConditionInfo(String id, String type, String[] values) {
        Preconditions.checkNotNull(id);
        Preconditions.checkNotNull(type);
        Preconditions.checkNotNull(values);
        mId = id;
        mType = type;
        mValues = values;
    }

    public String getId() {
        return mId;
    }

    public String getType() {
        return mType;
    }

    /**
     * Returns the stored array itself, not a copy.
     */
    public String[] getValues() {
        return mValues;
    }
}
