/*
 * Default recipe functions: one for unhandled requests and one for web search.
 */
package com.draratro.csx.sagent.recipe.common.presentation.p1;

import com.draratro.csx.sagent.recipe.common.presentation.RecipeFunction;

public enum DefaultFunction implements RecipeFunction {
    UNHANDLED,
    WEB_SEARCH
}
