/*
 * PatternMatcher that rejects every text, returning one shared unmatched MatchResult instance.
 */
package com.velnenor.matching.regex;

public class NoMatchMatcher implements PatternMatcher {
    private final MatchResult noMatchResult = new MatchResult(false);

    @Override
    public MatchResult match(String text) {
        return noMatchResult;
    }
}
