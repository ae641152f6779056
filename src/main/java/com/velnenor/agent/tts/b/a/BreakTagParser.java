package com.velnenor.agent.tts.b.a;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Utility class to parse {@code <break>} tags in SSML text.
 */
public final class BreakTagParser {
    /**
     * Matches only this exact spelling, with double quotes and no extra spaces. The digit group
     * may be empty.
     */
    private static final Pattern BREAK_PATTERN = Pattern.compile("<break time=\"([0-9]*)\"/>");

    /**
     * Searches a {@code <break>} tag in {@code editedText} and Parse the enclosing parameter as {@code int}.
     * If search or parsing is failed, returns 0.
     *
     * @param editedText Input text.
     * @return Value of the enclosing parameter.
     */
    public static int parseBreakTime(String editedText) {
        Matcher matcher = BREAK_PATTERN.matcher(editedText);

        // Only the first matching tag is used; later tags are ignored.
        if (matcher.find()) {
            String val = matcher.group(1);
            try {
                // An empty group or digits beyond the int range throw NumberFormatException, which
                // yields 0.
                final int integer = Integer.parseInt(val);
                // Time parameter must be a non-negative integer.
                return integer < 0 ? 0 : integer;
            } catch (NumberFormatException e) {
                // Failed to parse the parameter. Just ignore it.
                return 0;
            }
        } else {
            // Failed to find the command. Just ignore it.
            return 0;
        }
    }
}
