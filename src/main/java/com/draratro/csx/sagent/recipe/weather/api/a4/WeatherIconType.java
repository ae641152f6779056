/*
 * Lists the icon kinds a forecast item can show, with WEATHER_NONE as the fallback. getEnum maps a
 * constant's name back to its value.
 */
package com.draratro.csx.sagent.recipe.weather.api.a4;

import com.draratro.csx.sagent.common.util.common.Transportable;

/**
 * Weather Icon Type a4 API
 */
public enum WeatherIconType implements Transportable {
    WEATHER_NONE,
    WEATHER_SUNNY,
    WEATHER_SUN_HAZE,
    WEATHER_SUN_PARTLY_CLOUDY,
    WEATHER_SUN_MOSTLY_CLOUDY,
    WEATHER_CLOUDY,
    WEATHER_RAIN,
    WEATHER_SHOWERS,
    WEATHER_PARTLY_SUNNY_WITH_SHOWERS,
    WEATHER_MOSTLY_CLOUDY_WITH_SHOWERS,
    WEATHER_SNOW,
    WEATHER_SLEET,
    WEATHER_NIGHT,
    WEATHER_NIGHT_HAZE,
    WEATHER_NIGHT_PARTLY_CLOUDY,
    WEATHER_NIGHT_MOSTLY_CLOUDY,
    WEATHER_NIGHT_PARTLY_CLOUDY_WITH_SHOWERS,
    WEATHER_NIGHT_MOSTLY_CLOUDY_WITH_SHOWERS,
    WEATHER_SUNNY_HOT,
    WEATHER_ICE,
    WEATHER_FOG,
    WEATHER_THUNDER,
    WEATHER_WINDY;

    /**
     * Returns the constant whose name() equals aName exactly, checked in declaration order. Any
     * other string, including null or a name in different case, gives WEATHER_NONE.
     */
    public static WeatherIconType getEnum(String aName) {
        WeatherIconType base = WEATHER_NONE;
        for (WeatherIconType type : WeatherIconType.values()) {
            if (type.name().equals(aName)) {
                return type;
            }
        }

        return base;
    }
}
