package com.draratro.csx.sagent.recipe.batterycheck.presentation.p1;

import com.draratro.csx.sagent.recipe.common.presentation.RecipeFunction;

/**
 * Batterycheckの機能を表す
 *
 *
 */
public enum BatteryCheckFunction implements RecipeFunction {
    /**残量を教える**/
    BATTERY_CHECK,
    /**ヘルプ*/
    BATTERY_CHECK_HELP;
}
