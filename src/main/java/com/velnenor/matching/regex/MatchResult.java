package com.velnenor.matching.regex;

/**
 * Describes the result of matching a Pattern against a given
 * text string.
 */
public class MatchResult {
    /**
     * Set only by the constructor, so a result never changes once built.
     */
    private boolean matched;

    public MatchResult(boolean matched) {
        this.matched = matched;
    }

    public boolean isMatched() {
        return matched;
    }
}
