package com.google.android.gms.common.api;

/**
 * Stands in for Google Play services' {@code OptionalPendingResult}: a pending result that may
 * already be done.
 *
 * @param <R> the result type
 */
public class OptionalPendingResult<R extends Result> extends PendingResult<R> {

    /**
     * Creates a pending result that holds its answer.
     *
     * @param result the answer
     */
    public OptionalPendingResult(R result) {
        super(result);
    }

    /**
     * Returns whether the result is available now.
     *
     * @return true: the stand-in answers at once
     */
    public boolean isDone() {
        return true;
    }

    /**
     * Returns the result.
     *
     * @return the result
     */
    public R get() {
        return getResult();
    }
}
