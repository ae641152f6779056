package jp.co.draratro.agent.client.dialog.api;

import jp.co.draratro.agent.client.dialog.impl.DialogTaskManagerImpl;

/**
 * Factory of {@link DialogTaskManager}.
 */
public final class DialogTaskManagerFactory {

    /**
     * Create instance.
     * 
     * @return DialogTaskManager
     */
    public static DialogTaskManager create() {
        // Each call returns a new manager with its own handler thread and executor, so each one
        // must be closed.
        return new DialogTaskManagerImpl();
    }
}
