package jp.co.draratro.agent.client.dialog.api;

import java.io.Closeable;

import jp.co.draratro.agent.client.dialog.api.listener.ForegroundDialogTask;
import jp.co.draratro.agent.client.dialog.api.listener.ObservableDialogTask;
import jp.co.draratro.agent.client.dialog.api.listener.task.DialogTask;
import jp.co.draratro.agent.client.dialog.api.listener.task.DialogTaskResult;

/**
 * DialogTaskをマネージするインターフェイス。
 */
public interface DialogTaskManager extends Closeable {
    /**
     * Start foreground task.
     * 
     * @param task Dialog task
     */
    void startForegroundTask(ForegroundDialogTask task);

    /**
     * Start background task.
     * 
     * @param task Dialog task
     */
    void startBackgroundTask(ObservableDialogTask<DialogTaskResult> task);

    /**
     * Cancel foreground task.
     */
    void cancelForeground();

    /**
     * Cancel background task.
     * 
     * @param task Dialog task
     */
    void cancelBackgroundTask(DialogTask task);

    /**
     * Cancel the foreground task and all background tasks.
     */
    void cancelAllBackground();
}
