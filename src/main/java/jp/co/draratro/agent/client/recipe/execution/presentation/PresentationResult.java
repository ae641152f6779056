package jp.co.draratro.agent.client.recipe.execution.presentation;

import jp.co.draratro.agent.client.recipe.execution.result.RecipeResult;
import jp.co.draratro.agent.client.dialog.api.listener.task.BackgroundDialogTaskResult;

/**
 * The Interface PresentationResult.
 */
public interface PresentationResult extends BackgroundDialogTaskResult {
    /**
     * Gets the recipe result.
     *
     * @return the recipe result
     */
    public RecipeResult getRecipeResult();
}
