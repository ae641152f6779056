/*
 * Provides the shared usefulness test and filtering for interaction results. isUsefulPresentation,
 * the ResultChecker method, rejects lists with no messages or with an ErrorPresentation and
 * otherwise defers to the subclass hook checkSpecificPresentation. For IgnoreUnusefulPresentation,
 * filter passes this object to InteractionResult.isUseful and returns null for a rejected result.
 * For every other type it returns the result unchanged.
 */
package com.velnenor.eg.xea20.client.legacyinteraction.presentationfilter;

import com.draratro.csx.sagent.recipe.common.presentation.Presentation;
import com.draratro.csx.sagent.recipe.common.presentation.RecipeFunction;
import com.draratro.csx.sagent.recipe.common.presentation.RecipeFunctionState;
import com.draratro.csx.sagent.recipe.common.presentation.implement.ErrorPresentation;
import com.velnenor.eg.xea20.module.util.EgfwLog;

import java.util.ArrayList;
import java.util.List;

import jp.co.draratro.agent.client.model.dialog.dialog_conduct.service.InteractionResult;

/**
 * Extend this class if you need to check more specific presentation.
 */
public abstract class PresentationFilter implements InteractionResult.ResultChecker {
    /**
     * Default and RemoveSystemUtterance leave the result untouched here; a subclass gives
     * RemoveSystemUtterance its meaning by overriding filter.
     */
    public enum FilterType {
        Default,
        IgnoreUnusefulPresentation,
        RemoveSystemUtterance
    }

    private static final Class CLASS_TAG = PresentationFilter.class;

    /**
     * Called only after the base empty and error checks pass, so implementations can assume at
     * least one message and no ErrorPresentation.
     */
    protected abstract boolean checkSpecificPresentation(
            List<Presentation> presentations, RecipeFunction recipeFunction,
            RecipeFunctionState recipeFunctionState);

    /**
     * Messages from all presentations are gathered and tested together, so the list counts as
     * empty only when every presentation has zero messages. For example, two presentations with 0
     * and 3 messages give false, and an empty list gives true.
     */
    public static boolean isEmptyMessages(List<Presentation> presentations) {
        List<Object> allMessages = new ArrayList<Object>();
        for (Presentation presentation : presentations) {
            allMessages.addAll(presentation.getMessages());
        }
        return allMessages.isEmpty();
    }

    private static boolean containsErrorPresentation(List<Presentation> presentations) {
        return containsTargetPresentaion(ErrorPresentation.class, presentations);
    }

    /**
     * Uses Class.isInstance, so subclasses of the target also match; a null list yields false, and
     * a null element never matches.
     */
    public static boolean containsTargetPresentaion(Class<?> targetClazz,
                                                    List<Presentation> presentations) {
        if (presentations == null) {
            return false;
        }

        for (Presentation presentation : presentations) {
            if (targetClazz.isInstance(presentation)) {
                return true;
            }
        }

        return false;
    }

    @Override
    public boolean isUsefulPresentation(List<Presentation> presentations,
                                        RecipeFunction recipeFunction,
                                        RecipeFunctionState recipeFunctionState) {
        if (isEmptyMessages(presentations) || containsErrorPresentation(presentations)) {
            EgfwLog.d(CLASS_TAG, "Empty or error presentation");
            return false;
        }

        return checkSpecificPresentation(presentations, recipeFunction,
                recipeFunctionState);
    }

    public InteractionResult filter(FilterType filterType,
                                    InteractionResult originalInteractionResult) {
        switch (filterType) {
            case IgnoreUnusefulPresentation:
                if (!originalInteractionResult.isUseful(this)) {
                    return null;
                }
                return originalInteractionResult;
            default:
                EgfwLog.d(CLASS_TAG, "Don't filter presentation. FilterType = " + filterType);
                return originalInteractionResult;
        }
    }
}
