package com.draratro.csx.sagent.fw.util;

/**
 * Helper class for preconditions check.
 *
 */
public final class Preconditions {

    /**
     * Arguments check helper.
     * <p>
     * For the method which has nullable argument, following style is recommended.
     * <pre>
     *   public void setAttribute(String name){
     *       mList.add(checkNotNull(name,"name"));
     *   }
     * </pre>
     * <p>
     * This styles make is simple to find the order of argument made the exception.
     *
     * @param value value to be checked
     * @param name  value name
     * @param <T>   type of the value
     * @return the <code>value</code> itself if <code>value</code> is not <code>null</code>
     * @throws java.lang.IllegalArgumentException if <code>value</code> is null
     */
    public static <T> T checkNotNull(T value, String name) {
        // The name only labels the message, so a call with name "data" and a null value throws
        // "data == null".
        if (value == null)
            throw new IllegalArgumentException(name + " == null");
        // Returning the value lets the check sit inline inside an assignment or a call.
        return value;
    }

    /**
     * Argument check helper.
     *
     * @param expression evaluates true if the expression make no problem to the method process.
     * @throws java.lang.IllegalArgumentException if <code>expression</code> is false
     */
    public static void checkArgument(boolean expression) {
        if (!expression) {
            // Carries no message, so the stack trace is the only clue to which condition failed.
            throw new IllegalArgumentException();
        }
    }

    /**
     * State check helper. it is useful to check pre/post and invariants.
     *
     * <pre>
     *     public void setAttribute(Attribute attr){
     *       mCount++;
     *       mList.add(attr);
     *       Preconditions.checkState(mList.size() == mCount, "mList.size() == mCount");
     *   }
     * </pre>
     * @param expression evaluates true if the expression make no problem to the method process.
     * @throws java.lang.IllegalStateException if <code>expression</code> is false
     */
    public static void checkState(boolean expression, String errorMessage) {
        if (!expression) {
            // The message is passed through unchanged and is conventionally the text of the failed
            // condition.
            throw new IllegalStateException(errorMessage);
        }
    }
}
