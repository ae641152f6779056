package jp.co.draratro.agent.client.dialog.api.listener;

/**
 * DialogTaskに結果を通知するリスナーのインターフェイス。
 * @param <T> the results of a task
 */
public interface DialogTaskListener <T extends ErrorCodeSource> {

    /**
     * Callback when task started.
     * @param status status related task
     */
    void onStart(final DialogTaskStatus status);

    /**
     * Callback when task ended.
     * @param result the results of a task
     */
    void onEnd(final T result);

}
