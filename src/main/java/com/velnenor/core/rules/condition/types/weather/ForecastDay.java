/*
 * Days a weather condition can name. A condition's first value must spell one of these constants
 * exactly, because it is read with valueOf.
 */
package com.velnenor.core.rules.condition.types.weather;

public enum ForecastDay {
    Today, Tomorrow, Yesterday,
    ThisSunday, ThisMonday, ThisTuesday, ThisWednesday, ThisThursday, ThisFriday, ThisSaturday,
    NextSunday, NextMonday, NextTuesday, NextWednesday, NextThursday, NextFriday, NextSaturday,
    SundayOfNextWeek, MondayOfNextWeek, TuesdayOfNextWeek, WednesdayOfNextWeek, ThursdayOfNextWeek, FridayOfNextWeek, SaturdayOfNextWeek,
}
