/*
 * Background task result that reports a service's recipe result together with its current service
 * status.
 */
package jp.co.draratro.agent.client.recipe.execution.result;

import com.draratro.csx.sagent.util.common.ServiceStatus;

import jp.co.draratro.agent.client.dialog.api.listener.task.BackgroundDialogTaskResult;

/**
 * The Interface ServiceState.
 */
public interface ServiceState extends BackgroundDialogTaskResult {

    RecipeResult getRecipeResult();

    ServiceStatus getServiceStatus();
}
