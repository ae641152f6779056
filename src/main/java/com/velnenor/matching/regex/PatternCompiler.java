package com.velnenor.matching.regex;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Compiles a specified pattern into a matcher.
 */
public class PatternCompiler {
    private final Map<String, RegexMatcher> patternCache = new HashMap<>();
    private final NoMatchMatcher noMatchMatcher = new NoMatchMatcher();

    /**
     * Matchers are cached by the raw pattern string, so equal strings share one RegexMatcher and
     * its last-input memo.
     */
    private RegexMatcher getOrCreateMatcher(PatternSpec pattern) {
        String key = pattern.getValue("pattern");
        if (!patternCache.containsKey(key)) {
            // An invalid expression throws here, before anything is cached, so a later call with
            // it throws again.
            Pattern regexp = Pattern.compile(key);
            patternCache.put(key, new RegexMatcher(regexp));
        }
        return patternCache.get(key);
    }

    /**
     * Compiles the specified pattern.
     * Returns a matcher that never matches if the pattern type is not supported.
     */
    public PatternMatcher getMatcher(PatternSpec pattern) {
        // The type must not be null; switching on a null string throws NullPointerException.
        String type = pattern.getType();
        switch (type) {
            case "RegularExpression":
                return getOrCreateMatcher(pattern);
            // Every unsupported type gets the same shared never-matching instance.
            default:
                return noMatchMatcher;
        }
    }

    /**
     * Only regexp are cached.
     */
    public void clearCache() {
        patternCache.clear();
    }
}
