/*
 * Single-constant enum that marks the alarm event recipe as a RecipeFunction.
 */
package com.draratro.csx.sagent.recipe.alarmevent.presentation.p1;

import com.draratro.csx.sagent.recipe.common.presentation.RecipeFunction;

public enum AlarmEventFunction implements RecipeFunction {
    ALARMEVENT,
}
