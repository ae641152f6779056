package com.google.android.gms.common.api;

/**
 * Stands in for Google Play services' {@code Result}: the outcome of a pending call.
 */
public interface Result {

    /**
     * Returns the status of the call.
     *
     * @return the status
     */
    Status getStatus();
}
