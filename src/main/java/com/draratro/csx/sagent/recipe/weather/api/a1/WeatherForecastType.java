/*
 * Lists forecast conditions as daytime constants prefixed WEATHER_DAY_ and nighttime constants
 * prefixed WEATHER_NIGHT_, with WEATHER_NONE as the fallback value. getEnum turns a string back
 * into a constant by exact name, so a value written out with name() reads back unchanged.
 */
package com.draratro.csx.sagent.recipe.weather.api.a1;

import com.draratro.csx.sagent.common.util.common.Transportable;

public enum WeatherForecastType implements Transportable {
    /**
     * getEnum returns this constant whenever no name matches, so it also stands for an unknown
     * condition.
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
    WEATHER_NIGHT_MOSTLY_CLOUDY_WITH_SNOW,
    ;

    /**
     * Scans values() and compares each name() with equals, so the match is exact and
     * case-sensitive. A null strType never matches, because equals(null) is false. So null, empty
     * or misspelled input such as "weather_day_sunny" returns WEATHER_NONE instead of throwing as
     * valueOf would.
     */
    public static WeatherForecastType getEnum(final String strType) {
        WeatherForecastType retType = WEATHER_NONE;
        for (WeatherForecastType type : values()) {
            if (type.name().equals(strType)) {
                retType = type;
                break;
            }
        }
        return retType;
    }
}
