package com.velnenor.agent.egfw.engine.util;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * A <code>Future</code> object that already contains its
 * result.
 *
 * @param <V> The result type.
 */
public final class ImmediateFuture<V> implements Future<V> {

    private final V mValue;
    private final Throwable mError;
    private final boolean cancelled;

    /**
     * Constructs a new future with the specified result.
     *
     * @param result The operation result.
     */
    public ImmediateFuture(V result) {
        mValue = result;
        mError = null;
        cancelled = false;
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        // The result is already present, so cancel never succeeds and always returns false.
        return cancelled;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public boolean isDone() {
        return true;
    }

    @Override
    public V get() throws ExecutionException {
        // Only the value constructor is shown, so the error is always null here and get returns
        // the value.
        if (mError != null) {
            throw new ExecutionException(mError);
        }
        return mValue;
    }

    @Override
    public V get(long timeout, TimeUnit unit) throws ExecutionException {
        // Ignored the timeout because the result is immediate.
        return get();
    }
}
