package com.draratro.csx.sagent.recipe.schedule.presentation.p1;

import com.draratro.csx.sagent.recipe.common.presentation.RecipeFunction;

/**
 * <h2>Function names for Schedule Recipe</h2>
 * <ul>
 * <li><strong>SCHEDULE:</strong> スケジュール
 * <li><strong>SCHEDULE_HELP:</strong> スケジュールヘルプ
 * </ul>
 */
public enum ScheduleFunction implements RecipeFunction {
    /**
     * Function names of the p1 Schedule recipe; SCHEDULE_HELP is the help entry alongside
     * SCHEDULE.
     */
    SCHEDULE, // スケジュール
    SCHEDULE_HELP; // スケジュールヘルプ
}
