/*
 * Gives the outcome of a weather report request: not set, success, or one of two location
 * failures. getEnum maps a name back and returns NONE for unknown or null input.
 */
package com.draratro.csx.sagent.recipe.weather.api.a4;

import com.draratro.csx.sagent.common.util.common.Transportable;

/**
 * Weather Forecast Report State a4 API
 */
public enum WeatherReportState implements Transportable {
    NONE,
    SUCCESS,
    FAILED_UNKNOWN_LOCATION,
    FAILED_INVALID_CURRENT_LOCATION;

    public static WeatherReportState getEnum(String aName) {
        WeatherReportState base = NONE;
        for (WeatherReportState state :WeatherReportState.values()) {
            if (state.name().equals(aName)) {
                return state;
            }
        }

        return base;
    }
}
