package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * Stands in for Google Play services' {@code Task}: a result that completes once. The stand-ins
 * that create a task complete it with {@link #setResult} or {@link #setException}; listeners run
 * on the given executor, or on the main thread when none is given, as Play services does.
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
     * Returns whether the task has completed with a result.
     *
     * @return true if completed without failure
     */
    public synchronized boolean isSuccessful() {
        return mComplete && mException == null;
    }

    /**
     * Returns the failure of a failed task.
     *
     * @return the failure, or null while running or after success
     */
    public synchronized Exception getException() {
        return mException;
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
     * Adds a listener run on the main thread when the task completes.
     *
     * @param listener the listener
     * @return this task
     */
    public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
        return addOnCompleteListener(mainExecutor(), listener);
    }

    /**
     * Adds a listener run on the executor when the task completes (at once if it has).
     *
     * @param executor the executor that runs the listener
     * @param listener the listener
     * @return this task
     */
    public Task<T> addOnCompleteListener(final Executor executor, final OnCompleteListener<T> listener) {
        whenComplete(executor, new Runnable() {
            @Override
            public void run() {
                listener.onComplete(Task.this);
            }
        });
        return this;
    }

    /**
     * Adds a listener run on the main thread if the task succeeds.
     *
     * @param listener the listener
     * @return this task
     */
    public Task<T> addOnSuccessListener(final OnSuccessListener<? super T> listener) {
        whenComplete(mainExecutor(), new Runnable() {
            @Override
            public void run() {
                if (isSuccessful()) {
                    listener.onSuccess(mResult);
                }
            }
        });
        return this;
    }

    /**
     * Adds a listener run on the main thread if the task fails.
     *
     * @param listener the listener
     * @return this task
     */
    public Task<T> addOnFailureListener(final OnFailureListener listener) {
        whenComplete(mainExecutor(), new Runnable() {
            @Override
            public void run() {
                Exception e = getException();
                if (e != null) {
                    listener.onFailure(e);
                }
            }
        });
        return this;
    }

    private void whenComplete(final Executor executor, final Runnable action) {
        final Runnable notify = new Runnable() {
            @Override
            public void run() {
                executor.execute(action);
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
    }

    private static Executor mainExecutor() {
        final Handler handler = new Handler(Looper.getMainLooper());
        return new Executor() {
            @Override
            public void execute(Runnable command) {
                handler.post(command);
            }
        };
    }
}
