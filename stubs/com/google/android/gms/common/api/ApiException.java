package com.google.android.gms.common.api;

/**
 * Stands in for Google Play services' {@code ApiException}: a failed call with its status.
 */
public class ApiException extends Exception {

    private final Status mStatus;

    /**
     * Creates the exception.
     *
     * @param status the status of the failed call
     */
    public ApiException(Status status) {
        super(status.getStatusCode() + ": " + CommonStatusCodes.getStatusCodeString(status.getStatusCode()));
        mStatus = status;
    }

    /**
     * Returns the status code of the failed call.
     *
     * @return the code
     */
    public int getStatusCode() {
        return mStatus.getStatusCode();
    }

    /**
     * Returns the message of the failed call.
     *
     * @return the message
     */
    public String getStatusMessage() {
        return getMessage();
    }
}
