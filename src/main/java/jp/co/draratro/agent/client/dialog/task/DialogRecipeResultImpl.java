/*
 * Immutable recipe result holding a turn's start time, its presentations and the
 * RecipeManagerInvoker that ran it; AbstractDialogTask reads the invoker back from the previous
 * turn's result to carry settings forward.
 */
package jp.co.draratro.agent.client.dialog.task;

import com.draratro.csx.sagent.client.service.lib.recipe_manager_invoker.RecipeManagerInvoker;

import jp.co.draratro.agent.client.recipe.execution.result.RecipeResult;
import jp.co.draratro.agent.client.recipe.execution.presentation.PresentationSet;

/**
 * Class for dialog recipe result.
 *
 */
public final class DialogRecipeResultImpl implements RecipeResult {

    private final PresentationSet mPresentationSet;

    private final long mStartedTime;

    /**
     * Null for results built before the owning task created its invoker, such as a refused start.
     */
    private final RecipeManagerInvoker recipeManagerInvoker;

    /**
     * Initialize DialogRecipeResultImpl.
     * @param startedTime long
     * @param presentationSet PresentationSet
     * @param recipeManagerInvoker RecipeManagerInvoker
     */
    public DialogRecipeResultImpl(final long startedTime,
            final PresentationSet presentationSet, final RecipeManagerInvoker recipeManagerInvoker) {
        this.mStartedTime = startedTime;
        this.mPresentationSet = presentationSet;
        this.recipeManagerInvoker = recipeManagerInvoker;
    }

    /**
     * Not part of RecipeResult, so callers need this concrete type to reach the invoker.
     */
    public RecipeManagerInvoker getRecipeManagerInvoker() {
        return this.recipeManagerInvoker;
    }

    @Override
    public PresentationSet getPresentationSet() {
        return this.mPresentationSet;
    }

    @Override
    public long getStartedTime() {
        return this.mStartedTime;
    }

}
