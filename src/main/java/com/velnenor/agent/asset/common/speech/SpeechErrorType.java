package com.velnenor.agent.asset.common.speech;

/**
 * Specific error types that might be the cause of speech errors.
 *
 * @see SpeechException
 */
public enum SpeechErrorType {

    /**
     * Unclassified error.
     */
    UNKNOWN,

    /**
     * I/O error.
     */
    IO;

    /**
     * Checks whether this error type is found in the cause chain of the supplied error.
     *
     * @param cause error to be checked.
     * @return {@code true} if the supplied error is caused by this error, {@code false} otherwise.
     */
    public boolean isCausedBy(final Throwable cause) {
        // Reaching the end of the cause chain without a match ends the search with false.
        if (cause == null) {
            return false;
        }

        if (cause instanceof SpeechException
                && ((SpeechException) cause).getErrorType() == this) {
            return true;
        }

        // Walks the cause chain recursively, so a matching SpeechException wrapped at any depth
        // counts.
        return isCausedBy(cause.getCause());
    }
}
