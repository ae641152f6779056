package jp.co.draratro.agent.client.recipe.execution.result;

import jp.co.draratro.agent.client.dialog.api.listener.ObservableDialogTask;

/**
 * The Interface ExecutionTask.
 */
public interface ExecutionTask<T extends ExecutionState> extends ObservableDialogTask<T> {
    // Empty
}
