package jp.co.draratro.agent.client.model.dialog.dialog_conduct;

import com.google.common.base.MoreObjects;
import com.draratro.csx.sagent.recipe.common.presentation.Presentation;
import com.draratro.csx.sagent.recipe.common.presentation.RecipeFunction;
import com.draratro.csx.sagent.recipe.common.presentation.RecipeFunctionState;
import com.draratro.csx.sagent.recipe.common.presentation.implement.RecipeFunctionInfo;
import com.draratro.csx.sagent.recipe.common.presentation.implement.RecipeFunctionStateInfo;
import com.draratro.csx.sagent.recipe.core.DialogState;
import com.draratro.csx.sagent.util.common.ResponseComplexity;

import java.util.ArrayList;
import java.util.List;

import jp.co.draratro.agent.client.recipe.execution.presentation.PresentationSet;
import jp.co.draratro.agent.client.recipe.execution.presentation.impl.PresentationSetImpl;
import jp.co.draratro.agent.client.recipe.execution.result.RecipeResult;

/**
 * A result the client makes itself, without asking a recipe: presentations it wants spoken (a
 * sentence to speak, a presentation to replay, an error message). Unless set otherwise the dialog
 * state is DONE and the complexity NORMAL.
 */
public final class RecipeResultWithSentence implements RecipeResult {

    private final PresentationSet mPresentationSet;

    private final long mStartedTime;

    private RecipeResultWithSentence(final Builder builder) {
        mPresentationSet = new PresentationSetImpl(builder.mPresentations, builder.mDialogState,
                builder.mRecipeFunction, builder.mRecipeFunctionState, builder.mResponseComplexity);
        mStartedTime = System.currentTimeMillis();
    }

    @Override
    public PresentationSet getPresentationSet() {
        return mPresentationSet;
    }

    @Override
    public long getStartedTime() {
        return mStartedTime;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(RecipeResultWithSentence.class)
                .add("mPresentationSet", mPresentationSet)
                .add("mStartedTime", mStartedTime)
                .toString();
    }

    /**
     * Collects the parts of the result.
     */
    public static final class Builder {
        private final List<Presentation> mPresentations = new ArrayList<Presentation>();
        private DialogState mDialogState = DialogState.DONE;
        private RecipeFunctionInfo mRecipeFunction;
        private RecipeFunctionStateInfo mRecipeFunctionState;
        private ResponseComplexity mResponseComplexity = ResponseComplexity.NORMAL;

        public Builder appendPresentation(final Presentation presentation) {
            mPresentations.add(presentation);
            return this;
        }

        public Builder appendPresentations(final List<Presentation> presentations) {
            mPresentations.addAll(presentations);
            return this;
        }

        public Builder appendRecipeFunction(final RecipeFunction recipeFunction) {
            final RecipeFunctionInfo info = new RecipeFunctionInfo();
            info.setRecipeFunction(recipeFunction);
            mRecipeFunction = info;
            return this;
        }

        public Builder appendRecipeFunctionState(final RecipeFunctionState recipeFunctionState) {
            final RecipeFunctionStateInfo info = new RecipeFunctionStateInfo();
            info.setRecipeFunctionState(recipeFunctionState);
            mRecipeFunctionState = info;
            return this;
        }

        public Builder appendDialogState(final DialogState dialogState) {
            mDialogState = dialogState;
            return this;
        }

        public Builder appendResponseComplexity(final ResponseComplexity responseComplexity) {
            mResponseComplexity = responseComplexity;
            return this;
        }

        public RecipeResultWithSentence build() {
            return new RecipeResultWithSentence(this);
        }
    }
}
