package jp.co.draratro.agent.client.dialog.api.listener;

import jp.co.draratro.agent.client.dialog.api.listener.task.DialogTask;
import jp.co.draratro.agent.client.dialog.api.listener.task.DialogTaskResult;

/**
 * DialogTask that notifies listeners of its start and end.
 * @param <T> the results of a task
 */
public interface ObservableDialogTask <T extends DialogTaskResult> extends DialogTask {
    /**
     * Add listener.
     * 
     * @param listener DialogTaskListener
     */
    void addListener(DialogTaskListener<T> listener);
}
