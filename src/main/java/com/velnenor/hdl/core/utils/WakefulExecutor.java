package com.velnenor.hdl.core.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;

import java.lang.Thread.UncaughtExceptionHandler;
import java.util.Iterator;
import java.util.PriorityQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Executor which runs in a private thread and holds a wakelock while executing tasks.
 * Optional listener which is called when the executor has released the wakelock.
 */
public class WakefulExecutor implements Executor {

    /**
     * Upper bound, in milliseconds, for executeDelayed, which limits how long the wake lock can be
     * held waiting for one task.
     */
    private static final long MAX_DELAY = TimeUnit.SECONDS.toMillis(30);

    private final Condition mCondition;
    private final Thread mThread;
    private final WakeLock mWakeLock;
    private final ReentrantLock mReentrantLock;
    private final PriorityQueue<DelayedTask> mRunnableQueue;
    private final WakeLockReleaseListener mWakeLockReleaseListener;
    /**
     * Passes uncaught task errors on to the process default handler; if there is none, the error
     * is dropped and the thread ends.
     */
    private final UncaughtExceptionHandler mExceptionHandler = new UncaughtExceptionHandler() {
        @Override
        public void uncaughtException(Thread thread, Throwable ex) {
            UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
            if (handler != null) {
                handler.uncaughtException(thread, ex);
            }
        }
    };

    private boolean mExecutorStopped;

    /**
     * Release listener.
     */
    interface WakeLockReleaseListener {

        /**
         * Called when the wakelock is released by WakefulExecutor.
         * Note: This is not called once the WakefulExecutor has been closed.
         */
        void onWakeLockReleased();
    }

    /**
     * <p>Initializes an instance of an wakeful executor that uses the provided wake lock{@link
     * android.os.PowerManager.WakeLock} to prevent the device from suspending.</p>
     *
     * @param threadName The name of the created executor thread.
     * @param wakeLock   Wake lock to use. This lock will have reference counting disabled and
     *                   released when the executor has been closed.
     */
    public WakefulExecutor(String threadName, WakeLock wakeLock) {
        this(threadName, wakeLock, null);
    }

    /**
     * Initializes an instance of a wakeful executor that uses the provided wake lock to prevent
     * the device from suspending while tasks are pending. The listener, if any, is called each
     * time the wake lock has been released.
     */
    @SuppressLint("all")
    WakefulExecutor(String name,
                    WakeLock wakeLock,
                    WakeLockReleaseListener wakeLockReleaseListener) {
        // Fair lock, so callers queuing work and the worker get the lock in arrival order.
        mReentrantLock = new ReentrantLock(true);
        mCondition = mReentrantLock.newCondition();
        mWakeLockReleaseListener = wakeLockReleaseListener;
        mWakeLock = wakeLock;
        mRunnableQueue = new PriorityQueue<DelayedTask>();

        final Runnable executorRunnable = new Runnable() {
            @Override
            @SuppressWarnings("all")
            public void run() {
                // Each pass holds the wake lock from the first queued task until the queue
                // empties, then releases it and sleeps without it.
                while (!mExecutorStopped) {

                    mReentrantLock.lock();
                    try {
                        // Waits without holding the wake lock so an idle executor lets the device
                        // sleep; close signals this to end the wait.
                        if (mRunnableQueue.isEmpty()) {
                            mCondition.await();
                        }
                    } catch (InterruptedException e) {
                        return;
                    } finally {
                        mReentrantLock.unlock();
                    }

                    try {
                        // Every acquire is matched by the release in finally, even if a task
                        // throws.
                        mWakeLock.acquire();
                        while (true) {
                            DelayedTask t;
                            mReentrantLock.lock();
                            try {
                                // Interruption from close ends the inner loop so the wake lock is
                                // released quickly.
                                if (mRunnableQueue.isEmpty() || mThread.isInterrupted()) {
                                    break;
                                }

                                // Peek rather than poll: the head may not be due yet, and an
                                // earlier task added while waiting must be able to go first.
                                t = mRunnableQueue.peek();
                                if (t == null) {
                                    continue;
                                }

                                long delay = t.getDelay(
                                        TimeUnit.NANOSECONDS);
                                if (delay > 0) {
                                    // A positive result means a signal came early (new task or
                                    // cancel), so the head is checked again.
                                    if (mCondition.awaitNanos(delay)
                                            > 0) {
                                        // Woken before the delay passed; check the queue again
                                        continue;
                                    }
                                }

                                t = mRunnableQueue.poll();
                            } finally {
                                mReentrantLock.unlock();
                            }

                            if (t == null) {
                                continue;
                            }

                            // Runs outside the lock, so tasks may call execute or
                            // cancelDelayedExecutions without deadlock.
                            t.getRunnable().run();
                        }
                    } catch (InterruptedException e) {
                        // Interrupted while waiting; the outer loop checks whether the executor
                        // has been stopped
                    } finally {
                        mWakeLock.release();
                        // No callback once closed, as the interface promises.
                        if (mWakeLockReleaseListener != null && !mExecutorStopped) {
                            mWakeLockReleaseListener.onWakeLockReleased();
                        }
                    }
                }
            }
        };

        mThread = setupThread(name, executorRunnable);
        mThread.start();
    }

    /**
     * Initializes and creates an instance of a wakeful executor that uses a partial wake lock to
     * prevent the device from suspending.
     *
     * @param context Context.
     * @param name    Name of the executor thread and of the wake lock.
     */
    public static WakefulExecutor create(Context context, String name) {
        // The application context is used so the executor does not keep an Activity alive.
        WakeLock wakeLock = ((PowerManager) context.getApplicationContext()
                .getSystemService(Context.POWER_SERVICE)).newWakeLock(
                PowerManager.PARTIAL_WAKE_LOCK, name);
        return new WakefulExecutor(name, wakeLock, null);
    }

    private void interruptThread(Thread thread) {
        if (thread != null && thread.isAlive()) {
            thread.interrupt();
        }
    }

    private Thread setupThread(String name, Runnable runnable) {
        Thread thread = new Thread(runnable);
        thread.setName(name);
        thread.setUncaughtExceptionHandler(mExceptionHandler);
        return thread;
    }

    /**
     * Cancel all scheduled, delayed executions of runnable.
     */
    public void cancelDelayedExecutions(Runnable runnable) {
        mReentrantLock.lock();
        try {
            Iterator<DelayedTask> iterator = mRunnableQueue.iterator();
            while (iterator.hasNext()) {
                DelayedTask next = iterator.next();
                // Uses equals, so every queued copy of the same runnable is removed.
                if (next.getRunnable().equals(runnable)) {
                    iterator.remove();
                }
            }
            // Wakes the worker so it does not keep waiting for a task that was removed.
            mCondition.signal();
        } finally {
            mReentrantLock.unlock();
        }
    }

    /**
     * <p>Closes the executor and releases the wake lock used.</p>
     *
     * <p>Note that, once closed, the executor can never be used again.</p>
     */
    public synchronized void close() {
        // Makes repeated close calls do nothing.
        if (mExecutorStopped) {
            return;
        }
        mReentrantLock.lock();
        try {
            mRunnableQueue.clear();
            mExecutorStopped = true;
            mCondition.signal();
            interruptThread(mThread);
            if (mWakeLock.isHeld()) {
                // Turning off reference counting lets one release free the lock however many times
                // it was acquired; the worker's later release may then find it not held.
                mWakeLock.setReferenceCounted(false);
                mWakeLock.release();
            }
        } finally {
            mReentrantLock.unlock();
        }
    }

    /**
     * Schedules runnable to be executed as soon as possible.
     *
     * @param runnable The Runnable whose run method will be invoked.
     */
    @Override
    public void execute(Runnable runnable) {
        executeDelayed(runnable, 0);
    }

    /**
     * Schedules runnable to be executed after delay milliseconds have passed.
     *
     * @param runnable The Runnable whose run method will be invoked.
     * @param delay    Time in milliseconds to wait before running the task.
     * @throws IllegalArgumentException if delay is negative or if delay exceeds 30000 ms.
     */
    public void executeDelayed(Runnable runnable, int delay) {
        // After close, new work is silently dropped rather than rejected.
        if (mExecutorStopped) {
            return;
        }
        // Range is 0 to 30000 ms; both limits are checked before the lock is taken.
        if (delay > MAX_DELAY) {
            throw new IllegalArgumentException("Delay is too long");
        }
        if (delay < 0) {
            throw new IllegalArgumentException("Delay has to be a positive value");
        }

        mReentrantLock.lock();
        try {
            mRunnableQueue.offer(new DelayedTask(runnable, delay));
            // Wakes the worker either from the idle wait or from waiting on a later task, so the
            // new task is seen.
            mCondition.signal();
        } finally {
            mReentrantLock.unlock();
        }
    }

    /**
     * Returns true if specified thread is the thread belonging to the executor.
     *
     * @param thread that possibly owns the executor.
     * @return true if specified thread is the thread belonging to the executor.
     */
    public boolean isExecutorThread(Thread thread) {
        // Lets callers spot when they are already on the executor thread.
        return mThread.equals(thread);
    }

}
