/*
 * Lists icon categories for a report, with WEATHER_NONE as the fallback. The categories cover
 * single conditions, paired ones named X_AND_Y and X_TO_Y, and severe events. getEnum maps a
 * string to a constant by exact name, the same way the other enums here do.
 */
package com.draratro.csx.sagent.recipe.weather.api.a1;

import com.draratro.csx.sagent.common.util.common.Transportable;

public enum WeatherIconType implements Transportable {
    WEATHER_NONE,
    WEATHER_SUNNY,
    WEATHER_SUNNY_AND_CLOUDY,
    WEATHER_SUNNY_AND_RAINY,
    WEATHER_SUNNY_AND_SNOW,
    WEATHER_SUNNY_TO_CLOUDY,
    WEATHER_SUNNY_TO_RAINY,
    WEATHER_SUNNY_TO_SNOW,
    WEATHER_CLOUDY,
    WEATHER_CLOUDY_AND_SUNNY,
    WEATHER_CLOUDY_AND_RAINY,
    WEATHER_CLOUDY_AND_SNOW,
    WEATHER_CLOUDY_TO_SUNNY,
    WEATHER_CLOUDY_TO_RAINY,
    WEATHER_CLOUDY_TO_SNOW,
    WEATHER_RAINY,
    WEATHER_RAINY_AND_SUNNY,
    WEATHER_RAINY_AND_CLOUDY,
    WEATHER_RAINY_AND_SNOW,
    WEATHER_RAINY_TO_SUNNY,
    WEATHER_RAINY_TO_CLOUDY,
    WEATHER_RAINY_TO_SNOW,
    WEATHER_HEAVY_RAIN,
    WEATHER_SNOW,
    WEATHER_SNOW_AND_SUNNY,
    WEATHER_SNOW_AND_CLOUDY,
    WEATHER_SNOW_AND_RAINY,
    WEATHER_SNOW_TO_SUNNY,
    WEATHER_SNOW_TO_CLOUDY,
    WEATHER_SNOW_TO_RAINY,
    WEATHER_HEAVY_SNOW,
    WEATHER_TORNADO,
    WEATHER_HURRICANE,
    WEATHER_THUNDERSTORM,
    WEATHER_BLOWING_SNOW,
    WEATHER_HAIL,
    WEATHER_SLEET,
    WEATHER_FOGGY,
    WEATHER_WINDY,
    WEATHER_COLD,
    WEATHER_HOT,
    ;

    /**
     * Returns WEATHER_NONE for null or for any string that is not exactly a constant name. For
     * example, "WEATHER_SUNNY" gives WEATHER_SUNNY, but "Weather_Sunny" or " WEATHER_SUNNY" gives
     * WEATHER_NONE.
     */
    public static WeatherIconType getEnum(final String strType) {
        WeatherIconType retType = WEATHER_NONE;
        for (WeatherIconType type : values()) {
            if (type.name().equals(strType)) {
                retType = type;
                // Names are unique, so at most one constant can match and the loop can stop at the
                // first.
                break;
            }
        }
        return retType;
    }
}
