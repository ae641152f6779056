package jp.co.draratro.agent.client.dialog.runner;

import com.google.common.base.Preconditions;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import jp.co.draratro.agent.client.dialog.api.listener.DialogTaskListener;
import jp.co.draratro.agent.client.dialog.api.listener.DialogTaskStatus;
import jp.co.draratro.agent.client.dialog.api.listener.ObservableDialogTask;
import jp.co.draratro.agent.client.dialog.api.listener.task.DialogTask;
import jp.co.draratro.agent.client.dialog.api.listener.task.DialogTaskResult;

import org.a.b_2;
import org.a.c_2;

/**
 * Runner class for background task.
 */
public final class BackgroundDialogTaskRunner implements Closeable {
    private static final b_2 LOGGER = c_2.eW(BackgroundDialogTaskRunner.class.getSimpleName());

    private final List<TaskFuture> dialogTasks = new ArrayList<TaskFuture>();
    /**
     * Each runner instance has its own queue of 20 slots; a task is rejected only
     * when this queue is full and the pool already has 20 threads.
     */
    private final BlockingQueue<Runnable> queue = new LinkedBlockingQueue<Runnable>(20);
    /**
     * Keep-alive is 1 second, so threads above the single core thread exit after one idle second.
     */
    private final ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 20, 1, TimeUnit.SECONDS, queue);

    /**
     * constructor.
     */
    public BackgroundDialogTaskRunner() {
        LOGGER.eS("ctor() enter");
        LOGGER.eS("ctor() leave");
    }

    /**
     * Waits up to 60 seconds for a graceful stop, then interrupts running work and waits up to 60
     * more; on interruption it forces shutdown and restores the interrupt flag for the caller.
     */
    private static void shutdownAndAwait(final ExecutorService executor) {
        try {
            LOGGER.eS("shutdownAndAwaitTermination() enter");
            executor.shutdown(); // Disable new tasks from being submitted
            if (executor.awaitTermination(60, TimeUnit.SECONDS)) { // Wait a while for existing tasks to terminate
                return;
            }
            LOGGER.eS("shutdownAndAwaitTermination() timeout once");
            executor.shutdownNow(); // Cancel currently executing tasks
            if (executor.awaitTermination(60, TimeUnit.SECONDS)) { // Wait a while for tasks to respond to being cancelled
                return;
            }
            LOGGER.eS("shutdownAndAwaitTermination() timeout twice");
        } catch (InterruptedException e) {
            LOGGER.eS("shutdownAndAwaitTermination() interrupted");
            executor.shutdownNow();
            Thread.currentThread().interrupt();
        } finally {
            LOGGER.eS("shutdownAndAwaitTermination() leave");
        }
    }

    /**
     * Pairs a task with its executor future so cancelling can both interrupt the worker thread and
     * call the task's own cancel.
     */
    private static final class TaskFuture {
        private final DialogTask task;
        private Future<Void> mFuture;

        private TaskFuture(final DialogTask task) {
            Preconditions.checkNotNull(task);
            this.task = task;
        }

        private synchronized void start(final ExecutorService executorService) {
            LOGGER.eS("DialogTaskFuture#start() enter");
            Preconditions.checkNotNull(executorService);
            // A TaskFuture may be started only once; a second start fails this check.
            Preconditions.checkState(mFuture == null);
            mFuture = executorService.submit(new Callable<Void>() {
                @Override
                public Void call() {
                    try {
                        LOGGER.eS("DialogTaskFuture#start() call enter");
                        task.start();
                    } finally {
                        LOGGER.eS("DialogTaskFuture#start() call leave");
                    }
                    return null;
                }
            });
            LOGGER.eS("DialogTaskFuture#start() leave");
        }

        /**
         * Clearing mFuture makes a repeated cancel skip the interrupt, but task.cancel() still
         * runs every time.
         */
        private synchronized void cancel() {
            LOGGER.eS("DialogTaskFuture#cancel() enter");
            if (mFuture != null) {
                LOGGER.eS("DialogTaskFuture#cancel() mFuture.cancel(true)");
                mFuture.cancel(true);
                mFuture = null;
            } else {
                LOGGER.eS("DialogTaskFuture#cancel() mFuture is null then skip cancel(true)");
            }
            LOGGER.eS("DialogTaskFuture#cancel() mDialogTask.cancel(true)");
            task.cancel();
            LOGGER.eS("DialogTaskFuture#cancel() leave");
        }
    }

    /**
     * Cancel all of background {@link DialogTask}<br>.
     */
    public void cancelAll() {
        LOGGER.eS("cancelAllBackgroundDialogTasks() enter");
        // Tasks are listed when submitted, so a task still queued in the executor is cancelled
        // here as well.
        synchronized (dialogTasks) {
            LOGGER.l("cancelAllBackgroundDialogTasks() dialogTask count:{}", dialogTasks.size());
            // If a task's cancel calls onEnd on this same thread, the removal in onEnd changes the
            // list during this loop.
            for (TaskFuture task : dialogTasks) {
                task.cancel();
            }
            // A task cancelled while still queued never runs, so no onEnd would remove it.
            dialogTasks.clear();
        }
        LOGGER.eS("cancelAllBackgroundDialogTasks() leave");
    }

    /**
     * Cancel registered {@link DialogTask}.
     * 
     * @param dialogTask {@link DialogTask}
     */
    public void cancelTask(final DialogTask dialogTask) {
        synchronized (dialogTasks) {
            LOGGER.k("cancelBackgroundDialogTask() dialogTask={}", dialogTask);
            for (TaskFuture task : dialogTasks) {
                // Matching is by identity, and only the first match is cancelled; an unknown or
                // finished task is ignored.
                if (task.task == dialogTask) {
                    task.cancel();
                    dialogTasks.remove(task);
                    LOGGER.k("cancelBackgroundDialogTask() : ###### cancel success. dialogTask={} ######", dialogTask);
                    return;
                }
            }
        }
    }

    /**
     * Start new background {@link DialogTask}.
     * 
     * @param dialogTask {@link DialogTask}
     */
    public void startTask(final ObservableDialogTask<DialogTaskResult> dialogTask) {
        LOGGER.eS("startBackgroundDialogTask() enter");
        final TaskFuture future = new TaskFuture(dialogTask);
        // The listener is added before submission so onStart cannot fire before it exists; the
        // task is listed here when submitted.
        dialogTask.addListener(new DialogTaskListener<DialogTaskResult>() {
            private void removeTask(final DialogTaskResult dialogTaskResult) {
                LOGGER.eS("DialogTaskListener#onEnd() enter");
                synchronized (dialogTasks) {
                    dialogTasks.remove(future);
                    LOGGER.l("DialogTaskListener#onEnd() dialogTask removed:{}", dialogTasks.size());
                }
                LOGGER.eS("DialogTaskListener#onEnd() leave");
            }

            @Override
            public void onEnd(final DialogTaskResult result) {
                removeTask(result);
            }

            @Override
            public void onStart(final DialogTaskStatus status) {
                try {
                    LOGGER.eS("DialogTaskListener#onStart() enter");
                    synchronized (dialogTasks) {
                        if (!dialogTasks.contains(future)) {
                            dialogTasks.add(future);
                        }
                        LOGGER.l("DialogTaskListener#onStart() dialogTask added:{}", dialogTasks.size());
                    }
                } finally {
                    // status must be non-null, as its error code is read even when adding fails.
                    LOGGER.l("DialogTaskListener#onStart() leave {}", status.getErrorCode());
                }
            }
        });
        synchronized (dialogTasks) {
            dialogTasks.add(future);
            try {
                future.start(executor);
            } catch (RejectedExecutionException e) {
                dialogTasks.remove(future);
                LOGGER.l("startBackgroundDialogTask() error:{}", e.getClass().getSimpleName());
            }
        }
        LOGGER.eS("startBackgroundDialogTask() leave");
    }

    @Override
    public void close() {
        LOGGER.eS("close() enter");
        // Tasks are cancelled before shutdown so the graceful wait is not spent on work that would
        // be dropped anyway.
        cancelAll();
        shutdownAndAwait(executor);
        LOGGER.eS("close() leave");
    }
}
