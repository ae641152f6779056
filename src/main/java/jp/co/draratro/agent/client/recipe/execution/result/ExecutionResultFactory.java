package jp.co.draratro.agent.client.recipe.execution.result;

import jp.co.draratro.agent.client.dialog.task.ServiceDialogTaskImpl;

/**
 * The Class ExecutionResultFactory.
 *
 */
public final class ExecutionResultFactory {

    /**
     * Creates an execution result task.
     *
     * @param request the request
     * @return the execution result
     */
    public static ExecutionResult create(final ServiceRequest request) {
        // The returned task runs the given service request as a foreground dialog task.
        return new ServiceDialogTaskImpl(request);
    }

}
