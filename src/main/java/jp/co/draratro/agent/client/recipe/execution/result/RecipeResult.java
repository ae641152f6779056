package jp.co.draratro.agent.client.recipe.execution.result;

import jp.co.draratro.agent.client.recipe.execution.presentation.PresentationSet;

/**
 * A RecipeResult is an object that contains information provided by the recipe system regarding the result of a
 * service.
 */
public interface RecipeResult {

    /**
     * Gets the value of PresentationSet.
     *
     * @return the value of PresentationSet.
     */
    public PresentationSet getPresentationSet();

    /**
     * Start time of the service this result belongs to; its unit and clock are set by the
     * implementation.
     */
    public long getStartedTime();
}
