package jp.co.draratro.agent.client.recipe.execution.result;

import jp.co.draratro.agent.client.dialog.api.listener.ForegroundDialogTask;

/**
 * The Interface ExecutionResult.
 */
public interface ExecutionResult extends ForegroundDialogTask{
    //empty
}
