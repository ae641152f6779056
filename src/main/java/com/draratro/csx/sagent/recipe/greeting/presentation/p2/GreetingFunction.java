/*
 * Declares the p2 greeting RecipeFunction values, adding SUMMARY_INFO_GREETING beside GREETING.
 */
package com.draratro.csx.sagent.recipe.greeting.presentation.p2;

import com.draratro.csx.sagent.recipe.common.presentation.RecipeFunction;

public enum GreetingFunction implements RecipeFunction {
    GREETING,
    SUMMARY_INFO_GREETING;
}
