package com.draratro.csx.sagent.recipe.weather.api.a2;

import com.draratro.csx.sagent.common.util.common.Transportable;

/**
 * <p>
 * This class contains the date state of a weather request.
 * </p>
 */
public enum WeatherDateState implements Transportable {
    /**
     * No date (empty), used when the date is not set.
     */
    NONE,
    /**
     * Specifies daily information.
     */
    DAILY,
    /**
     * Variants of a daily request; every value from NOT_SUPPORT_DATE_PAST onward marks a request
     * that cannot be answered.
     */
    DAILY_DOW,
    DAILY_1DAY,
    DAILY_2DAYS,
    DAILY_WEEKEND,
    /**
     * Specifies that the past date is not supported.
     */
    NOT_SUPPORT_DATE_PAST,
    /**
     * Specifies that hourly information is not supported.
     */
    NOT_SUPPORT_DATE_HOURLY,
    /**
     * Specifies that the date range is invalid.
     */
    NOT_SUPPORT_DATE_DURATION,
    /**
     * Specifies that the date range (usable duration) is invalid.
     */
    NOT_SUPPORT_DATE_USABLE_DURATION,
    /**
     * Specifies that weather for a specific time is not supported.
     */
    NOT_READ_TIME,
    ;

    /**
     * Exact, case-sensitive name match; an unknown, null or empty name yields NONE instead of an
     * exception.
     */
    public static WeatherDateState getEnum (final String name) {
        WeatherDateState ret = WeatherDateState.NONE;
        for (final WeatherDateState state : WeatherDateState.values()) {
            if (state.name().equals(name)) {
                ret = state;
                break;
            }
        }
        return ret;
    }
}
