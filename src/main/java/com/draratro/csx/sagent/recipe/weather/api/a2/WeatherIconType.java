package com.draratro.csx.sagent.recipe.weather.api.a2;

import com.draratro.csx.sagent.common.util.common.Transportable;

/**
 * <p>
 * This class contains weather icon information.
 * </p>
 */
public enum WeatherIconType implements Transportable {
    /**
     * Default value (empty), used when the icon is unknown.
     */
    WEATHER_NONE,
    /**
     * Represents sunny weather at day.
     */
    WEATHER_SUNNY,
    /**
     * Represents weather at day.
     */
    WEATHER_SUN_HAZE,
    /**
     * Several condition types share one icon, so this set is coarser than WeatherConditionType;
     * mapping between them is many-to-one.
     */
    WEATHER_SUN_PARTLY_CLOUDY,
    WEATHER_SUN_MOSTLY_CLOUDY,
    WEATHER_CLOUDY,
    WEATHER_RAIN,
    WEATHER_SHOWERS,
    WEATHER_PARTLY_SUNNY_WITH_SHOWERS,
    WEATHER_MOSTLY_CLOUDY_WITH_SHOWERS,
    WEATHER_SNOW,
    WEATHER_SLEET,
    /**
     * Represents weather at night
     */
    WEATHER_NIGHT,
    WEATHER_NIGHT_HAZE,
    WEATHER_NIGHT_PARTLY_CLOUDY,
    WEATHER_NIGHT_MOSTLY_CLOUDY,
    WEATHER_NIGHT_PARTLY_CLOUDY_WITH_SHOWERS,
    WEATHER_NIGHT_MOSTLY_CLOUDY_WITH_SHOWERS,
    /**
     * Represents other weather conditions (hot, ice, fog, thunder, windy).
     */
    WEATHER_SUNNY_HOT,
    WEATHER_ICE,
    WEATHER_FOG,
    WEATHER_THUNDER,
    WEATHER_WINDY;

    /**
     * Exact, case-sensitive name match; an unknown, null or empty name yields WEATHER_NONE.
     */
    public static WeatherIconType getEnum (final String name) {
        WeatherIconType ret = WeatherIconType.WEATHER_NONE;
        for (final WeatherIconType type : WeatherIconType.values()) {
            if (type.name().equals(name)) {
                ret = type;
                break;
            }
        }
        return ret;
    }
}
