/*
 * Lists the weather conditions a report can carry, in a day group and a night group, with
 * WEATHER_NONE as the fallback. getEnum turns a name string back into a constant by scanning
 * values() for an exact, case-sensitive match on the constant name.
 */
package com.draratro.csx.sagent.recipe.weather.api.a2;

import com.draratro.csx.sagent.common.util.common.Transportable;

/**
 * <p>
 * This class contains the weather condition.
 * </p>
 */
public enum WeatherConditionType implements Transportable {
    /**
     * Default value (empty), used when the weather condition is unknown.
     */
    WEATHER_NONE,
    /**
     * Represents sunny weather during the day
     */
    WEATHER_DAY_SUNNY,
    /**
     * The day conditions run from here to WEATHER_DAY_WINDY. getEnum matches the constant names as
     * written, so renaming any constant changes which strings it accepts.
     */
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
    /**
     * Represents weather at night
     */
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
    WEATHER_NIGHT_MOSTLY_CLOUDY_WITH_SNOW,;

    /**
     * Unlike valueOf, this never throws. A null, unknown or differently cased name returns
     * WEATHER_NONE. For example, "WEATHER_DAY_FOG" returns WEATHER_DAY_FOG, but "weather_day_fog"
     * returns WEATHER_NONE.
     */
    public static WeatherConditionType getEnum (final String name) {
        WeatherConditionType ret = WeatherConditionType.WEATHER_NONE;
        for (final WeatherConditionType type : WeatherConditionType.values()) {
            // String.equals(null) is false, so a null name falls through every iteration and
            // leaves the default in place.
            if (type.name().equals(name)) {
                ret = type;
                // Constant names are unique, so at most one constant can match and stopping here
                // loses nothing.
                break;
            }
        }
        return ret;
    }
}
