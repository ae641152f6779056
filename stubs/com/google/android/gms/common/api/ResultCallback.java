package com.google.android.gms.common.api;

/**
 * Stands in for Google Play services' {@code ResultCallback}: told the result of a pending call.
 *
 * @param <R> the result type
 */
public interface ResultCallback<R extends Result> {

    /**
     * Called with the result.
     *
     * @param result the result
     */
    void onResult(R result);
}
