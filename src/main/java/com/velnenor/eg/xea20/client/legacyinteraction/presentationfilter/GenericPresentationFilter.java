/*
 * Supplies a filter whose specific check accepts every list, so a presentation list is judged only
 * by the base class rules: it must hold at least one message and no ErrorPresentation.
 */
package com.velnenor.eg.xea20.client.legacyinteraction.presentationfilter;

import com.draratro.csx.sagent.recipe.common.presentation.Presentation;
import com.draratro.csx.sagent.recipe.common.presentation.RecipeFunction;
import com.draratro.csx.sagent.recipe.common.presentation.RecipeFunctionState;

import java.util.List;

public class GenericPresentationFilter extends PresentationFilter {
    /**
     * Returning true leaves the outcome entirely to the base empty-message and error checks.
     */
    @Override
    public boolean checkSpecificPresentation(List<Presentation> presentations,
                                             RecipeFunction recipeFunction,
                                             RecipeFunctionState recipeFunctionState) {
        // Do nothing, use only generic presentation filter operations.
        return true;
    }

}
