package com.velnenor.matching.value;

import com.velnenor.matching.regex.MatchResult;

/**
 * Interface for evaluating a value from a match result.
 */
public interface ResultScorer {

    /**
     * Returns a result value based on a match result.
     */
    int evaluate(MatchResult context);
}
