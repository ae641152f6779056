/*
 * Holds the partial-results timeouts for each supported locale, stored as JSON in preferences by
 * GoogleRecognizer and rebuilt from there. The constructor fills nine locales from three shared
 * ComplexityTimeouts tables, and lookups for unknown locales fall back to the default table.
 */
package com.draratro.csx.sagent.speech_recognizer_ex.timing;

import com.google.common.base.Preconditions;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class LocaleTimeouts {
    private Map<Locale, ComplexityTimeouts> timeoutsByLocale = new HashMap<Locale, ComplexityTimeouts>();

    /**
     * In constructor order complex, normal, simple; the Japanese table uses 3000 ms for NORMAL,
     * longer than its 2000 ms for COMPLEX.
     */
    private static final ComplexityTimeouts defaultTimeouts = new ComplexityTimeouts(2000, 1000, 500);

    private static final ComplexityTimeouts frenchTimeouts = new ComplexityTimeouts(2000, 1200, 500);

    private static final ComplexityTimeouts japaneseTimeouts = new ComplexityTimeouts(2000, 3000, 500);

    public LocaleTimeouts() {
        timeoutsByLocale.put(new Locale("de", "DE"), defaultTimeouts);
        timeoutsByLocale.put(new Locale("en", "GB"), defaultTimeouts);
        timeoutsByLocale.put(new Locale("en", "US"), defaultTimeouts);
        timeoutsByLocale.put(new Locale("es", "ES"), defaultTimeouts);
        timeoutsByLocale.put(new Locale("fr", "FR"), frenchTimeouts);
        timeoutsByLocale.put(new Locale("it", "IT"), defaultTimeouts);
        timeoutsByLocale.put(new Locale("ru", "RU"), defaultTimeouts);
        timeoutsByLocale.put(new Locale("ja", "JP"), japaneseTimeouts);
        timeoutsByLocale.put(new Locale("zh", "TW"), defaultTimeouts);
    }

    /**
     * Null arguments throw NullPointerException; a locale not already in the table is silently
     * ignored rather than added.
     */
    public void setTimeouts(Locale locale, ComplexityTimeouts timeouts) {
        Preconditions.checkNotNull(locale);
        Preconditions.checkNotNull(timeouts);
        if (!timeoutsByLocale.containsKey(locale)) {
            return;
        }
        timeoutsByLocale.put(locale, timeouts);
    }

    public ComplexityTimeouts getTimeouts(Locale locale) {
        Preconditions.checkNotNull(locale);
        ComplexityTimeouts result = timeoutsByLocale.get(locale);
        // An unknown locale gets the default table without being added to the map.
        return result == null ? defaultTimeouts : result;
    }
}
