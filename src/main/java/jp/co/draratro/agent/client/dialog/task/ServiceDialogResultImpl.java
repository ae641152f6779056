/*
 * Immutable ServiceState that ServiceDialogTaskImpl builds for each end of a dialog turn; it holds
 * an error code, an optional service status and the turn's recipe result.
 */
package jp.co.draratro.agent.client.dialog.task;

import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.util.common.SAgentErrorCode;
import com.draratro.csx.sagent.util.common.ServiceStatus;

import jp.co.draratro.agent.client.recipe.execution.result.RecipeResult;
import jp.co.draratro.agent.client.recipe.execution.result.ServiceState;

/**
 * Class for service dialog task result.
 *
 */
public final class ServiceDialogResultImpl implements ServiceState {

    private final SAgentErrorCode mErrorCode;

    private final ServiceStatus mServiceStatus;

    private final RecipeResult mRecipeResult;

    /**
     * Initialize ServiceDialogResultImpl.
     * @param errorCode SAgentErrorCode
     * @param serviceStatus ServiceStatus
     * @param recipeResult RecipeResult
     */
    public ServiceDialogResultImpl(final SAgentErrorCode errorCode, final ServiceStatus serviceStatus, final RecipeResult recipeResult) {
        // A null error code or recipe result throws NullPointerException. A null service status is
        // accepted, since AbstractDialogTask passes null on every end path except onError.
        Preconditions.checkNotNull(errorCode);
        Preconditions.checkNotNull(recipeResult);
        this.mErrorCode = errorCode;
        this.mServiceStatus = serviceStatus;
        this.mRecipeResult = recipeResult;
    }

    @Override
    public SAgentErrorCode getErrorCode() {
        return this.mErrorCode;
    }

    @Override
    public RecipeResult getRecipeResult() {
        return this.mRecipeResult;
    }

    @Override
    public ServiceStatus getServiceStatus() {
        return this.mServiceStatus;
    }

}
