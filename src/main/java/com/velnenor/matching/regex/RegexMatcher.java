package com.velnenor.matching.regex;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Compiled representation of a regexp pattern.
 *
 * Can reuse the Reglar Expression pattern
 * multiple times without recompilation of the
 * underlying Regex instance.
 */
public class RegexMatcher implements PatternMatcher {
    /**
     * The pattern is compiled once and reused for every call to match.
     */
    private final Pattern pattern;
    private String lastInput;
    private MatchResult lastResult;

    public RegexMatcher(Pattern pattern) {
        this.pattern = pattern;
    }


    @Override
    public MatchResult match(String text) {

        // Repeating the previous input returns the cached result without searching again. The text
        // must not be null.
        if (text.equals(lastInput)) {
            return lastResult;
        }

        lastInput = text;
        Matcher matcher = pattern.matcher(text);
        // Uses find, so a match anywhere in the text counts; for example "b" matches "abc".
        boolean result = matcher.find();
        lastResult = new MatchResult(result);
        return lastResult;
    }
}
