/*
 * Runs background dialog tasks on a thread pool and keeps a list of the tasks that have been
 * submitted and have not yet ended or been cancelled. startTask wraps a task in a TaskFuture,
 * attaches a listener that unlists it on onEnd, then lists and submits it under the list's lock.
 * cancelTask and cancelAll cancel both the pool future and the task itself. Every access to the
 * list is synchronized on the list, and close cancels all tasks before shutting the pool down.
 */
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

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runner class for background task.
 */
public final class BackgroundDialogTaskRunner implements Closeable {
    private static final Logger LOGGER = LoggerFactory.getLogger(BackgroundDialogTaskRunner.class.getSimpleName());

    /**
     * Guarded by its own monitor; holds TaskFuture wrappers, which cancelTask searches by task
     * identity.
     */
    private final List<TaskFuture> dialogTasks = new ArrayList<TaskFuture>();
    /**
     * Each runner instance has its own queue of 20 slots; a task is rejected only
     * when this queue is full and the pool already has 20 threads.
     */
    private final BlockingQueue<Runnable> queue = new LinkedBlockingQueue<Runnable>(20);
    /**
     * One core thread that does not time out; extra threads up to 20 are made only when the queue
     * is full, and each ends after one idle second.
     */
    private final ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 20, 1, TimeUnit.SECONDS, queue);

    /**
     * constructor.
     */
    public BackgroundDialogTaskRunner() {
        LOGGER.debug("ctor() enter");
        LOGGER.debug("ctor() leave");
    }

    /**
     * Lets queued and running work finish and waits up to 60 seconds, then interrupts running
     * tasks with shutdownNow and waits up to 60 seconds more. If the pool still has not ended, it
     * only logs. An interrupt while waiting forces shutdownNow and restores the interrupt flag for
     * the caller.
     */
    private static void shutdownAndAwait(final ExecutorService executor) {
        try {
            LOGGER.debug("shutdownAndAwaitTermination() enter");
            executor.shutdown(); // Disable new tasks from being submitted
            if (executor.awaitTermination(60, TimeUnit.SECONDS)) { // Wait a while for existing tasks to terminate
                return;
            }
            LOGGER.debug("shutdownAndAwaitTermination() timeout once");
            executor.shutdownNow(); // Cancel currently executing tasks
            if (executor.awaitTermination(60, TimeUnit.SECONDS)) { // Wait a while for tasks to respond to being cancelled
                return;
            }
            LOGGER.debug("shutdownAndAwaitTermination() timeout twice");
        } catch (InterruptedException e) {
            LOGGER.debug("shutdownAndAwaitTermination() interrupted");
            executor.shutdownNow();
            Thread.currentThread().interrupt();
        } finally {
            LOGGER.debug("shutdownAndAwaitTermination() leave");
        }
    }

    /**
     * Pairs a task with the Future of its submission, so one cancel both interrupts the pool
     * thread and tells the task to stop; both methods are synchronized on the wrapper.
     */
    private static final class TaskFuture {
        private final DialogTask task;
        private Future<Void> mFuture;

        private TaskFuture(final DialogTask task) {
            Preconditions.checkNotNull(task);
            this.task = task;
        }

        private synchronized void start(final ExecutorService executorService) {
            LOGGER.debug("DialogTaskFuture#start() enter");
            Preconditions.checkNotNull(executorService);
            // A wrapper holding a live Future cannot be submitted again; a second start fails with
            // IllegalStateException.
            Preconditions.checkState(mFuture == null);
            // submit throws RejectedExecutionException when the pool and queue are full, and
            // startTask catches it.
            mFuture = executorService.submit(new Callable<Void>() {
                @Override
                public Void call() {
                    try {
                        LOGGER.debug("DialogTaskFuture#start() call enter");
                        task.start();
                    } finally {
                        LOGGER.debug("DialogTaskFuture#start() call leave");
                    }
                    return null;
                }
            });
            LOGGER.debug("DialogTaskFuture#start() leave");
        }

        private synchronized void cancel() {
            LOGGER.debug("DialogTaskFuture#cancel() enter");
            if (mFuture != null) {
                LOGGER.debug("DialogTaskFuture#cancel() mFuture.cancel(true)");
                // Passing true interrupts the pool thread if the task is running; a task still in
                // the queue is skipped when its turn comes.
                mFuture.cancel(true);
                mFuture = null;
            } else {
                LOGGER.debug("DialogTaskFuture#cancel() mFuture is null then skip cancel(true)");
            }
            LOGGER.debug("DialogTaskFuture#cancel() mDialogTask.cancel(true)");
            // The task's own cancel runs whether or not it was ever submitted or has already
            // ended.
            task.cancel();
            LOGGER.debug("DialogTaskFuture#cancel() leave");
        }
    }

    /**
     * Cancel all of background {@link DialogTask}<br>.
     */
    public void cancelAll() {
        LOGGER.debug("cancelAllBackgroundDialogTasks() enter");
        // Tasks are listed when submitted, so a task still queued in the executor is cancelled
        // here as well.
        synchronized (dialogTasks) {
            LOGGER.debug("cancelAllBackgroundDialogTasks() dialogTask count:{}", dialogTasks.size());
            for (TaskFuture task : dialogTasks) {
                task.cancel();
            }
            // A task cancelled while still queued never runs, so no onEnd would remove it.
            dialogTasks.clear();
        }
        LOGGER.debug("cancelAllBackgroundDialogTasks() leave");
    }

    /**
     * Cancel registered {@link DialogTask}.
     * 
     * @param dialogTask {@link DialogTask}
     */
    public void cancelTask(final DialogTask dialogTask) {
        synchronized (dialogTasks) {
            LOGGER.trace("cancelBackgroundDialogTask() dialogTask={}", dialogTask);
            // Matches by reference, and only the first match is cancelled and removed. The
            // immediate return keeps the removal from breaking the for-each loop. A task that is
            // not listed is ignored.
            for (TaskFuture task : dialogTasks) {
                if (task.task == dialogTask) {
                    task.cancel();
                    dialogTasks.remove(task);
                    LOGGER.trace("cancelBackgroundDialogTask() : ###### cancel success. dialogTask={} ######", dialogTask);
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
        LOGGER.debug("startBackgroundDialogTask() enter");
        // A null task fails here in checkNotNull, before any listener is added.
        final TaskFuture future = new TaskFuture(dialogTask);
        // The listener is added before submission so onStart cannot fire before it exists; the
        // task is listed here when submitted.
        dialogTask.addListener(new DialogTaskListener<DialogTaskResult>() {
            private void removeTask(final DialogTaskResult dialogTaskResult) {
                LOGGER.debug("DialogTaskListener#onEnd() enter");
                synchronized (dialogTasks) {
                    // Removes the same wrapper captured at start, so this does nothing if
                    // cancelTask or cancelAll already removed it.
                    dialogTasks.remove(future);
                    LOGGER.debug("DialogTaskListener#onEnd() dialogTask removed:{}", dialogTasks.size());
                }
                LOGGER.debug("DialogTaskListener#onEnd() leave");
            }

            @Override
            public void onEnd(final DialogTaskResult result) {
                removeTask(result);
            }

            @Override
            public void onStart(final DialogTaskStatus status) {
                try {
                    LOGGER.debug("DialogTaskListener#onStart() enter");
                    synchronized (dialogTasks) {
                        // Adds the wrapper only if it is absent, so onStart never duplicates the
                        // entry listed at submission.
                        if (!dialogTasks.contains(future)) {
                            dialogTasks.add(future);
                        }
                        LOGGER.debug("DialogTaskListener#onStart() dialogTask added:{}", dialogTasks.size());
                    }
                } finally {
                    LOGGER.debug("DialogTaskListener#onStart() leave {}", status.getErrorCode());
                }
            }
        });
        // Holding the lock across listing and submitting means a fast task's onEnd blocks until
        // the add has happened. A rejected submission is unlisted again, so the list holds only
        // accepted tasks.
        synchronized (dialogTasks) {
            dialogTasks.add(future);
            try {
                future.start(executor);
            } catch (RejectedExecutionException e) {
                dialogTasks.remove(future);
                LOGGER.debug("startBackgroundDialogTask() error:{}", e.getClass().getSimpleName());
            }
        }
        LOGGER.debug("startBackgroundDialogTask() leave");
    }

    @Override
    public void close() {
        LOGGER.debug("close() enter");
        // Cancelling first means queued tasks do nothing during the shutdown wait, and running
        // ones are interrupted.
        cancelAll();
        shutdownAndAwait(executor);
        LOGGER.debug("close() leave");
    }
}
