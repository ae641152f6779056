/*
 * Accepts a presentation list only when it holds at least one NewsPresentation, no
 * NewsEmptyPresentation, and no null NewsPresentation, on top of the base empty-message and error
 * checks.
 */
package com.velnenor.eg.xea20.client.legacyinteraction.presentationfilter;

import com.draratro.csx.sagent.recipe.common.presentation.Presentation;
import com.draratro.csx.sagent.recipe.common.presentation.RecipeFunction;
import com.draratro.csx.sagent.recipe.common.presentation.RecipeFunctionState;
import com.draratro.csx.sagent.recipe.news.presentation.p2.NewsEmptyPresentation;
import com.draratro.csx.sagent.recipe.news.presentation.p2.NewsPresentation;
import com.velnenor.eg.xea20.module.util.EgfwLog;

import java.util.List;

public class NewsPresentationFilter extends PresentationFilter {
    private static final Class CLASS_TAG = NewsPresentationFilter.class;

    /**
     * Usefulness here means only that the presentation is non-null; none of its fields is
     * inspected.
     */
    private boolean isUsefulNewsPresentation(NewsPresentation newsPresentation) {
        if (newsPresentation == null) {
            EgfwLog.d(CLASS_TAG, "newsPresentation is null");
            return false;
        } else {
            return true;
        }
    }

    @Override
    public boolean checkSpecificPresentation(
            List<Presentation> presentations, RecipeFunction recipeFunction,
            RecipeFunctionState recipeFunctionState) {
        // The containment checks run first: a list lacking any NewsPresentation, or holding a
        // NewsEmptyPresentation anywhere, is rejected before the per-item loop.
        if (!containsTargetPresentaion(NewsPresentation.class, presentations)) {
            EgfwLog.d(CLASS_TAG, "There is no NewsPresentation");
            return false;
        } else if (containsTargetPresentaion(NewsEmptyPresentation.class, presentations)) {
            EgfwLog.d(CLASS_TAG, "There is NewsEmptyPresentation");
            return false;
        }

        // Only NewsPresentation entries are examined; other presentation types in the list do not
        // affect the outcome.
        for (Presentation presentation : presentations) {
            if (!(presentation instanceof NewsPresentation)) {
                continue;
            }

            if (!isUsefulNewsPresentation((NewsPresentation) presentation)) {
                EgfwLog.d(CLASS_TAG, "There is an unuseful NewsPresentation");
                return false;
            }
        }

        return true;
    }
}
