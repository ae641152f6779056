package com.draratro.csx.sagent.recipe.batterycheck.presentation.p2;

import com.draratro.csx.sagent.recipe.common.presentation.RecipeFunction;

/**
 * Batterycheckの機能を表す
 *
 *
 */
public enum BatteryCheckFunction implements RecipeFunction {
    /**残量を教える**/
    BATTERY_CHECK,
    /**サマリー情報(バッテリー残量)**/
    SUMMARY_INFO_BATTERY_CHECK;
}
