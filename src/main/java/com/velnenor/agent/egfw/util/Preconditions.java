package com.velnenor.agent.egfw.util;

/**
 * Simple static methods to be called at the start of your own methods to
 * verify correct arguments and state.
 */
public final class Preconditions {

    /**
     * Ensures that an object reference is not null.
     *
     * @param <T> The object type.
     * @param args The object to check.
     * @return The provided object.
     * @throws NullPointerException If the provided object is a null-reference.
     * @see #checkArgument(boolean)
     * @see #checkArgumentWithMessage(boolean, Object)
     * @see #checkElementsNotNull(Object[])
     * @see #checkElementsNotNullWithMessage(Object[], Object)
     * @see #checkNotEmpty(String)
     * @see #checkNotEmptyWithMessage(String, Object)
     * @see #checkNotNull(Object, Object)
     * @see #checkNonNegative(int, Object)
     * @see #checkPresent(Object)
     * @see #checkState(boolean)
     * @see #checkStateWithMessage(boolean, Object)
     */
    public static <T> T checkNotNull(T args) {
        // Checks for null only. Any other value, including an empty string or collection, is
        // returned unchanged so the call can be used inline.
        if (null == args) {
            throw new NullPointerException();
        }
        return args;
    }

    /**
     * Ensures that an object reference is not null.
     *
     * @param <T> The object type.
     * @param args The object to check.
     * @param message The exception message to use.
     * @return The provided object.
     * @throws NullPointerException If the provided object is a null-reference.
     * @see #checkArgument(boolean)
     * @see #checkArgumentWithMessage(boolean, Object)
     * @see #checkElementsNotNull(Object[])
     * @see #checkElementsNotNullWithMessage(Object[], Object)
     * @see #checkNotEmpty(String)
     * @see #checkNotEmptyWithMessage(String, Object)
     * @see #checkNotNull(Object)
     * @see #checkNonNegative(int, Object)
     * @see #checkPresent(Object)
     * @see #checkState(boolean)
     * @see #checkStateWithMessage(boolean, Object)
     */
    public static <T> T checkNotNull(T args, Object message) {
        // The message is converted only on failure, so an expensive toString() costs nothing when
        // the check passes.
        if (null == args) {
            // String.valueOf turns a null message into the text "null" instead of throwing a
            // second exception.
            throw new NullPointerException(String.valueOf(message));
        }
        return args;
    }

    /**
     * Ensures that a {@code boolean} value is {@code true}.
     *
     * @param expression A boolean expression-result.
     * @throws IllegalArgumentException When the {@code expression} evaluates
     *             to false.
     * @see #checkArgumentWithMessage(boolean, Object)
     * @see #checkElementsNotNull(Object[])
     * @see #checkElementsNotNullWithMessage(Object[], Object)
     * @see #checkNotEmpty(String)
     * @see #checkNotEmptyWithMessage(String, Object)
     * @see #checkNotNull(Object)
     * @see #checkNotNull(Object, Object)
     * @see #checkNonNegative(int, Object)
     * @see #checkPresent(Object)
     * @see #checkState(boolean)
     * @see #checkStateWithMessage(boolean, Object)
     */
    public static void checkArgument(boolean expression) {
        // Equivalent to !expression. The thrown exception carries no message.
        if (false == expression) {
            throw new IllegalArgumentException();
        }
    }

    /**
     * Ensures that a {@code boolean} value is {@code true}.
     *
     * @param expression A boolean expression-result.
     * @param message A message to send as message in thrown exception.
     * @throws IllegalArgumentException When the {@code expression} evaluates
     *             to false.
     * @see #checkArgument(boolean)
     * @see #checkElementsNotNull(Object[])
     * @see #checkElementsNotNullWithMessage(Object[], Object)
     * @see #checkNotEmpty(String)
     * @see #checkNotEmptyWithMessage(String, Object)
     * @see #checkNotNull(Object)
     * @see #checkNotNull(Object, Object)
     * @see #checkNonNegative(int, Object)
     * @see #checkPresent(Object)
     * @see #checkState(boolean)
     * @see #checkStateWithMessage(boolean, Object)
     */
    public static void checkArgumentWithMessage(boolean expression, Object message) {
        // The message object is turned into a string only when the check fails.
        if (false == expression) {
            throw new IllegalArgumentException(String.valueOf(message));
        }
    }

    /**
     * Ensures that a {@code boolean} value is {@code true}.
     *
     * @param expression A boolean expression-result.
     * @throws IllegalStateException When the {@code expression} evaluates
     *             to false.
     * @see #checkArgument(boolean)
     * @see #checkArgumentWithMessage(boolean, Object)
     * @see #checkElementsNotNull(Object[])
     * @see #checkElementsNotNullWithMessage(Object[], Object)
     * @see #checkNotEmpty(String)
     * @see #checkNotEmptyWithMessage(String, Object)
     * @see #checkNotNull(Object)
     * @see #checkNotNull(Object, Object)
     * @see #checkNonNegative(int, Object)
     * @see #checkPresent(Object)
     * @see #checkStateWithMessage(boolean, Object)
     */
    public static void checkState(boolean expression) {
        // Use this one for an object in the wrong state and checkArgument for a bad caller input.
        // Only the exception type differs.
        if (false == expression) {
            throw new IllegalStateException();
        }
    }

    /**
     * Ensures that a {@code boolean} value is {@code true}.
     *
     * @param expression A boolean expression-result.
     * @param message A message to send as message in thrown exception.
     * @throws IllegalStateException When the {@code expression} evaluates
     *             to false.
     * @see #checkArgument(boolean)
     * @see #checkArgumentWithMessage(boolean, Object)
     * @see #checkElementsNotNull(Object[])
     * @see #checkElementsNotNullWithMessage(Object[], Object)
     * @see #checkNotEmpty(String)
     * @see #checkNotEmptyWithMessage(String, Object)
     * @see #checkNotNull(Object)
     * @see #checkNotNull(Object, Object)
     * @see #checkNonNegative(int, Object)
     * @see #checkPresent(Object)
     * @see #checkState(boolean)
     */
    public static void checkStateWithMessage(boolean expression, Object message) {
        // A null message becomes the text "null" through String.valueOf.
        if (false == expression) {
            throw new IllegalStateException(String.valueOf(message));
        }
    }

    /**
     * Ensures that a String is neither null nor empty.
     *
     * @param string The {@link String} to check.
     * @return The string that was provided.
     * @throws IllegalArgumentException When the provided string is null or
     *             empty.
     * @see #checkArgument(boolean)
     * @see #checkArgumentWithMessage(boolean, Object)
     * @see #checkElementsNotNull(Object[])
     * @see #checkElementsNotNullWithMessage(Object[], Object)
     * @see #checkNotEmptyWithMessage(String, Object)
     * @see #checkNotNull(Object)
     * @see #checkNotNull(Object, Object)
     * @see #checkNonNegative(int, Object)
     * @see #checkPresent(Object)
     * @see #checkState(boolean)
     * @see #checkStateWithMessage(boolean, Object)
     */
    public static String checkNotEmpty(String string) {
        // Delegates with an empty message, so the thrown exception has an empty, non-null message.
        return checkNotEmptyWithMessage(string, "");
    }

    /**
     * Ensures that a String is neither null nor empty.
     *
     * @param string The {@link String} to check.
     * @param message A message to send as message in thrown exception.
     * @return The string that was provided.
     * @throws IllegalArgumentException When the provided string is null or
     *             empty.
     * @see #checkArgument(boolean)
     * @see #checkArgumentWithMessage(boolean, Object)
     * @see #checkElementsNotNull(Object[])
     * @see #checkElementsNotNullWithMessage(Object[], Object)
     * @see #checkNotEmpty(String)
     * @see #checkNotNull(Object)
     * @see #checkNotNull(Object, Object)
     * @see #checkNonNegative(int, Object)
     * @see #checkPresent(Object)
     * @see #checkState(boolean)
     * @see #checkStateWithMessage(boolean, Object)
     */
    public static String checkNotEmptyWithMessage(String string, Object message) {
        // The null test comes first so isEmpty() is never called on null. Whitespace-only text
        // such as " " has length 1 and passes.
        if ((null == string) || string.isEmpty()) {
            // Null and empty both raise IllegalArgumentException, not NullPointerException.
            throw new IllegalArgumentException(String.valueOf(message));
        }
        return string;
    }

    /**
     * Ensures that the provided array has no null-reference inside it.
     *
     * @param <T> The element type.
     * @param array The array to find null references in.
     * @return The provided array.
     * @throws NullPointerException When the array contains a
     *             null-reference.
     * @see #checkArgument(boolean)
     * @see #checkArgumentWithMessage(boolean, Object)
     * @see #checkElementsNotNullWithMessage(Object[], Object)
     * @see #checkNotEmpty(String)
     * @see #checkNotEmptyWithMessage(String, Object)
     * @see #checkNotNull(Object)
     * @see #checkNotNull(Object, Object)
     * @see #checkNonNegative(int, Object)
     * @see #checkPresent(Object)
     * @see #checkState(boolean)
     * @see #checkStateWithMessage(boolean, Object)
     */
    public static <T> T[] checkElementsNotNull(T[] array) {
        // Delegates with an empty message. The exception does not say which index held the null.
        return checkElementsNotNullWithMessage(array, "");
    }

    /**
     * Ensures that the provided array has no null-reference inside it.
     *
     * @param <T> The element type.
     * @param array The array to find null references in.
     * @param message A message to send as message in thrown exception.
     * @return The provided array.
     * @throws NullPointerException When the array contains a
     *             null-reference.
     * @see #checkArgument(boolean)
     * @see #checkArgumentWithMessage(boolean, Object)
     * @see #checkElementsNotNull(Object[])
     * @see #checkNotEmpty(String)
     * @see #checkNotEmptyWithMessage(String, Object)
     * @see #checkNotNull(Object)
     * @see #checkNotNull(Object, Object)
     * @see #checkNonNegative(int, Object)
     * @see #checkPresent(Object)
     * @see #checkState(boolean)
     * @see #checkStateWithMessage(boolean, Object)
     */
    public static <T> T[] checkElementsNotNullWithMessage(T[] array, Object message) {
        // A null array, as opposed to a null element, fails in the loop itself with a
        // NullPointerException that lacks the message. An empty array passes.
        for (T elem : array) {
            if (null == elem) {
                // Stops at the first null element, so later elements are not inspected.
                throw new NullPointerException(String.valueOf(message));
            }
        }
        return array;
    }

    /**
     * Ensures that a value, i.e. a number is positive or zero.
     *
     * @param value The value to check.
     * @param message The message to use when the value is negative.
     * @return The provided value.
     * @throws IllegalArgumentException When the value is negative.
     * @see #checkArgument(boolean)
     * @see #checkArgumentWithMessage(boolean, Object)
     * @see #checkElementsNotNull(Object[])
     * @see #checkElementsNotNullWithMessage(Object[], Object)
     * @see #checkNotEmpty(String)
     * @see #checkNotEmptyWithMessage(String, Object)
     * @see #checkNotNull(Object)
     * @see #checkNotNull(Object, Object)
     * @see #checkPresent(Object)
     * @see #checkState(boolean)
     * @see #checkStateWithMessage(boolean, Object)
     */
    public static int checkNonNegative(int value, Object message) {
        // Zero is accepted. Only values below zero fail.
        if (value < 0) {
            throw new IllegalArgumentException(String.valueOf(message));
        }
        return value;
    }

    /**
     * Ensures that the provided object is present.
     *
     * @param <T> The object type.
     * @param args The object to check.
     * @return The provided object.
     * @throws IllegalArgumentException If the provided object is a null-reference.
     * @see #checkArgument(boolean)
     * @see #checkArgumentWithMessage(boolean, Object)
     * @see #checkElementsNotNull(Object[])
     * @see #checkElementsNotNullWithMessage(Object[], Object)
     * @see #checkNotEmpty(String)
     * @see #checkNotEmptyWithMessage(String, Object)
     * @see #checkNotNull(Object)
     * @see #checkNotNull(Object, Object)
     * @see #checkNonNegative(int, Object)
     * @see #checkState(boolean)
     * @see #checkStateWithMessage(boolean, Object)
     */
    public static <T> T checkPresent(T args) {
        // Unlike checkNotNull, a null here raises IllegalArgumentException, not
        // NullPointerException.
        checkArgument(null != args);
        return args;
    }
}
