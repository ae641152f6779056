/*
 * Dialog task whose results are ServiceDialogResultImpl objects. It changes only how results are
 * built, so start and end are reported to the task context's dialog task exactly as in the base
 * class.
 */
package jp.co.draratro.agent.client.dialog.task;

import com.draratro.csx.sagent.util.common.SAgentErrorCode;
import com.draratro.csx.sagent.util.common.ServiceStatus;

import jp.co.draratro.agent.client.dialog.api.listener.ErrorCodeSource;
import jp.co.draratro.agent.client.recipe.execution.result.ExecutionResult;
import jp.co.draratro.agent.client.recipe.execution.result.RecipeResult;
import jp.co.draratro.agent.client.recipe.execution.result.ServiceRequest;
import jp.co.draratro.agent.client.recipe.execution.result.ServiceState;

/**
 * Class for service dialog task.
 *
 */
public final class ServiceDialogTaskImpl extends AbstractDialogTask implements ExecutionResult {

    private final ServiceRequest config;

    /**
     * Initialize ServiceDialogTaskImpl.
     * @param config ServiceRequest
     */
    public ServiceDialogTaskImpl(final ServiceRequest config) {
        super(config);
        this.config = config;
    }

    /**
     * Every end path in the base class builds its result here, so each reported result is a
     * ServiceState.
     */
    @Override
    protected ErrorCodeSource buildResult(final SAgentErrorCode errorCode,
            final ServiceStatus serviceStatus, final RecipeResult recipeResult) {
        return createDialogResult(errorCode, serviceStatus, recipeResult);
    }

    /**
     * Hook behind buildResult; a subclass overriding it changes the result type of every end.
     */
    protected ServiceState createDialogResult(final SAgentErrorCode errorCode, final ServiceStatus serviceStatus, final RecipeResult recipeResult) {
        return new ServiceDialogResultImpl(errorCode, serviceStatus, recipeResult);
    }

}
