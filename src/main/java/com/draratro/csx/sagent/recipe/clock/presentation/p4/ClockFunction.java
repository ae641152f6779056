/*
 * Lists the clock recipe's functions as RecipeFunction values: reading the time in 12-hour AM/PM
 * or 24-hour form, reading the date, setting an alarm or a timer, and summary info.
 */
package com.draratro.csx.sagent.recipe.clock.presentation.p4;

import com.draratro.csx.sagent.recipe.common.presentation.RecipeFunction;

public enum ClockFunction implements RecipeFunction {

    // time & date
    CLOCK_TIME_12H_AM, CLOCK_TIME_12H_PM, CLOCK_TIME_24H, CLOCK_DATE,

    // set alarm
    CLOCK_SET_ALARM, CLOCK_SET_ALARM_12H_AM, CLOCK_SET_ALARM_12H_PM, CLOCK_SET_ALARM_24H,

    // set timer
    CLOCK_SET_TIMER,

    // summary infomation
    SUMMARY_INFO_DATE,
    SUMMARY_INFO_TIME,
    SUMMARY_INFO_DATE_TIME

}
