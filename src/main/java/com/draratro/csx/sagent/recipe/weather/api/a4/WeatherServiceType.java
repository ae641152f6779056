/*
 * Selects which weather service backs a request. getEnum returns the constant with an exactly
 * matching name, or DEFAULT otherwise, so an unknown or null name never throws.
 */
package com.draratro.csx.sagent.recipe.weather.api.a4;

import com.draratro.csx.sagent.common.util.common.Transportable;

/**
 * Weather Service Type a4 API
 */
public enum WeatherServiceType implements Transportable {
    DEFAULT,
    ACCUWEATHER;

    public static WeatherServiceType getEnum(String aName) {
        WeatherServiceType base = DEFAULT;
        for (WeatherServiceType type : WeatherServiceType.values()) {
            if (type.name().equals(aName)) {
                return type;
            }
        }

        return base;
    }
}
