/*
 * Gives the temperature unit for forecast values. getEnum matches names exactly and
 * case-sensitively and falls back to CELSIUS, so a lower-case "fahrenheit" yields CELSIUS.
 */
package com.draratro.csx.sagent.recipe.weather.api.a4;

import com.draratro.csx.sagent.common.util.common.Transportable;

/**
 * Weather Temperature Type a4 API
 */
public enum WeatherTemperatureType implements Transportable {
    CELSIUS,
    FAHRENHEIT;

    public static WeatherTemperatureType getEnum(String aName) {
        WeatherTemperatureType base = CELSIUS;
        for (WeatherTemperatureType type : WeatherTemperatureType.values()) {
            if (type.name().equals(aName)) {
                return type;
            }
        }

        return base;
    }
}
