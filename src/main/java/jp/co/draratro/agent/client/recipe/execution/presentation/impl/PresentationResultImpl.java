/*
 * Immutable outcome of a presentation task that pairs the error code it ended with and the
 * request's recipe result. The error code is required, and the constructor throws
 * IllegalArgumentException when it is null. A null recipe result is accepted and returned as it
 * is.
 */
package jp.co.draratro.agent.client.recipe.execution.presentation.impl;

import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.util.common.SAgentErrorCode;

import jp.co.draratro.agent.client.recipe.execution.presentation.PresentationResult;
import jp.co.draratro.agent.client.recipe.execution.result.RecipeResult;

/**
 * The Class PresentationResultImpl.
 */
public final class PresentationResultImpl implements PresentationResult {

    private final SAgentErrorCode mErrorCode;

    private final RecipeResult mRecipeResult;

    public PresentationResultImpl(SAgentErrorCode errorCode, RecipeResult recipeResult) {
        Preconditions.checkArgument(errorCode != null);
        mErrorCode = errorCode;
        mRecipeResult = recipeResult;
    }

    @Override
    public SAgentErrorCode getErrorCode() {
        return mErrorCode;
    }

    @Override
    public RecipeResult getRecipeResult() {
        return mRecipeResult;
    }
}
