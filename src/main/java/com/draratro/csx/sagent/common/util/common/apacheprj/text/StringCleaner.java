package com.draratro.csx.sagent.common.util.common.apacheprj.text;

import java.util.Locale;

/**
 * Cleans an input String
 *
 */
final class StringCleaner {

    /**
     * Cleans the input string.
     * @param str The input string to clean.
     * @return the cleaned string, upper-case and with no non-alphabetic characters.
     */
    static String clean(String str) {
        // Null and empty input come back unchanged, so null stays null.
        if (str == null || str.length() == 0) {
            return str;
        }
        int len = str.length();
        char[] chars = new char[len];
        int count = 0;
        for (int i = 0; i < len; i++) {
            if (Character.isLetter(str.charAt(i))) {
                chars[count++] = str.charAt(i);
            }
        }
        // If every character is a letter, the original is upper-cased directly. For example,
        // "a-b1c" becomes "ABC".
        if (count == len) {
            // Locale.ENGLISH keeps results the same whatever the default locale is.
            return str.toUpperCase(Locale.ENGLISH);
        }
        return new String(chars, 0, count).toUpperCase(Locale.ENGLISH);
    }
}
