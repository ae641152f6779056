/*
 * Holds what a presentation needs: the list of presentations, the dialog state, the recipe
 * function info, its state info, and the response complexity. Each value is set once by a
 * constructor, and the getters return it unchanged.
 */
package jp.co.draratro.agent.client.recipe.execution.presentation.impl;

import com.draratro.csx.sagent.recipe.common.presentation.Presentation;
import com.draratro.csx.sagent.recipe.common.presentation.implement.RecipeFunctionInfo;
import com.draratro.csx.sagent.recipe.common.presentation.implement.RecipeFunctionStateInfo;
import com.draratro.csx.sagent.recipe.core.DialogState;
import com.draratro.csx.sagent.util.common.ResponseComplexity;

import java.util.ArrayList;
import java.util.List;

import jp.co.draratro.agent.client.recipe.execution.presentation.PresentationSet;

/**
 * A PresentationSet is an object that contains information regarding presentation.
 *
 */

public final class PresentationSetImpl implements PresentationSet {

    private final List<Presentation> mPresentations;

    private final ResponseComplexity mResponseComplexity;

    private final DialogState mDialogState;

    private final RecipeFunctionInfo mRecipeFunction;

    private final RecipeFunctionStateInfo mRecipeFunctionStateInfo;

    /**
     * The no-argument form builds a placeholder set: an empty mutable list, the ERROR dialog
     * state, no recipe function or state info, and NORMAL complexity.
     */
    public PresentationSetImpl() {
        this.mPresentations = new ArrayList<Presentation>();
        this.mDialogState = DialogState.ERROR;
        this.mRecipeFunction = null;
        this.mRecipeFunctionStateInfo = null;
        this.mResponseComplexity = ResponseComplexity.NORMAL;
    }

    /**
     * Each argument is stored as given, with no null checks and no copy of the list. As a result,
     * later changes the caller makes to that list show through getPresentations().
     */
    public PresentationSetImpl(List<Presentation> presentations,
            DialogState dialogState,
            RecipeFunctionInfo recipeFunction,
            RecipeFunctionStateInfo recipeFunctionStateInfo,
            ResponseComplexity responseComplexity) {
        this.mPresentations = presentations;
        this.mDialogState = dialogState;
        this.mRecipeFunction = recipeFunction;
        this.mRecipeFunctionStateInfo = recipeFunctionStateInfo;
        this.mResponseComplexity = responseComplexity;
    }

    @Override
    public DialogState getDialogState() {
        return mDialogState;
    }

    @Override
    public List<Presentation> getPresentations() {
        return mPresentations;
    }

    @Override
    public RecipeFunctionInfo getRecipeFunction() {
        return mRecipeFunction;
    }

    @Override
    public RecipeFunctionStateInfo getRecipeFunctionStateInfo() {
        return mRecipeFunctionStateInfo;
    }

    @Override
    public ResponseComplexity getResponseComplexity() {
        return mResponseComplexity;
    }

}
