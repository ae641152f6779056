/*
 * Holds the error code, service status and recipe result of one dialog response, and decides
 * whether the response is worth presenting. isUseful first requires success. It then pulls the
 * presentations, recipe function and function state out of the recipe result and lets a
 * ResultChecker judge them. DefaultChecker accepts any response that carries at least one message.
 */
package jp.co.draratro.agent.client.model.dialog.dialog_conduct.service;

import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.recipe.common.presentation.Presentation;
import com.draratro.csx.sagent.recipe.common.presentation.RecipeFunction;
import com.draratro.csx.sagent.recipe.common.presentation.RecipeFunctionState;
import com.draratro.csx.sagent.util.common.SAgentErrorCode;
import com.draratro.csx.sagent.util.common.ServiceStatus;

import java.util.ArrayList;
import java.util.List;

import jp.co.draratro.agent.client.recipe.execution.presentation.PresentationSet;
import jp.co.draratro.agent.client.recipe.execution.result.RecipeResult;

/**
 * 会話の応答結果を表す.
 */
public class InteractionResult {

    /**
     * Lets callers plug in their own rule for whether a successful response should be presented.
     */
    public interface ResultChecker {
        boolean isUsefulPresentation(List<Presentation> presentations, RecipeFunction recipeFunction, RecipeFunctionState recipeFunctionState);
    }

    public static class DefaultChecker implements ResultChecker {

        @Override
        public boolean isUsefulPresentation(List<Presentation> presentations, RecipeFunction recipeFunction, RecipeFunctionState recipeFunctionState) {
            return !isEmptyMessages(presentations);
        }

        /**
         * Gathers the messages of every presentation into one list and reports whether it is
         * empty, so an empty presentations list, or presentations that all have no messages, count
         * as empty.
         */
        protected boolean isEmptyMessages(List<Presentation> presentations) {
            List<Object> list = new ArrayList<>();
            for (Presentation presentation : presentations) {
                list.addAll(presentation.getMessages());
            }
            return list.isEmpty();
        }
    }

    private final SAgentErrorCode mErrorCode;
    private final ServiceStatus mServiceStatus;
    private final RecipeResult mRecipeResult;

    public InteractionResult(final SAgentErrorCode mErrorCode, final ServiceStatus mServiceStatus, final RecipeResult mRecipeResult) {
        this.mErrorCode = mErrorCode;
        this.mServiceStatus = mServiceStatus;
        this.mRecipeResult = mRecipeResult;
    }

    public SAgentErrorCode getErrorCode() {
        return mErrorCode;
    }

    public RecipeResult getRecipeResult() {
        return mRecipeResult;
    }

    public ServiceStatus getServiceStatus() {
        return mServiceStatus;
    }

    /**
     * 会話の応答に成功しているか.
     * @return true 成功している場合
     */
    public boolean isSucceeded() {
        // Comparing from the constant means a null error code yields false rather than an
        // exception.
        return SAgentErrorCode.NO_ERROR.equals(mErrorCode);
    }

    public boolean isUseful(final ResultChecker checker) {
        // A failed response is never useful, and the checker is not called for it.
        if (!isSucceeded()) {
            return false;
        }

        // A succeeded result without a recipe result throws IllegalStateException here.
        Preconditions.checkState(mRecipeResult != null, "if recipe execution succeeded, mRecipeResult must not null.");

        final PresentationSet presentationSet = mRecipeResult.getPresentationSet();
        final RecipeFunction recipeFunction = presentationSet.getRecipeFunction().getRecipeFunction();
        final RecipeFunctionState recipeFunctionState = presentationSet.getRecipeFunctionStateInfo().getRecipeFunctionState();
        return checker.isUsefulPresentation(presentationSet.getPresentations(), recipeFunction, recipeFunctionState);
    }

    @Override
    public String toString() {
        return com.google.common.base.MoreObjects.toStringHelper(InteractionResult.class)
            .add("mErrorCode", mErrorCode)
            .add("mServiceStatus", mServiceStatus)
            .add("mRecipeResult", mRecipeResult).toString();
    }
}
