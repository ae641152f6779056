package com.google.android.gms.common;

/**
 * Stands in for Google Play services' {@code ConnectionResult}: the status codes the app compares
 * against, and the outcome of a failed connection.
 */
public final class ConnectionResult {

    /** The services are available. */
    public static final int SUCCESS = 0;

    /** The services are missing on this device. */
    public static final int SERVICE_MISSING = 1;

    private final int mErrorCode;

    private final String mErrorMessage;

    /**
     * Creates the outcome of a connection.
     *
     * @param errorCode the status code
     * @param errorMessage the message, may be null
     */
    public ConnectionResult(int errorCode, String errorMessage) {
        mErrorCode = errorCode;
        mErrorMessage = errorMessage;
    }

    /**
     * Returns the status code.
     *
     * @return the code
     */
    public int getErrorCode() {
        return mErrorCode;
    }

    /**
     * Returns the message.
     *
     * @return the message, or null
     */
    public String getErrorMessage() {
        return mErrorMessage;
    }
}
