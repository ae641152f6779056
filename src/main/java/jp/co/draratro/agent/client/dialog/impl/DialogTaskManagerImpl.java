/*
 * Implements the task manager by passing each call to one of two runners it owns. The foreground
 * runner holds the single current foreground task, and the background runner holds any number of
 * concurrent background tasks. Both runners are created with the manager, so the foreground
 * handler thread starts at construction.
 */
package jp.co.draratro.agent.client.dialog.impl;

import jp.co.draratro.agent.client.dialog.api.DialogTaskManager;
import jp.co.draratro.agent.client.dialog.api.listener.ForegroundDialogTask;
import jp.co.draratro.agent.client.dialog.api.listener.ObservableDialogTask;
import jp.co.draratro.agent.client.dialog.api.listener.task.DialogTask;
import jp.co.draratro.agent.client.dialog.api.listener.task.DialogTaskResult;
import jp.co.draratro.agent.client.dialog.runner.BackgroundDialogTaskRunner;
import jp.co.draratro.agent.client.dialog.runner.ForegroundDialogTaskRunner;

/**
 * Impl class of {@link DialogTaskManager}.
 */
public final class DialogTaskManagerImpl implements DialogTaskManager {
    private final ForegroundDialogTaskRunner foregroundRunner = new ForegroundDialogTaskRunner();
    private final BackgroundDialogTaskRunner backgroundRunner = new BackgroundDialogTaskRunner();

    @Override
    public void cancelForeground() {
        foregroundRunner.cancel();
    }

    /**
     * Cancels the foreground task first, then every listed background task.
     */
    @Override
    public void cancelAllBackground() {
        cancelForeground();
        backgroundRunner.cancelAll();
    }

    @Override
    public void cancelBackgroundTask(final DialogTask task) {
        backgroundRunner.cancelTask(task);
    }

    @Override
    public void startBackgroundTask(final ObservableDialogTask<DialogTaskResult> task) {
        backgroundRunner.startTask(task);
    }

    @Override
    public void startForegroundTask(final ForegroundDialogTask task) {
        foregroundRunner.start(task);
    }

    /**
     * Closes foreground first, then background; the background close can block through two
     * 60-second waits for its pool to end.
     */
    @Override
    public void close() {
        foregroundRunner.close();
        backgroundRunner.close();
    }
}
