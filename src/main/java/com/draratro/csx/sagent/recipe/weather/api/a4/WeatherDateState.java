/*
 * Names the date cases a weather request can resolve to: several supported daily spans, several
 * unsupported date kinds, and NOT_READ_TIME. getEnum maps a name string back to its constant.
 */
package com.draratro.csx.sagent.recipe.weather.api.a4;

import com.draratro.csx.sagent.common.util.common.Transportable;

/**
 * Weather Date State a4 API
 */
public enum WeatherDateState implements Transportable {
    NONE,
    DAILY,
    DAILY_DOW, /* Day of Week*/
    DAILY_1DAY,
    DAILY_2DAYS,
    DAILY_WEEKEND,
    NOT_SUPPORT_DATE_PAST,
    NOT_SUPPORT_DATE_HOURLY,
    NOT_SUPPORT_DATE_DURATION,
    NOT_SUPPORT_DATE_USABLE_DURATION,
    NOT_READ_TIME;

    /**
     * Uses an exact, case-sensitive name match, and any unknown or null name falls back to NONE.
     */
    public static WeatherDateState getEnum(String aName) {
        WeatherDateState base = NONE;
        for (WeatherDateState state : WeatherDateState.values()) {
            if (state.name().equals(aName)) {
                return state;
            }
        }

        return base;
    }
}
