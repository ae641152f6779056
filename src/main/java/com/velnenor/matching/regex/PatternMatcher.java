package com.velnenor.matching.regex;

/**
 * Interface for checking if a given text string matches a certain criteria.
 */
public interface PatternMatcher {
    /**
     * Checks the specified text string and returns whether
     * the criteria matches or not.
     */
    MatchResult match (String text);
}
