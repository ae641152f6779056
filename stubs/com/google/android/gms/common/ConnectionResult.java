package com.google.android.gms.common;

/**
 * Stands in for Google Play services' {@code ConnectionResult}: only the status code the app
 * compares against.
 */
public final class ConnectionResult {

    /** The services are available. */
    public static final int SUCCESS = 0;

    /** The services are missing on this device. */
    public static final int SERVICE_MISSING = 1;

    private ConnectionResult() {
    }
}
