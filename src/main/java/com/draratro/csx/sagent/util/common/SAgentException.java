/*
 * An unchecked exception that ties a failure to an SAgentErrorCode. The four constructors mirror
 * RuntimeException's, and each stores the given code for getErrorCode to return.
 */
package com.draratro.csx.sagent.util.common;

/**
 * Runtime exception for use in SAgentService.
 */
@SuppressWarnings("serial")
public class SAgentException extends RuntimeException {

    private final SAgentErrorCode errorCode;
    /**
     * Stays null until setSentenceId is called; nothing in this class reads it.
     */
    private String mSentenceId;

    /**
     * The code is stored as given; no constructor checks it for null.
     */
    public SAgentException(final SAgentErrorCode errorCode) {
        super();
        this.errorCode = errorCode;
    }


    public SAgentException(final SAgentErrorCode errorCode, final String detailMessage) {
        super(detailMessage);
        this.errorCode = errorCode;
    }


    public SAgentException(final SAgentErrorCode errorCode, final String detailMessage,
            final Throwable throwable) {
        super(detailMessage, throwable);
        this.errorCode = errorCode;
    }


    public SAgentException(final SAgentErrorCode errorCode, final Throwable throwable) {
        super(throwable);
        this.errorCode = errorCode;
    }


    public SAgentErrorCode getErrorCode() {
        return errorCode;
    }

    public void setSentenceId(String sentenceId) {
        mSentenceId = sentenceId;
    }
}
