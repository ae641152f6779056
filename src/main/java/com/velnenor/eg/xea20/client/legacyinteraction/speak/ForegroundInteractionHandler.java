/*
 * Runs each submitted Callable on one dedicated worker thread and blocks the caller until it
 * returns, for at most 300 seconds. Submitting a new task cancels the previous one if it is still
 * pending or running, interrupting it; the latest Future is kept in mLastFuture under mFutureLock
 * so that submission and cancelRunningTask see a consistent task. Exceptions thrown by the task
 * and timeouts reach the caller as ModuleException, while cancellation is rethrown as is. After
 * terminate the executor reference is null and runForeground refuses work with ModuleException.
 */
package com.velnenor.eg.xea20.client.legacyinteraction.speak;

import com.google.common.base.Preconditions;
import com.velnenor.agent.egfw.spi.module.ModuleException;
import com.velnenor.eg.xea20.module.util.EgfwLog;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class ForegroundInteractionHandler {

    private static final Class CLASS_TAG = ForegroundInteractionHandler.class;

    /**
     * Bounds only the caller's wait in runForeground; when it runs out, the task is not cancelled
     * and stays in mLastFuture until the next submission or cancelRunningTask cancels it.
     */
    private static final long TIMEOUT_SECOND = 300; // wait maximum 5min
    /**
     * How long terminate waits, after shutdownNow, for the worker thread to exit before it reports
     * a failed shutdown.
     */
    private static final long TERMINATE_TIMEOUT_MILLIS = 500;

    /**
     * Guards mLastFuture, so a cancel-then-submit in runForeground cannot interleave with
     * cancelRunningTask or with the read in terminate.
     */
    private final Object mFutureLock = new Object();
    private Future<?> mLastFuture;
    /**
     * Non-null while the handler is usable; terminate sets it to null in every outcome.
     */
    private ExecutorService mExecutorService;

    /**
     * Logs enter and leave around the delegate; the finally block writes the leave line even when
     * the task throws or is interrupted, and the result or exception passes through unchanged.
     */
    private static final class CallableWrapper<V> implements Callable<V> {

        private final Callable<V> mCallable;

        private CallableWrapper(final Callable<V> callable) {
            mCallable = callable;
        }

        @Override
        public V call() throws Exception {
            try {
                EgfwLog.d(CLASS_TAG, "<" + getClass().getSimpleName()
                                + "> : call() enter. " + mCallable.toString());
                return mCallable.call();
            } finally {
                EgfwLog.d(CLASS_TAG, "<" + getClass().getSimpleName()
                        + "> : call() leave. " + mCallable.toString());
            }
        }
    }

    public ForegroundInteractionHandler() {
        // A single thread runs tasks one at a time in submission order, so a new task starts only
        // after a cancelled predecessor has actually left its call method; cancel only interrupts
        // it.
        mExecutorService = Executors.newSingleThreadExecutor();
    }

    private <T> Future<T> runForegroundInternal(final Callable<T> callable) {
        Preconditions.checkState(mExecutorService != null);
        final CallableWrapper<T> callableWrapper = new CallableWrapper<>(callable);
        final Future<T> future;
        synchronized (mFutureLock) {
            // isDone is also true for cancelled or failed futures, so only a task that is still
            // queued or running gets cancelled.
            if (mLastFuture != null && !mLastFuture.isDone()) {
                // cancel(true) interrupts the worker thread; the caller still blocked on that
                // earlier future then gets CancellationException.
                mLastFuture.cancel(true);
                EgfwLog.d(CLASS_TAG, "runForeground() : cancel last future.");
            }
            // Submitting and recording the future under the same lock keeps mLastFuture always
            // pointing at the newest task.
            future = mExecutorService.submit(callableWrapper);
            mLastFuture = future;
        }
        return future;
    }

    public void cancelRunningTask() {
        synchronized (mFutureLock) {
            // With no task submitted yet, or the last one already finished, nothing happens.
            if (mLastFuture != null && !mLastFuture.isDone() && !mLastFuture.isCancelled()) {
                mLastFuture.cancel(true);
                EgfwLog.d(CLASS_TAG, "runForeground() : cancel last future.");
            }
        }
    }

    /**
     * Run callable on the foreground thread.
     *
     * @param callable callable to run.
     * @param <T> return type of callable.
     * @return return value of callable.
     * @throws ModuleException when exception is occurred in the callable.
     * @throws InterruptedException when thread is interrupted.
     * @throws java.util.concurrent.CancellationException when method is called while calling
     * runForeground().
     */
    @SuppressWarnings("SynchronizeOnNonFinalField")
    public <T> T runForeground(final Callable<T> callable)
            throws ModuleException, InterruptedException {
        EgfwLog.d(CLASS_TAG, "runForeground() : task=" + callable);
        // The check runs before submission, so a terminated handler fails with ModuleException
        // instead of the IllegalStateException from runForegroundInternal.
        if (mExecutorService == null) {
            throw new ModuleException("ForegroundInteractionHandler is terminated");
        }

        final Future<T> future = runForegroundInternal(callable);

        try {
            // Blocks the calling thread; an interrupt of this caller surfaces as
            // InterruptedException, and the task keeps running.
            return future.get(TIMEOUT_SECOND, TimeUnit.SECONDS);
        } catch (ExecutionException e) {
            // ExecutionException wraps whatever the task threw, and it is passed on as the cause
            // of the ModuleException.
            EgfwLog.e(CLASS_TAG, "runForeground() : ExecutionException "+ e.getMessage());
            //callable body must not throw Exception
            throw new ModuleException("don't throw exception in task.", e);
        } catch (CancellationException e) {
            // Reached when a later runForeground call or cancelRunningTask cancelled this future
            // while the caller waited.
            EgfwLog.d(CLASS_TAG, "runForeground() : task cancelled. task=" + callable);
            throw e;
        } catch (TimeoutException e) {
            EgfwLog.e(CLASS_TAG, "runForeground() : TimeoutException "+ e.getMessage());
            throw new ModuleException("runForeground() is timeout.", e);
        }
    }

    /**
     * Terminate {@link ForegroundInteractionHandler}. All tasks will be canceled.
     *
     * @throws ModuleException when terminate timeout exceeds. <br>
     *          {@value #TERMINATE_TIMEOUT_MILLIS} millisecond.
     */
    public void terminate() throws ModuleException {
        // A second call fails here with IllegalStateException, before any shutdown is attempted.
        Preconditions.checkState(mExecutorService != null, "double terminate");
        try {
            // Interrupts the running task and drops any queued ones.
            mExecutorService.shutdownNow();
            if (!mExecutorService.awaitTermination(TERMINATE_TIMEOUT_MILLIS,
                    TimeUnit.MILLISECONDS)) {
                final Future<?> future;
                // The future is read under the lock only to log which task failed to stop.
                synchronized (mFutureLock) {
                    future = mLastFuture;
                }
                EgfwLog.e(CLASS_TAG, "terminate() : timeout shutdown. mFutures=" + future);
                throw new ModuleException("timeout shutdown.");
            }
        } catch (InterruptedException e) {
            EgfwLog.e(CLASS_TAG, "terminate() : shutdown interrupted.");
            throw new ModuleException("shutdown interrupted.", e);
        } finally {
            // Runs on success, timeout and interrupt alike, so the handler cannot be reused after
            // any terminate call.
            mExecutorService = null;
        }
    }
}
