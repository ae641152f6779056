package com.velnenor.matching.value;

import com.velnenor.matching.regex.MatchResult;

/**
 * Result value source that returns a constant
 * integer value.
 */
public class ConstantValue implements ResultScorer {
    /**
     * The value is fixed at construction and the match result is ignored.
     */
    private final int mValue;

    public ConstantValue(int priority) {
        mValue = priority;
    }

    @Override
    public int evaluate(MatchResult context) {
        return mValue;
    }
}
