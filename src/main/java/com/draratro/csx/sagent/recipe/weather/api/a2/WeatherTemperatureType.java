package com.draratro.csx.sagent.recipe.weather.api.a2;

import com.draratro.csx.sagent.common.util.common.Transportable;

/**
 * <p>
 * This class contains the temperature units type.
 * </p>
 */
public enum WeatherTemperatureType implements Transportable {
	/**
	 * Represents Degrees Celsius
	 */
	CELSIUS, 
	/**
	 * Represents Degrees Fahrenheit
	 */
	FAHRENHEIT;

    /**
     * No NONE value exists here, so any unmatched, null or empty name becomes CELSIUS.
     */
    public static WeatherTemperatureType getEnum (final String name) {
        WeatherTemperatureType ret = WeatherTemperatureType.CELSIUS;
        for (final WeatherTemperatureType type : WeatherTemperatureType.values()) {
            if (type.name().equals(name)) {
                ret = type;
                break;
            }
        }
        return ret;
    }
}
