package jp.co.draratro.agent.client.dialog.api.listener.task;

/**
 * Dialog task that can be started and cancelled.
 */
public interface DialogTask {

    /**
     * Start this task.
     */
    void start();

    /**
     * Cancel this task.
     */
    void cancel();

}
