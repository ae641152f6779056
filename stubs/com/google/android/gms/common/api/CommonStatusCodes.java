package com.google.android.gms.common.api;

/**
 * Stands in for Google Play services' {@code CommonStatusCodes}: the status codes the app reads
 * and their names.
 */
public class CommonStatusCodes {

    /** The operation succeeded. */
    public static final int SUCCESS = 0;

    /** The client tried to reach a service that is not available. */
    public static final int API_NOT_CONNECTED = 17;

    /** The user can resolve the problem on a screen the status carries. */
    public static final int RESOLUTION_REQUIRED = 6;

    /** The user must sign in before the operation can run. */
    public static final int SIGN_IN_REQUIRED = 4;

    /** An internal error occurred. */
    public static final int INTERNAL_ERROR = 8;

    /** The operation timed out. */
    public static final int TIMEOUT = 15;

    /**
     * Returns the name of a status code.
     *
     * @param statusCode the code
     * @return its name, or "unknown status code: n"
     */
    public static String getStatusCodeString(int statusCode) {
        switch (statusCode) {
            case SUCCESS:
                return "SUCCESS";
            case SIGN_IN_REQUIRED:
                return "SIGN_IN_REQUIRED";
            case RESOLUTION_REQUIRED:
                return "RESOLUTION_REQUIRED";
            case INTERNAL_ERROR:
                return "INTERNAL_ERROR";
            case TIMEOUT:
                return "TIMEOUT";
            case API_NOT_CONNECTED:
                return "API_NOT_CONNECTED";
            default:
                return "unknown status code: " + statusCode;
        }
    }
}
