package com.draratro.csx.sagent.recipe.schedule.presentation.p2;

import com.draratro.csx.sagent.recipe.common.presentation.RecipeFunction;

/**
 * <h2>Schedule functions for the P2 client.</h2>
 */
public enum ScheduleFunction implements RecipeFunction {
    /** Schedule function. **/
    SCHEDULE,
}
