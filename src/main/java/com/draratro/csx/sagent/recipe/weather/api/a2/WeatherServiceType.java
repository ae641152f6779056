package com.draratro.csx.sagent.recipe.weather.api.a2;

import com.draratro.csx.sagent.common.util.common.Transportable;

/**
 * <p>
 * This class contains the service to use.
 * </p>
 */
public enum WeatherServiceType implements Transportable {
	/**
	 * Uses the default (configured) service
	 */
	DEFAULT,
	/**
	 * Uses the AccuWeather service
	 */
	ACCUWEATHER;

    /**
     * Unmatched, null or empty names fall back to DEFAULT, so a misspelled name quietly selects
     * the default service.
     */
    public static WeatherServiceType getEnum (final String name) {
    	WeatherServiceType ret = WeatherServiceType.DEFAULT;
        for (final WeatherServiceType state : WeatherServiceType.values()) {
            if (state.name().equals(name)) {
                ret = state;
                break;
            }
        }
        return ret;
    }
}
