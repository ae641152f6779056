/*
 * Lists the weather conditions a forecast item can carry, with daytime constants first, then
 * nighttime ones, and WEATHER_NONE as the fallback. getEnum turns a constant's name string back
 * into the constant, so any value written out with name() reads back as the same constant.
 */
package com.draratro.csx.sagent.recipe.weather.api.a4;

import com.draratro.csx.sagent.common.util.common.Transportable;

/**
 * Weather Condition Type a4 API
 */
public enum WeatherConditionType implements Transportable {
    /**
     * getEnum returns this for any string that matches no constant, so it also stands for an
     * unknown condition.
     */
    WEATHER_NONE,
    WEATHER_DAY_SUNNY,
    WEATHER_DAY_MOSTLY_SUNNY,
    WEATHER_DAY_PARTLY_SUNNY,
    WEATHER_DAY_INTERMITTENT_CLOUDS,
    WEATHER_DAY_HAZY_SUNSHINE,
    WEATHER_DAY_MOSTLY_CLOUDY,
    WEATHER_DAY_CLOUDY,
    WEATHER_DAY_DREARY_OVERCAST,
    WEATHER_DAY_FOG,
    WEATHER_DAY_SHOWERS,
    WEATHER_DAY_MOSTLY_CLOUDY_WITH_SHOWERS,
    WEATHER_DAY_PARTLY_SUNNY_WITH_SHOWERS,
    WEATHER_DAY_THUNDER_STORMS,
    WEATHER_DAY_MOSTLY_CLOUDY_WITH_THUNDER_STORMS,
    WEATHER_DAY_PARTLY_SUNNY_WITH_THUNDER_STORMS,
    WEATHER_DAY_RAIN,
    WEATHER_DAY_FLURRIES,
    WEATHER_DAY_MOSTLY_CLOUDY_WITH_FLURRIES,
    WEATHER_DAY_PARTLY_SUNNY_WITH_FLURRIES,
    WEATHER_DAY_SNOW,
    WEATHER_DAY_MOSTLY_CLOUDY_WITH_SNOW,
    WEATHER_DAY_ICE,
    WEATHER_DAY_SLEET,
    WEATHER_DAY_FREEZING_RAIN,
    WEATHER_DAY_RAIN_AND_SNOW,
    WEATHER_DAY_HOT,
    WEATHER_DAY_COLD,
    WEATHER_DAY_WINDY,
    WEATHER_NIGHT_CLEAR,
    WEATHER_NIGHT_MOSTLY_CLEAR,
    WEATHER_NIGHT_PARTLY_CLOUDY,
    WEATHER_NIGHT_INTERMITTENT_CLOUDS,
    WEATHER_NIGHT_HAZY_MOONLIGHT,
    WEATHER_NIGHT_MOSTLY_CLOUDY,
    WEATHER_NIGHT_PARTLY_CLOUDY_WITH_SHOWERS,
    WEATHER_NIGHT_MOSTLY_CLOUDY_WITH_SHOWERS,
    WEATHER_NIGHT_PARTLY_CLOUDY_WITH_THUNDER_STORMS,
    WEATHER_NIGHT_MOSTLY_CLOUDY_WITH_THUNDER_STORMS,
    WEATHER_NIGHT_MOSTLY_CLOUDY_WITH_FLURRIES,
    WEATHER_NIGHT_MOSTLY_CLOUDY_WITH_SNOW;

    /**
     * Scans values() in declaration order and returns the first constant whose name() equals aName
     * exactly. The match is case-sensitive, so "weather_day_sunny" yields WEATHER_NONE. A null
     * aName also yields WEATHER_NONE, because equals(null) returns false instead of throwing.
     */
    public static WeatherConditionType getEnum(String aName) {
        WeatherConditionType base = WEATHER_NONE;
        for (WeatherConditionType type : WeatherConditionType.values()) {
            if (type.name().equals(aName)) {
                return type;
            }
        }

        return base;
    }
}
