/*
 * Accepts an interaction result only when its presentations include MplayerPresentation objects
 * that each carry a UI document. For the RemoveSystemUtterance filter type it also rebuilds the
 * result without its SimplePresentation entries. filter first passes this object to
 * InteractionResult.isUseful, then removeSimplePresentation copies the recipe result, presentation
 * set and interaction result around the reduced list. Other filter types fall back to the base
 * class behaviour.
 */
package com.velnenor.eg.xea20.client.legacyinteraction.presentationfilter;

import com.draratro.csx.sagent.recipe.common.presentation.Presentation;
import com.draratro.csx.sagent.recipe.common.presentation.RecipeFunction;
import com.draratro.csx.sagent.recipe.common.presentation.RecipeFunctionState;
import com.draratro.csx.sagent.recipe.common.presentation.implement.SimplePresentation;
import com.draratro.csx.sagent.recipe.mplayer.presentation.p4.MplayerPresentation;
import com.velnenor.eg.xea20.module.util.EgfwLog;

import java.util.ArrayList;
import java.util.List;

import jp.co.draratro.agent.client.recipe.execution.presentation.impl.PresentationSetImpl;
import jp.co.draratro.agent.client.dialog.task.DialogRecipeResultImpl;
import jp.co.draratro.agent.client.model.dialog.dialog_conduct.service.InteractionResult;

public class MplayerPresentationFilter extends PresentationFilter {
    private static final Class CLASS_TAG = MplayerPresentationFilter.class;

    /**
     * A presentation counts as useful only when it is non-null and its UI document is present.
     */
    private boolean isUsefulMplayerPresentation(MplayerPresentation mplayerPresentation) {
        if (mplayerPresentation == null) {
            EgfwLog.d(CLASS_TAG, "mplayerPresentation is null");
            return false;
        } else if (mplayerPresentation.getMplayerUiDoc() == null) {
            EgfwLog.d(CLASS_TAG, "mplayerUiDoc is null");
            return false;
        } else {
            return true;
        }
    }

    /**
     * Builds a new result rather than editing the original: the presentation list is copied
     * without SimplePresentation instances, and every other field of the set, recipe result and
     * interaction result is passed through unchanged. Returns null if the recipe result,
     * presentation set or presentation list is missing.
     */
    private InteractionResult removeSimplePresentation(InteractionResult originalInteractionResult) {
        // The cast requires the recipe result to be a DialogRecipeResultImpl; any other type
        // throws ClassCastException here, and the same holds for a set that is not a
        // PresentationSetImpl below.
        DialogRecipeResultImpl originalRecipeResult = (DialogRecipeResultImpl) originalInteractionResult
                .getRecipeResult();
        if (originalRecipeResult == null) {
            EgfwLog.d(CLASS_TAG, "originalRecipeResult is null");
            return null;
        }
        PresentationSetImpl originalPresentationSet = (PresentationSetImpl) originalRecipeResult
                .getPresentationSet();
        if (originalPresentationSet == null) {
            EgfwLog.d(CLASS_TAG, "originalPresentationSet is null");
            return null;
        }
        List<Presentation> originalPresentations = originalPresentationSet
                .getPresentations();
        if (originalPresentations == null) {
            EgfwLog.d(CLASS_TAG, "presentations is null");
            return null;
        }
        List<Presentation> newPresentations = new ArrayList<Presentation>();
        // Example: a list of [SimplePresentation, MplayerPresentation] becomes
        // [MplayerPresentation]; the kept entries stay in their original order.
        for (Presentation presentation : originalPresentations) {
            if (presentation instanceof SimplePresentation) {
                continue;
            }
            newPresentations.add(presentation);
        }
        PresentationSetImpl newPresentationSet = new PresentationSetImpl(newPresentations,
                originalPresentationSet.getDialogState(),
                originalPresentationSet.getRecipeFunction(),
                originalPresentationSet.getRecipeFunctionStateInfo(),
                originalPresentationSet.getResponseComplexity());
        DialogRecipeResultImpl newRecipeResult = new DialogRecipeResultImpl(
                originalRecipeResult.getStartedTime(), newPresentationSet,
                originalRecipeResult.getRecipeManagerInvoker());
        InteractionResult newInteractionResult = new InteractionResult(
                originalInteractionResult.getErrorCode(),
                originalInteractionResult.getServiceStatus(), newRecipeResult);
        return newInteractionResult;
    }

    @Override
    public boolean checkSpecificPresentation(
            List<Presentation> presentations, RecipeFunction recipeFunction,
            RecipeFunctionState recipeFunctionState) {
        // Rejects the list outright when no MplayerPresentation is present, even though the base
        // checks have already passed.
        if (!containsTargetPresentaion(MplayerPresentation.class, presentations)) {
            EgfwLog.d(CLASS_TAG, "There is no MplayerPresentation");
            return false;
        }

        // Every MplayerPresentation must be useful, so one without a UI document rejects the whole
        // list; other presentation types are ignored.
        for (Presentation presentation : presentations) {
            if (!(presentation instanceof MplayerPresentation)) {
                continue;
            }

            if (!isUsefulMplayerPresentation((MplayerPresentation) presentation)) {
                EgfwLog.d(CLASS_TAG, "There is an unuseful MplayerPresentation");
                return false;
            }
        }

        return true;
    }

    @Override
    public InteractionResult filter(FilterType filterType,
                                    InteractionResult originalInteractionResult) {
        // Any filter type other than RemoveSystemUtterance, including IgnoreUnusefulPresentation,
        // is handled by the base class.
        switch (filterType) {
            case RemoveSystemUtterance:
                EgfwLog.d(CLASS_TAG, "FilterType: " + filterType);
                // A result that is not useful yields null, so callers must handle null before any
                // presentations are stripped.
                if (!originalInteractionResult.isUseful(this)) {
                    return null;
                }
                return removeSimplePresentation(originalInteractionResult);
            default:
                return super.filter(filterType, originalInteractionResult);
        }
    }
}
