/*
 * Wraps the execution request in a new ListenerDialogTask, which is returned as a raw
 * ExecutionTask.
 */
package jp.co.draratro.agent.client.recipe.execution.result;

import jp.co.draratro.agent.client.dialog.task.ListenerDialogTask;

/**
 * The ExecutionTaskFactory class create ExecutionTask objects.
 */
public final class ExecutionTaskFactory {

    public static ExecutionTask create(final ExecutionRequest request) {
        return new ListenerDialogTask(request);
    }
}
