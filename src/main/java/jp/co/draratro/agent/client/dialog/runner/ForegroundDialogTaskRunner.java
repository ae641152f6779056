/*
 * Keeps at most one foreground task and runs its start on a dedicated HandlerThread that the
 * constructor starts. start cancels any current task, stores the new one under the lock, and posts
 * a runnable that starts whatever task is stored when the handler thread reaches it. cancel
 * records a cancel request and cancels the stored task. Because task start and task cancel both
 * hold the lock, a cancel waits for a running start to return. close cancels the task and stops
 * the handler thread.
 */
package jp.co.draratro.agent.client.dialog.runner;

import android.os.Handler;
import android.os.HandlerThread;

import java.io.Closeable;
import java.util.concurrent.atomic.AtomicBoolean;

import jp.co.draratro.agent.client.dialog.api.listener.ForegroundDialogTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runner class for foreground task.
 */
public final class ForegroundDialogTaskRunner implements Closeable {

    private final Logger mLogger = LoggerFactory.getLogger(ForegroundDialogTaskRunner.class.getSimpleName());
    /**
     * Set by cancel and cleared early in start, so a cancel that arrives during start's internal
     * cancel makes that start return without storing its task.
     */
    private final AtomicBoolean cancelRequested = new AtomicBoolean(false);
    /**
     * Lets only one internalCancel proceed at a time; a concurrent call returns at once without
     * waiting for the cancel in progress.
     */
    private final AtomicBoolean cancelInProgress = new AtomicBoolean(false);
    private final HandlerThread handlerThread;

    private final Object lock = new Object();
    /**
     * Guarded by lock; null when no task is stored. cancel sets it back to null, so an already
     * posted runnable finds nothing to start.
     */
    private ForegroundDialogTask task;

    /**
     * constructor.
     */
    public ForegroundDialogTaskRunner() {
        mLogger.debug("ctor() enter");
        handlerThread = new HandlerThread(getClass().getSimpleName());
        handlerThread.start();
        mLogger.debug("ctor() leave");
    }

    private void internalCancel() {
        try {
            mLogger.debug("internalCancelForegroundDialogTask() enter");
            if (!cancelInProgress.compareAndSet(false, true)) {
                mLogger.debug("internalCancelForegroundDialogTask() canceling in progress then skip");
                return;
            }
            mLogger.debug("internalCancelForegroundDialogTask() sync wait");
            synchronized (lock) {
                mLogger.debug("internalCancelForegroundDialogTask() sync enter");
                if (task != null) {
                    mLogger.debug("internalCancelForegroundDialogTask() {}#cancel() invoke", task.getClass().getSimpleName());
                    task.cancel();
                    mLogger.debug("internalCancelForegroundDialogTask() {}#cancel() returned", task.getClass().getSimpleName());
                    task = null;
                    mLogger.debug("internalCancelForegroundDialogTask() mForegroundDialogTaskInProgress:{}", task);
                }
                mLogger.debug("internalCancelForegroundDialogTask() sync leave");
            }
            cancelInProgress.set(false);
        } finally {
            mLogger.debug("internalCancelForegroundDialogTask() leave");
        }
    }

    private final class ForegroundRunnable implements Runnable {
        @Override
        public void run() {
            mLogger.debug("ForegroundDialogTaskRunnable#run() enter");
            mLogger.debug("ForegroundDialogTaskRunnable#run() sync wait");
            // The task started is whichever one is stored when this runs, not when it was posted;
            // null means it was cancelled in between.
            synchronized (lock) {
                mLogger.debug("ForegroundDialogTaskRunnable#run() sync enter");
                if (task != null) {
                    mLogger.debug("ForegroundDialogTaskRunnable#run() {}#start() invoke", task.getClass().getSimpleName());
                    task.start();
                    mLogger.debug("ForegroundDialogTaskRunnable#run() {}#start() returned", task.getClass().getSimpleName());
                } else {
                    mLogger.debug("ForegroundDialogTaskRunnable#run() mForegroundDialogTaskInProgress is null then skipped");
                }
                mLogger.debug("ForegroundDialogTaskRunnable#run() sync leave");
            }
            mLogger.debug("ForegroundDialogTaskRunnable#run() leave");
        }
    }

    /**
     * Cancel registered {@link ForegroundDialogTask}.
     */
    public void cancel() {
        mLogger.debug("cancelForegroundDialogTask() enter");
        cancelRequested.set(true);
        internalCancel();
        mLogger.debug("cancelForegroundDialogTask() leave");
    }

    /**
     * Start new foreground {@link ForegroundDialogTask}.
     * 
     * @param dialogTask {@link ForegroundDialogTask}
     */
    public void start(final ForegroundDialogTask dialogTask) {
        try {
            mLogger.debug("startForegroundDialogTask({}) enter", dialogTask.getClass().getSimpleName());
            // Clearing the request before cancelling means an earlier cancel does not block this
            // start; only a cancel arriving after this line does.
            cancelRequested.set(false);
            internalCancel();
            // A cancel requested while the previous task was being cancelled skips this start
            if (cancelRequested.get()) {
                mLogger.debug("startForegroundDialogTask() mIsCancelRequested == true then skip");
                return;
            }
            mLogger.debug("startForegroundDialogTask() sync wait");
            synchronized (lock) {
                mLogger.debug("startForegroundDialogTask() sync enter");
                task = dialogTask;
                mLogger.debug("startForegroundDialogTask() sync leave");
            }
            // Posting queues the start on the handler thread, so this method returns without
            // waiting for the task to run.
            new Handler(handlerThread.getLooper()).post(new ForegroundRunnable());
        } finally {
            mLogger.debug("startForegroundDialogTask() leave");
        }
    }

    @Override
    public void close() {
        mLogger.debug("close() enter");
        internalCancel();
        // quit drops runnables still waiting in the looper's queue; join then waits for a running
        // one to return.
        handlerThread.quit();
        try {
            mLogger.debug("close() join wait");
            handlerThread.join();
            mLogger.debug("close() join done");
        } catch (InterruptedException e) {
            mLogger.debug("close() join interrupted");
        }
        mLogger.debug("close() leave");
    }
}
