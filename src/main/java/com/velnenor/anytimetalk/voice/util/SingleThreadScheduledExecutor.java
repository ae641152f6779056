/*
 * Wraps one named single-thread scheduled executor from ExecutorFactory and guards every access
 * with the object's lock. Tasks can be submitted or scheduled until release or releaseNow shuts
 * the executor down. After that, new tasks are dropped without error, and callers may choose to
 * wait up to one second for termination.
 */
package com.velnenor.anytimetalk.voice.util;

import com.velnenor.anytimetalk.core.ExecutorFactory;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class SingleThreadScheduledExecutor {

    private static final String LOG_TAG = "SingleThreadScheduledExecutor";

    /**
     * Wait limit in milliseconds used by awaitTermination, which is one second.
     */
    private static final long AWAIT_TIME = 1000L;

    private ScheduledExecutorService mExecutorService;
    private final String mName;

    public SingleThreadScheduledExecutor(String name) {
        Log.d(LOG_TAG, "SingleThreadScheduledExecutor: " + name);
        mExecutorService = ExecutorFactory.newNamedSingleScheduledExecutor(name);
        mName = name;
    }

    /**
     * Both callers have already shut the executor down at that point, so only a null check sits
     * before the wait.
     */
    private synchronized boolean awaitTermination() {
        boolean result = false;

        if (null != mExecutorService) {
            try {
                Log.d(LOG_TAG, "awaitTermination: " + mName + " await termination.");
                // The method returns false either on timeout or when interrupted, since the catch
                // leaves result unchanged.
                result = mExecutorService.awaitTermination(AWAIT_TIME, TimeUnit.MILLISECONDS);
                if (!result) {
                    Log.w(LOG_TAG, "awaitTermination: " + mName + " termination time out.");
                }
            } catch (InterruptedException ex) {
                Log.w(LOG_TAG, "awaitTermination: " + ex.toString());
            }
        }
        return result;
    }

    public synchronized boolean release(boolean await) {
        boolean result = false;

        // Only the first release takes effect: a second call, or releaseNow after release, sees
        // isShutdown and returns false.
        if (null != mExecutorService && !mExecutorService.isShutdown()) {
            mExecutorService.shutdown();
            Log.d(LOG_TAG, "release: " + mName + " is shut downed.");
            // Without await, the call reports true right after shutdown even though queued tasks
            // may still be running.
            result = await ? awaitTermination() : true;
        }

        return result;
    }

    public synchronized boolean releaseNow(boolean await) {
        boolean result = false;

        if (null != mExecutorService && !mExecutorService.isShutdown()) {
            // Unlike shutdown in release, shutdownNow tries to stop running tasks and discards the
            // queued ones.
            mExecutorService.shutdownNow();
            Log.d(LOG_TAG, "releaseNow: " + mName + " is shut downed.");
            result = await ? awaitTermination() : true;
        }

        return result;
    }

    public synchronized void scheduleTask(Runnable target, long delay, TimeUnit timeUnit) {
        Log.d(LOG_TAG, "scheduleTask: schedule task("
                + mName + ", " + delay + " " + timeUnit + ").");

        // After release the task is skipped rather than rejected, so callers get no sign that it
        // was dropped.
        if (null != mExecutorService && !mExecutorService.isShutdown()) {
            mExecutorService.schedule(target, delay, timeUnit);
        }
    }

    public synchronized void submitTask(Runnable target) {
        Log.d(LOG_TAG, "submitTask: submit task(" + mName + ").");

        if (null != mExecutorService && !mExecutorService.isShutdown()) {
            mExecutorService.submit(target);
        }
    }
}
