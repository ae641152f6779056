package jp.co.draratro.agent.client.dialog.runner;

import android.os.Handler;
import android.os.HandlerThread;

import java.io.Closeable;
import java.util.concurrent.atomic.AtomicBoolean;

import jp.co.draratro.agent.client.dialog.api.listener.ForegroundDialogTask;

import org.a.b_2;
import org.a.c_2;

/**
 * Runner class for foreground task.
 */
public final class ForegroundDialogTaskRunner implements Closeable {

    private final b_2 mLogger = c_2.eW(ForegroundDialogTaskRunner.class.getSimpleName());
    private final AtomicBoolean cancelRequested = new AtomicBoolean(false);
    /**
     * Guards internalCancel so concurrent callers do not block on the lock; a second caller
     * returns at once without waiting.
     */
    private final AtomicBoolean cancelInProgress = new AtomicBoolean(false);
    private final HandlerThread handlerThread;

    private final Object lock = new Object();
    /**
     * Guarded by lock; holds the task being run, or null once it has been cancelled.
     */
    private ForegroundDialogTask task;

    /**
     * constructor.
     */
    public ForegroundDialogTaskRunner() {
        mLogger.eS("ctor() enter");
        handlerThread = new HandlerThread(getClass().getSimpleName());
        handlerThread.start();
        mLogger.eS("ctor() leave");
    }

    private void internalCancel() {
        try {
            mLogger.eS("internalCancelForegroundDialogTask() enter");
            // If another thread is already cancelling, this call returns before the task is
            // cleared, so the caller may continue while the old task is still set.
            if (!cancelInProgress.compareAndSet(false, true)) {
                mLogger.eS("internalCancelForegroundDialogTask() canceling in progress then skip");
                return;
            }
            mLogger.eS("internalCancelForegroundDialogTask() sync wait");
            synchronized (lock) {
                mLogger.eS("internalCancelForegroundDialogTask() sync enter");
                if (task != null) {
                    mLogger.l("internalCancelForegroundDialogTask() {}#cancel() invoke", task.getClass().getSimpleName());
                    task.cancel();
                    mLogger.l("internalCancelForegroundDialogTask() {}#cancel() returned", task.getClass().getSimpleName());
                    task = null;
                    mLogger.l("internalCancelForegroundDialogTask() mForegroundDialogTaskInProgress:{}", task);
                }
                mLogger.eS("internalCancelForegroundDialogTask() sync leave");
            }
            cancelInProgress.set(false);
        } finally {
            mLogger.eS("internalCancelForegroundDialogTask() leave");
        }
    }

    private final class ForegroundRunnable implements Runnable {
        @Override
        public void run() {
            mLogger.eS("ForegroundDialogTaskRunnable#run() enter");
            mLogger.eS("ForegroundDialogTaskRunnable#run() sync wait");
            // start() runs while holding lock, so a cancel waits until start returns; a task whose
            // start blocks delays every cancel and next start.
            synchronized (lock) {
                mLogger.eS("ForegroundDialogTaskRunnable#run() sync enter");
                // A cancel that ran between posting and running leaves task null, so the posted
                // run does nothing.
                if (task != null) {
                    mLogger.l("ForegroundDialogTaskRunnable#run() {}#start() invoke", task.getClass().getSimpleName());
                    task.start();
                    mLogger.l("ForegroundDialogTaskRunnable#run() {}#start() returned", task.getClass().getSimpleName());
                } else {
                    mLogger.eS("ForegroundDialogTaskRunnable#run() mForegroundDialogTaskInProgress is null then skipped");
                }
                mLogger.eS("ForegroundDialogTaskRunnable#run() sync leave");
            }
            mLogger.eS("ForegroundDialogTaskRunnable#run() leave");
        }
    }

    /**
     * Cancel registered {@link ForegroundDialogTask}.
     */
    public void cancel() {
        mLogger.eS("cancelForegroundDialogTask() enter");
        cancelRequested.set(true);
        internalCancel();
        mLogger.eS("cancelForegroundDialogTask() leave");
    }

    /**
     * Start new foreground {@link ForegroundDialogTask}.
     * 
     * @param dialogTask {@link ForegroundDialogTask}
     */
    public void start(final ForegroundDialogTask dialogTask) {
        try {
            mLogger.l("startForegroundDialogTask({}) enter", dialogTask.getClass().getSimpleName());
            // The flag is cleared before cancelling, so only a cancel() arriving during this
            // start's own cancel step stops the start.
            cancelRequested.set(false);
            internalCancel();
            // A cancel requested while the previous task was being cancelled skips this start
            if (cancelRequested.get()) {
                mLogger.eS("startForegroundDialogTask() mIsCancelRequested == true then skip");
                return;
            }
            mLogger.eS("startForegroundDialogTask() sync wait");
            synchronized (lock) {
                mLogger.eS("startForegroundDialogTask() sync enter");
                task = dialogTask;
                mLogger.eS("startForegroundDialogTask() sync leave");
            }
            // A new Handler is made per post; all of them share one looper thread, so foreground
            // tasks run one at a time in posting order.
            new Handler(handlerThread.getLooper()).post(new ForegroundRunnable());
        } finally {
            mLogger.eS("startForegroundDialogTask() leave");
        }
    }

    @Override
    public void close() {
        mLogger.eS("close() enter");
        // The current task is cancelled before the looper quits; runnables still queued are
        // dropped by quit.
        internalCancel();
        handlerThread.quit();
        try {
            mLogger.eS("close() join wait");
            handlerThread.join();
            mLogger.eS("close() join done");
        } catch (InterruptedException e) {
            // The interrupt is logged only and the thread's interrupt flag is not restored.
            mLogger.eS("close() join interrupted");
        }
        mLogger.eS("close() leave");
    }
}
