/*
 * Recipe function enum with a single constant, UNHANDLED.
 */
package com.draratro.csx.sagent.recipe.common.presentation.p2;

import com.draratro.csx.sagent.recipe.common.presentation.RecipeFunction;

public enum DefaultFunction implements RecipeFunction{
  UNHANDLED
}
