package com.draratro.csx.sagent.recipe.map.presentation.p4;

import com.draratro.csx.sagent.recipe.common.presentation.RecipeFunction;

/**
 * List of functions of the map Recipe
 */
public enum MapFunction implements RecipeFunction {


    /**
     * Start navigation
     */
    MAP_START_NAVIGATION,
    /**
     * Search route
     */
    MAP_SEARCH_ROUTE,
    /**
     * View map (Explicitly)
     */
    MAP_VIEW,
    /**
     * Search Place
     */
    MAP_SEARCH_PLACE;

}
