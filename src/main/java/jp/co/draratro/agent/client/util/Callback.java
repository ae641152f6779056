package jp.co.draratro.agent.client.util;

/**
 * Told when a piece of work has finished.
 */
public interface Callback {

    /**
     * Called when the work has finished.
     */
    void onFinished();
}
