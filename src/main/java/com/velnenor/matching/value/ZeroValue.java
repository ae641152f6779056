package com.velnenor.matching.value;

import com.velnenor.matching.regex.MatchResult;

/**
 * Result value source that always
 * returns zero.
 */
public class ZeroValue implements ResultScorer {

    /**
     * The match result is ignored and may be null.
     */
    @Override
    public int evaluate(MatchResult text) {
        return 0;
    }
}
