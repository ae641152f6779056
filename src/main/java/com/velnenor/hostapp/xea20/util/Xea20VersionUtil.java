package com.velnenor.hostapp.xea20.util;

import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class has functions related to the XEA20 app version.
 */
public class Xea20VersionUtil {

    /**
     * Value of unparseable version string.
     */
    public static final int UNKNOWN_VERSION_VALUE = -1;

    /**
     * Pattern for checking whether the input app version is valid or not.
     */
    private static final Pattern VERSION_PATTERN =
            Pattern.compile("([0-9]+)\\.([0-9]+)\\.([0-9]+)([a-zA-Z]*)");

    /**
     * Converts a version string to an integer value.
     * Integer value is 4 octet.
     * Upper 3 octets are numerical value. Lowest octet is ASCII code.
     * Example: 7.8.5b -> 0x07080562
     *
     * @param version the version string. Expected three numerical values followed by optional letters.
     * @return the version integer value.
     * UNKNOWN_VERSION_VALUE(-1) is returned
     * if the version string is null or unparsable.
     */
    public static int getVersionValue(String version) {
        if(version == null) {
            // null input
            return UNKNOWN_VERSION_VALUE;
        }

        // Slot 3 stays 0 when there is no letter suffix, so 7.8.5 becomes 0x07080500.
        final int[] value = new int[4];

        Matcher matcher = VERSION_PATTERN.matcher(version);
        if (matcher.matches()) {
            // Each number is shifted into one byte without masking. Parts above 255 spill into the
            // next field, and digits too large for int throw NumberFormatException.
            value[0] = Integer.parseInt(matcher.group(1));
            value[1] = Integer.parseInt(matcher.group(2));
            value[2] = Integer.parseInt(matcher.group(3));

            String ending = matcher.group(4);
            if(ending != null && !ending.isEmpty()) {
                try {
                    // Only the first suffix letter counts, so 7.8.5b and 7.8.5bc give the same
                    // value.
                    value[3] = ending.getBytes("UTF-8")[0];
                } catch (UnsupportedEncodingException ignore) {
                }
            }
        } else {
            return UNKNOWN_VERSION_VALUE;
        }

        // A major number of 128 or more sets the sign bit and gives a negative result. It cannot
        // be told apart by sign from UNKNOWN_VERSION_VALUE.
        return value[0] << 24 | value[1] << 16 | value[2] << 8 | value[3];
    }

    /**
     * Method checks whether input arg may be an app version.
     *
     * @param version the version string.
     * @return true if version is valid.
     */
    public static boolean isValidVersion(String version) {
        if(version == null) {
            return false;
        }
        Matcher matcher = VERSION_PATTERN.matcher(version);
        // matches() requires the whole string to fit, so trailing spaces or a fourth number make
        // it invalid.
        return matcher.matches();
    }
}
