package com.velnenor.agent.egfw.engine.util;

import com.velnenor.agent.egfw.util.Strings;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Placeholders {

    private static final Map<Set<String>, Pattern> patternCache
            = Collections.synchronizedMap(new HashMap<Set<String>, Pattern>());

    /**
     * Replaces placeholders in a document with specified values. Placeholders
     * are delimited using braces:
     * <pre>
     * An em dash looks like this: '{emdash}'.
     * </pre>
     *
     * @param document The document.
     * @param replacements A <code>Map</code> of key and value.
     * @return The processed document, with placeholders replaced with the
     *         supplied values.
     */
    public static String replacePlaceholders(String document,
            Map<String, String> replacements) {
        if (document == null) {
            return "";
        }
        if (replacements == null) {
            return document;
        }
        if (replacements.isEmpty()) {
            return document;
        }
        // The cache key is the live key set of the caller's map; changing that map after the call
        // alters the key, so lookups may miss and recompile.
        Pattern pattern = patternCache.get(replacements.keySet());
        if (pattern == null) {
            Set<String> keys = replacements.keySet();
            // Keys are matched literally.
            String[] quotedKeys = new String[keys.size()];
            int index = 0;
            for (String key : keys) {
                quotedKeys[index++] = Pattern.quote(key);
            }
            // Only the given keys match; e.g. with keys {a}, "{a} {b}" replaces {a} and leaves {b}
            // as written.
            pattern = Pattern.compile("\\{("
                    + Strings.join(quotedKeys, "|") + ")\\}");
            patternCache.put(replacements.keySet(), pattern);
        }
        final Matcher matcher = pattern.matcher(document);

        final StringBuffer replDocument = new StringBuffer();
        while (matcher.find()) {
            // quoteReplacement keeps '$' and '\' in values literal instead of treating them as
            // group references.
            matcher.appendReplacement(replDocument,
                    Matcher.quoteReplacement(replacements.get(matcher.group(1))));
        }
        matcher.appendTail(replDocument);
        return replDocument.toString();
    }

    /**
     * Builds a new set of all keys used as placeholders in the supplied
     * document.
     *
     * @param document The document
     * @return A {@code Set} of keys.
     */
    public static Set<String> extractPlaceholderKeys(String document) {
        Set<String> keys;

        if (document == null) {
            return Collections.emptySet();
        }
        // Braces are excluded inside a key, so "{{x}}" yields the key "x"; empty "{}" is not
        // matched.
        final Matcher matcher = Pattern.compile("\\{([^{}]+?)\\}").matcher(document);
        keys = new HashSet<String>();
        while (matcher.find()) {
            String m = matcher.group();
            keys.add(m.replaceAll("([{}])", ""));
        }
        return keys;
    }
}
