package com.velnenor.hostapp.xea20.readout.notification;

/**
 * Provides functions to trim Notification string.
 */
public class NotificationStringUtil {
    
    /**
     * Returned unchanged for null or blank input by every trim method, which only run their
     * replacements on non-blank text.
     */
    public static final String EMPTY_STRING = "";
    
    public static final String SPACE_STRING = " ";
    /**
     * Regularexpression string for URL String.
     */
    private static final String PATTERN_URL_STRING =
            "(?:\\s[.,]?|^|\\s?\\b)"
                    + "((?:[A-Za-z][-_.!~*'()a-zA-Z0-9;/?:@&=+$,%#]*(?:://)"
                    + "(?:(?:[A-Za-z0-9](?:[A-Za-z0-9\\-.]{0,61}[A-Za-z0-9]|)\\.)+[A-Za-z]+)"
                    + "(?:/[-_.!~*'()a-zA-Z0-9;/?:@&=+$,%#]*|)))(?:[\\.\\,]?\\s??|$|\\b)";

    /**
     * Regular expression string for URL.
     */
    private static final String PATTERN_URL_STRING_IN_TWEET =
            "(?:\\s[\\.\\,]?|^|\\s?\\b)"
                    + "((?:(?:[A-Za-z][-_.!~*'()a-zA-Z0-9;/?:@&=+$,%#]*(?:://)|)"
                    + "(?:(?:[A-Za-z0-9](?:[A-Za-z0-9\\-.]{0,61}[A-Za-z0-9]|)\\.)+[A-Za-z]+)"
                    + "(?:/[-_.!~*'()a-zA-Z0-9;/?:@&=+$,%#]*|)))(?:[\\.\\,]?\\s??|$|\\b)";

    /**
     * Regular expression string for Mail Address.
     */
    private static final String PATTERN_MAIL_ADDRESS_STRING =
            "(?:\\s[\\.\\,]?|^|\\s?\\b)"
                    + "((?:[A-Za-z][-_.!~*'()a-zA-Z0-9;/?:@&=+$,%#]*(?:@)"
                    + "(?:(?:[A-Za-z0-9](?:[A-Za-z0-9\\-.]{0,61}[A-Za-z0-9]|)\\.)+[A-Za-z]+)"
                    + "(?:/[-_.!~*'()a-zA-Z0-9;/?:@&=+$,%#]*|)))(?:[\\.\\,]?\\s??|$|\\b)";
    /**
     * Regular expression string for twitter ID.
     */
    private static final String PATTERN_TWITTER_ID =
            "(?:\\s[.,]?|^|\\s?\\b)(@[a-zA-Z0-9_]{1,15})(?:[\\.\\,]?\\s??|$|\\b)";
    
    /**
     * Replacement Target Symbolic Character.
     * ex)  LESS-THAN SIGN, GREATER-THAN SIGN, FULLWIDTH LESS-THAN SIGN, FULLWIDTH GREATER-THAN SIGN,
     *      WHITE SQUARE, BLACK SQUARE, WHITE DIAMOND, BLACK DIAMOND, HORIZONTAL BAR, FULLWIDTH TILDE,
     *      THEREFORE, parentheses, square brackets, curly brackets
     *      <,>,＜,＞,□,■,◇,◆,―,～,∴,(,),[,],{,}
     */
    private static final String PATTERN_SYMBOLIC_CHARACTER =
            "(<|>|＜|＞|□|■|◇|◆|―|～|∴|\\(|\\)|\\[|\\]|\\{|\\})";
    
    
    /**
     * Replacement Target Continuous Character.
     * ex)  wwww (shortened to www), +++, any non-space character repeated six times or more
     */
    private static final String[][] PATTERN_CONTINUOUS_CHARACTER = {
            {"([Ww\uff37\uff57]){4,}", "www"},
            {"(\\+){3,}", ""},
            {"((\\S)\\2{5,})", ""}
    };
    
    /**
     * Regular expression for multiple half-width space or full-width space.
     */
    private static final String PATTERN_DOUBLE_SPACE =
            "([ 　]){2,}";
    
    /**
     * Null, empty and whitespace-only strings all count as empty, because the length is taken
     * after trim().
     */
    public static boolean isEmpty(String str) {
        return str == null || str.trim().length() <= 0;
    }

    public static boolean isNotEmpty(String str) {
        return isEmpty(str) == false;
    }
    /**
     * Trim Continuous Character.
     * 
     * @param str
     *            Content String
     * @return Formatted String
     */
    public static String trimContinuousCharacter(String str) {
        // The order of the patterns matters. "wwwwww" first becomes "www" through the first rule,
        // so the six-repeat rule never removes it.
        if (isEmpty(str) == false) {
            for (String[] pattern : PATTERN_CONTINUOUS_CHARACTER) {
                str = str.replaceAll(pattern[0], pattern[1]);
            }
            // Removing runs can leave neighbouring spaces behind, so spaces are collapsed again
            // and the ends trimmed.
            str = trimDoubleSpace(str);
        }
        return str;
    }
    
    /**
     * Trim double-byte space and single-byte space continuation.
     * @param str
     *            Content String
     * @return Formatted String
     */
    public static String trimDoubleSpace(String str) {
        if (isEmpty(str) == false) {
            str = str.replaceAll(PATTERN_DOUBLE_SPACE, " ");
            str = str.trim();
        }
        return str;
    }
    /**
     * Trim mail address.
     * 
     * @param str
     *            Content String
     * @return Formatted String
     */
    public static String trimMailAddress(String str) {
        if (isEmpty(str) == false) {
            // The pattern also consumes a leading space and a trailing "." or ",", so the words
            // around a removed address can end up joined. The space collapse below tidies whatever
            // gaps are left.
            str = str.replaceAll(PATTERN_MAIL_ADDRESS_STRING, "");
            str = trimDoubleSpace(str);
        }
        return str;
    }
    
    /**
     * Trim symbolic character.
     * 
     * @param str
     *            Content String
     * @param replStr
     *            Replacement String for detected character
     * @return Formatted String
     */
    public static String trimSymbolicCharacter(String str, String replStr) {
        if (isEmpty(str) == false) {
            // Each symbol is replaced on its own, so "(a)" with replStr " " becomes " a ", which
            // the trim then turns into "a".
            str = str.replaceAll(PATTERN_SYMBOLIC_CHARACTER, replStr);
            str = trimDoubleSpace(str);
        }
        return str;
    }
    
    /**
     * Trim Twitter ID.
     *
     * @param str
     *            Target String
     * @return Formatted String
     */
    public static String trimTwitterId(String str) {
        if (isEmpty(str) == false) {
            // An ID is "@" followed by 1 to 15 letters, digits or underscores. A longer handle can
            // still lose its first 15 characters at the word boundary.
            str = str.replaceAll(PATTERN_TWITTER_ID, "");
            str = trimDoubleSpace(str);
        }
        return str;
    }
    
    /**
     * Trim URL.
     * 
     * @param str
     *            Content String
     * @param twitterUrl
     *            URL type (true:scheme is optional, false:scheme is required)
     * @return Formatted String
     */
    public static String trimURL(String str, boolean twitterUrl) {
        if (isEmpty(str) == false) {
            if (twitterUrl) {
                // With the scheme optional, bare host names such as "example.com" are also
                // removed, and so are dotted words that only look like hosts.
                str = str.replaceAll(PATTERN_URL_STRING_IN_TWEET, "");
                str = trimDoubleSpace(str);
            } else {
                str = str.replaceAll(PATTERN_URL_STRING, "");
                str = trimDoubleSpace(str);
            }
        }
        return str;
    }
}
