/*
 * Identifies the news recipe function; NEWS is its only constant.
 */
package com.draratro.csx.sagent.recipe.news.presentation.p2;

import com.draratro.csx.sagent.recipe.common.presentation.RecipeFunction;

public enum NewsFunction implements RecipeFunction {
    NEWS
}
