package com.google.android.gms.common.api;

/**
 * Stands in for Google Play services' {@code Status}: the status code of a finished call.
 */
public final class Status implements Result {

    /** A successful call. */
    public static final Status RESULT_SUCCESS = new Status(CommonStatusCodes.SUCCESS);

    private final int mStatusCode;

    /**
     * Creates a status.
     *
     * @param statusCode a {@link CommonStatusCodes} value
     */
    public Status(int statusCode) {
        mStatusCode = statusCode;
    }

    /**
     * Returns the status code.
     *
     * @return the code
     */
    public int getStatusCode() {
        return mStatusCode;
    }

    /**
     * Returns whether the call succeeded.
     *
     * @return true for {@link CommonStatusCodes#SUCCESS}
     */
    public boolean isSuccess() {
        return mStatusCode <= CommonStatusCodes.SUCCESS;
    }

    @Override
    public Status getStatus() {
        return this;
    }

    @Override
    public String toString() {
        return "Status{statusCode=" + CommonStatusCodes.getStatusCodeString(mStatusCode) + "}";
    }
}
