package com.velnenor.agent.egfw.util;

/**
 * Utility class for string operations.
 */
public final class Strings {

    /**
     * Takes a string array and returns a string in which all elements of the given array are
     * joined by a given separator between them. If the given array or the given separator is
     * <tt>null</tt> an empty string is returned. If the array is one element or empty, the element,
     * respectively, an empty string is returned, without the separator.
     *
     * @param strings array containing strings to join.
     * @param separator the separator to put between elements.
     * @return Elements joined by the separator.
     */
    public static String join(String[] strings, String separator) {
        // A null array or a null separator gives the same empty result as an empty array.
        if (strings == null || separator == null) {
            return "";
        }
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < strings.length; i++) {
            // The separator goes only between elements. For example, {"a","b","c"} with "," gives
            // "a,b,c", and {"a"} gives "a".
            if (i != 0) {
                result.append(separator);
            }
            // A null element is appended as the text "null" by StringBuilder.
            result.append(strings[i]);
        }
        return result.toString();
    }

    /**
     * Returns a string that uniquely identifies the exact instance of an object. This is useful for
     * debugging.
     *
     * @param object the instance to generate a string for. If null, returns "null".
     * @return A String with Class and HashCode.
     */
    public static String identityString(Object object) {
        if (object == null) {
            return "null";
        }
        // Uses System.identityHashCode, so an overridden hashCode() does not change the output.
        return object.getClass().getName() + "@0x"
                + Integer.toHexString(System.identityHashCode(object));
    }

    /**
     * Returns the given input if it is not <tt>null</tt> and is not empty, otherwise it will return
     * <tt>null</tt>.
     *
     * If recursive is true, the input is trimmed and the trimmed string is checked again.
     *
     * @param input the input string to be checked for emptiness.
     * @param recursive true to trim the input before returning it.
     * @return <tt>null</tt> if the given input is <tt>null</tt> or empty.
     */
    public static String trimNonEmpty(String input, boolean recursive) {
        if (input == null || input.isEmpty()) {
            return null;
        }

        // Recursion is at most one level deep because the inner call passes false. The trimmed
        // text is re-checked, so "   " becomes null.
        if (recursive) {
            return trimNonEmpty(input.trim(), false);
        } else {
            return input;
        }
    }

    /**
     * Returns the given input if it is not <tt>null</tt> and is not empty, otherwise it will return
     * <tt>null</tt>.
     *
     * @param input the input string to be checked for emptiness.
     * @return <tt>null</tt> if the given input is <tt>null</tt> or empty.
     */
    public static String nullIfEmpty(String input) {
        // No trimming is done, so "  " is returned as is. Only null and "" map to null.
        return trimNonEmpty(input, false);
    }

}
