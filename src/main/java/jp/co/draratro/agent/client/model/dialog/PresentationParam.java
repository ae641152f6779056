/*
 * Wraps a non-empty list of presentations, plus an optional recipe function and recipe function
 * state, in one Serializable holder. The constructor converts each Presentation into a
 * PresentationJson and puts the function and state into info wrappers that always exist. The
 * getters convert back, and getPresentations builds a fresh list on every call.
 */
package jp.co.draratro.agent.client.model.dialog;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.base.MoreObjects;
import com.draratro.csx.sagent.recipe.common.presentation.Presentation;
import com.draratro.csx.sagent.recipe.common.presentation.RecipeFunction;
import com.draratro.csx.sagent.recipe.common.presentation.RecipeFunctionState;
import com.draratro.csx.sagent.recipe.common.presentation.implement.RecipeFunctionInfo;
import com.draratro.csx.sagent.recipe.common.presentation.implement.RecipeFunctionStateInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import jp.co.draratro.agent.client.model.history.item.PresentationJson;

/**
 * Holds presentations together with their recipe function and recipe function state.<br>
 */
public class PresentationParam implements Serializable {

    /**
     * An explicit serialVersionUID means the serialized form's identity does not depend on the
     * default the compiler computes from the class shape.
     */
    private static final long serialVersionUID = -2372485364265703059L;

    /**
     * Never null: it is built empty and gets a recipe function only when the constructor received
     * one.
     */
    private final RecipeFunctionInfo mRecipeFunction;

    private final RecipeFunctionStateInfo mRecipeFunctionStateInfo;

    /**
     * Stored as PresentationJson rather than Presentation, in the same order as the input list.
     */
    private final List<PresentationJson> mPresentations;

    /**
     * Constructs instance.<br>
     * @param presentations presentations, must not be null or empty.
     * @param recipeFunction RecipeFunction or null.
     * @param recipeFunctionState RecipeFunctionState or null.
     */
    public PresentationParam(final List<Presentation> presentations, final RecipeFunction recipeFunction,
            final RecipeFunctionState recipeFunctionState) {
        // The wrappers are created even when recipeFunction or recipeFunctionState is null, so the
        // getters can always delegate without a null check.
        mRecipeFunction = new RecipeFunctionInfo();
        mRecipeFunctionStateInfo = new RecipeFunctionStateInfo();
        mPresentations = new ArrayList<PresentationJson>();

        checkNotNull(presentations);
        // A null list has already thrown NullPointerException on the line above, and an empty list
        // throws IllegalArgumentException here.
        checkArgument(presentations.size() > 0);

        // Each element is wrapped once, so two presentations yield two PresentationJson entries in
        // input order.
        for (Presentation p : presentations) {
            mPresentations.add(new PresentationJson(p));
        }

        // When null, the setter is skipped, and getRecipeFunction returns whatever the untouched
        // wrapper holds.
        if (recipeFunction != null) {
            mRecipeFunction.setRecipeFunction(recipeFunction);
        }

        if (recipeFunctionState != null) {
            mRecipeFunctionStateInfo.setRecipeFunctionState(recipeFunctionState);
        }
    }

    /**
     * Get presentation list.
     * @return presentation list.
     */
    public List<Presentation> getPresentations() {
        // A new list per call, so callers that modify it do not change mPresentations.
        List<Presentation> list = new ArrayList<Presentation>();
        for (PresentationJson j : mPresentations) {
            list.add(j.getPresentation());
        }
        return list;
    }

    /**
     * Get RecipeFunction.
     * @return RecipeFunction.
     */
    public RecipeFunction getRecipeFunction() {
        return mRecipeFunction.getRecipeFunction();
    }

    /**
     * Get RecipeFunctionState.
     * @return RecipeFunctionState.
     */
    public RecipeFunctionState getRecipeFunctionState() {
        return mRecipeFunctionStateInfo.getRecipeFunctionState();
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(PresentationParam.class) //
                .add("mRecipeFunction", mRecipeFunction).add("mRecipeFunctionStateInfo", mRecipeFunctionStateInfo)
                .add("mPresentations", mPresentations).toString();
    }
}
