package com.draratro.csx.sagent.recipe.weather.api.a2;

import com.draratro.csx.sagent.common.util.common.Transportable;

/**
 * <p>
 * This class contains the report state of weather {@link WeatherReport}.
 * </p>
 */
public enum WeatherReportState implements Transportable {
	/**
	 * Represents state of default value (empty)
	 */
	NONE,
	/**
	 * Represents state of done
	 */
	SUCCESS,
	/**
	 * location is unknown
	 */
	FAILED_UNKNOWN_LOCATION,
	/**
	 * current location is invalid
	 */
	FAILED_INVALID_CURRENT_LOCATION,
	/**
	 * weather condition cannot be looked up because not permission given.
	 */
	FAILED_NOT_ALLOW_PERMISSION,
	;

    /**
     * Exact, case-sensitive name match; an unknown, null or empty name yields NONE, which is
     * neither success nor a named failure.
     */
    public static WeatherReportState getEnum (final String name) {
    	WeatherReportState ret = WeatherReportState.NONE;
        for (final WeatherReportState state : WeatherReportState.values()) {
            if (state.name().equals(name)) {
                ret = state;
                break;
            }
        }
        return ret;
    }
}
