package com.google.android.gms.tasks;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * Stands in for Google Play services' {@code Task}: a result that completes once, with listeners
 * run on a given executor.
 *
 * @param <T> the result type
 */
public class Task<T> {

    private final List<Runnable> mPending = new ArrayList<>();

    private boolean mComplete;

    private T mResult;

    private Exception mException;

    /**
     * Completes the task with a result.
     *
     * @param result the result
     */
    public void setResult(T result) {
        complete(result, null);
    }

    /**
     * Completes the task with a failure.
     *
     * @param e the failure
     */
    public void setException(Exception e) {
        complete(null, e);
    }

    private void complete(T result, Exception e) {
        final List<Runnable> toRun;
        synchronized (this) {
            if (mComplete) {
                throw new IllegalStateException("Task is already complete");
            }
            mComplete = true;
            mResult = result;
            mException = e;
            toRun = new ArrayList<>(mPending);
            mPending.clear();
        }
        for (Runnable r : toRun) {
            r.run();
        }
    }

    /**
     * Returns whether the task has completed.
     *
     * @return true once completed
     */
    public synchronized boolean isComplete() {
        return mComplete;
    }

    /**
     * Returns the result of a completed task.
     *
     * @return the result
     * @throws RuntimeExecutionException if the task failed
     */
    public synchronized T getResult() {
        if (!mComplete) {
            throw new IllegalStateException("Task is not yet complete");
        }
        if (mException != null) {
            throw new RuntimeExecutionException(mException);
        }
        return mResult;
    }

    /**
     * Adds a listener run on the executor when the task completes (at once if it has).
     *
     * @param executor the executor that runs the listener
     * @param listener the listener
     * @return this task
     */
    public Task<T> addOnCompleteListener(final Executor executor, final OnCompleteListener<T> listener) {
        final Runnable notify = new Runnable() {
            @Override
            public void run() {
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        listener.onComplete(Task.this);
                    }
                });
            }
        };
        final boolean runNow;
        synchronized (this) {
            runNow = mComplete;
            if (!runNow) {
                mPending.add(notify);
            }
        }
        if (runNow) {
            notify.run();
        }
        return this;
    }
}
