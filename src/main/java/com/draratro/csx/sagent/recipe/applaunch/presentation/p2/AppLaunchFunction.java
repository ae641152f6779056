/*
 * Single-constant enum that marks the p2 app launch recipe as a RecipeFunction.
 */
package com.draratro.csx.sagent.recipe.applaunch.presentation.p2;

import com.draratro.csx.sagent.recipe.common.presentation.RecipeFunction;

public enum AppLaunchFunction implements RecipeFunction {
    APP_LAUNCH,
}
