package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.TimeUnit;

/**
 * Stands in for Google Play services' {@code PendingResult}: the result of a call, handed to a
 * callback on the main thread. The stand-in services answer at once, so the result is held from
 * the start.
 *
 * @param <R> the result type
 */
public class PendingResult<R extends Result> {

    private final R mResult;

    /**
     * Creates a pending result that holds its answer.
     *
     * @param result the answer
     */
    public PendingResult(R result) {
        mResult = result;
    }

    /**
     * Returns the held answer.
     *
     * @return the answer
     */
    protected R getResult() {
        return mResult;
    }

    /**
     * Hands the result to the callback on the main thread.
     *
     * @param callback the callback
     */
    public void setResultCallback(final ResultCallback<? super R> callback) {
        setResultCallback(callback, 0, TimeUnit.MILLISECONDS);
    }

    /**
     * Hands the result to the callback on the main thread. The stand-in answers at once, so the
     * timeout never runs out.
     *
     * @param callback the callback
     * @param maxTime the timeout
     * @param timeUnit the unit of the timeout
     */
    public void setResultCallback(final ResultCallback<? super R> callback, long maxTime, TimeUnit timeUnit) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(mResult);
            }
        });
    }
}
