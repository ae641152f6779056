/*
 * Result type of an execution task, giving its recipe result and service status.
 */
package jp.co.draratro.agent.client.recipe.execution.result;

import com.draratro.csx.sagent.util.common.ServiceStatus;

import jp.co.draratro.agent.client.dialog.api.listener.task.DialogTaskResult;

public interface ExecutionState extends DialogTaskResult {

    RecipeResult getRecipeResult();

    ServiceStatus getServiceStatus();
}
