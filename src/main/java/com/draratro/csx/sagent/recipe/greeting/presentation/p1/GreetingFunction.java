/*
 * Declares GREETING as the only RecipeFunction of the p1 greeting presentation.
 */
package com.draratro.csx.sagent.recipe.greeting.presentation.p1;

import com.draratro.csx.sagent.recipe.common.presentation.RecipeFunction;

public enum GreetingFunction implements RecipeFunction {
    GREETING
}
