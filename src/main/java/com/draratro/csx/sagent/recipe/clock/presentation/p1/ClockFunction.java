/*
 * Lists the clock features a recipe can present. These are the current time in 12-hour AM, 12-hour
 * PM or 24-hour form, the date, alarm and timer setting, and help for time, date, alarm and timer.
 */
package com.draratro.csx.sagent.recipe.clock.presentation.p1;

import com.draratro.csx.sagent.recipe.common.presentation.RecipeFunction;

public enum ClockFunction implements RecipeFunction {

    CLOCK_TIME_12H_AM,
    CLOCK_TIME_12H_PM,
    CLOCK_TIME_24H,
    CLOCK_DATE,

    CLOCK_SET_ALARM,
    CLOCK_SET_ALARM_12H_AM,
    CLOCK_SET_ALARM_12H_PM,
    CLOCK_SET_ALARM_24H,
    CLOCK_SET_TIMER,

    CLOCK_TIME_HELP,
    CLOCK_DATE_HELP,
    CLOCK_SET_ALARM_HELP,
    CLOCK_SET_TIMER_HELP

}
