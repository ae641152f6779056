/*
 * Checked speech error that always carries a SpeechErrorType: every constructor passes its type
 * through resolveErrorType, which substitutes UNKNOWN for null, so getErrorType never returns
 * null.
 */
package com.velnenor.agent.asset.common.speech;

public class SpeechException extends Exception {

    private final SpeechErrorType errorType;

    public SpeechException() {
        super();
        errorType = resolveErrorType(null);
    }

    public SpeechException(final SpeechErrorType errorType,
                           final Throwable cause) {
        super(cause);
        this.errorType = resolveErrorType(errorType);
    }

    public SpeechException(final Throwable cause) {
        super(cause);
        errorType = resolveErrorType(null);
    }

    private SpeechErrorType resolveErrorType(final SpeechErrorType errorType) {
        // For example, new SpeechException(null, e) ends up with the UNKNOWN type.
        return errorType != null ? errorType : SpeechErrorType.UNKNOWN;
    }

    public SpeechErrorType getErrorType() {
        return errorType;
    }
}
