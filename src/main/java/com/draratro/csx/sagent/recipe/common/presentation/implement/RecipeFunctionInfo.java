package com.draratro.csx.sagent.recipe.common.presentation.implement;

import com.draratro.csx.sagent.recipe.common.presentation.RecipeFunction;
import com.draratro.csx.sagent.util.common.BaseContainer;

/**
 * Used for holding information for Recipe Functions specific to each recipe.
 *
 */
public class RecipeFunctionInfo extends BaseContainer<RecipeFunction> {

    public RecipeFunction getRecipeFunction() {
        // Returns whatever object the container holds, which may be null.
        return getObject();
    }

    public void setRecipeFunction(RecipeFunction recipeFunction) {
        setObject(recipeFunction);
    }
}
