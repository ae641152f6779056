package jp.co.draratro.agent.client.model.dialog.dialog_conduct;

import jp.co.draratro.agent.client.recipe.execution.presentation.PresentationSet;
import jp.co.draratro.agent.client.recipe.execution.presentation.impl.PresentationSetImpl;
import jp.co.draratro.agent.client.recipe.execution.result.RecipeResult;

/**
 * A result without presentations, for a dialog that ended before any recipe answered (e.g. on an
 * error): its presentation set is empty with dialog state ERROR.
 */
public final class RecipeResultEmpty implements RecipeResult {

    private final PresentationSet mPresentationSet = new PresentationSetImpl();

    private final long mStartedTime = System.currentTimeMillis();

    @Override
    public PresentationSet getPresentationSet() {
        return mPresentationSet;
    }

    @Override
    public long getStartedTime() {
        return mStartedTime;
    }
}
