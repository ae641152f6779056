/*
 * Maps numeric icon ids from the forecast source to the common WeatherConditionType and
 * WeatherIconType values. Each constant holds its id, a detailed condition type and a coarser icon
 * type. getEnum finds the constant for an id by a linear scan over values() and falls back to
 * NONE. Each constant has its own condition type, while several ids share an icon type, so an icon
 * type alone cannot be turned back into an id.
 */
package com.draratro.csx.sagent.client.lib.reverse_invoker_target.weather.r2.service.accuweather;

import static com.draratro.csx.sagent.recipe.weather.api.a2.WeatherConditionType.*;

import com.draratro.csx.sagent.recipe.weather.api.a2.WeatherConditionType;
import com.draratro.csx.sagent.recipe.weather.api.a2.WeatherIconType;

/**
 * A enum defining weather icon types.  <br>
 * This class is used for convert icon type to common defined one. 
 *
 */
public enum AccuWeatherIconType {
    /**
     * Fallback returned by getEnum for any id not listed below, e.g. 9 or 45.
     */
    NONE(0, WEATHER_NONE, WeatherIconType.WEATHER_NONE),

    DAY_SUNNY(1, WEATHER_DAY_SUNNY, WeatherIconType.WEATHER_SUNNY),
    DAY_MOSTLY_SUNNY(2, WEATHER_DAY_MOSTLY_SUNNY, WeatherIconType.WEATHER_SUN_PARTLY_CLOUDY),
    DAY_PARTLY_SUNNY(3, WEATHER_DAY_PARTLY_SUNNY, WeatherIconType.WEATHER_SUN_MOSTLY_CLOUDY),
    DAY_INTERMITTENT_CLOUDS(4, WEATHER_DAY_INTERMITTENT_CLOUDS, WeatherIconType.WEATHER_SUN_PARTLY_CLOUDY),
    DAY_HAZY_SUNSHINE(5, WEATHER_DAY_HAZY_SUNSHINE, WeatherIconType.WEATHER_SUN_HAZE),
    DAY_MOSTLY_CLOUDY(6, WEATHER_DAY_MOSTLY_CLOUDY, WeatherIconType.WEATHER_SUN_MOSTLY_CLOUDY),
    DAY_CLOUDY(7, WEATHER_DAY_CLOUDY, WeatherIconType.WEATHER_CLOUDY),
    DAY_DREARY_OVERCAST(8, WEATHER_DAY_DREARY_OVERCAST, WeatherIconType.WEATHER_CLOUDY),
    /**
     * Ids jump from 8 to 11, so 9 and 10 have no constant and map to NONE.
     */
    DAY_FOG(11, WEATHER_DAY_FOG, WeatherIconType.WEATHER_FOG),
    DAY_SHOWERS(12, WEATHER_DAY_SHOWERS, WeatherIconType.WEATHER_SHOWERS),
    DAY_MOSTLY_CLOUDY_WITH_SHOWERS(13, WEATHER_DAY_MOSTLY_CLOUDY_WITH_SHOWERS, WeatherIconType.WEATHER_MOSTLY_CLOUDY_WITH_SHOWERS),
    DAY_PARTLY_SUNNY_WITH_SHOWERS(14, WEATHER_DAY_PARTLY_SUNNY_WITH_SHOWERS, WeatherIconType.WEATHER_PARTLY_SUNNY_WITH_SHOWERS),
    DAY_THUNDER_STORMS(15, WEATHER_DAY_THUNDER_STORMS, WeatherIconType.WEATHER_THUNDER),
    DAY_MOSTLY_CLOUDY_WITH_THUNDER_STORMS(16, WEATHER_DAY_MOSTLY_CLOUDY_WITH_THUNDER_STORMS, WeatherIconType.WEATHER_THUNDER),
    DAY_PARTLY_SUNNY_WITH_THUNDER_STORMS(17, WEATHER_DAY_PARTLY_SUNNY_WITH_THUNDER_STORMS, WeatherIconType.WEATHER_THUNDER),
    DAY_RAIN(18, WEATHER_DAY_RAIN, WeatherIconType.WEATHER_RAIN),
    DAY_FLURRIES(19, WEATHER_DAY_FLURRIES, WeatherIconType.WEATHER_SLEET),
    DAY_MOSTLY_CLOUDY_WITH_FLURRIES(20, WEATHER_DAY_MOSTLY_CLOUDY_WITH_FLURRIES, WeatherIconType.WEATHER_SLEET),
    DAY_PARTLY_SUNNY_WITH_FLURRIES(21, WEATHER_DAY_PARTLY_SUNNY_WITH_FLURRIES, WeatherIconType.WEATHER_SUN_PARTLY_CLOUDY),
    DAY_SNOW(22, WEATHER_DAY_SNOW, WeatherIconType.WEATHER_SNOW),
    DAY_MOSTLY_CLOUDY_WITH_SNOW(23, WEATHER_DAY_MOSTLY_CLOUDY_WITH_SNOW, WeatherIconType.WEATHER_SNOW),
    DAY_ICE(24, WEATHER_DAY_ICE, WeatherIconType.WEATHER_ICE),
    DAY_SLEET(25, WEATHER_DAY_SLEET, WeatherIconType.WEATHER_SLEET),
    DAY_FREEZING_RAIN(26, WEATHER_DAY_FREEZING_RAIN, WeatherIconType.WEATHER_SNOW),
    /**
     * Ids 27 and 28 are likewise absent and map to NONE.
     */
    DAY_RAIN_AND_SNOW(29, WEATHER_DAY_RAIN_AND_SNOW, WeatherIconType.WEATHER_SLEET),
    DAY_HOT(30, WEATHER_DAY_HOT, WeatherIconType.WEATHER_SUNNY_HOT),
    DAY_COLD(31, WEATHER_DAY_COLD, WeatherIconType.WEATHER_ICE),
    DAY_WINDY(32, WEATHER_DAY_WINDY, WeatherIconType.WEATHER_WINDY),

    /**
     * Night constants start here at 33 and run without gaps to 44, the highest listed id.
     */
    NIGHT_CLEAR(33, WEATHER_NIGHT_CLEAR, WeatherIconType.WEATHER_NIGHT),
    NIGHT_MOSTLY_CLEAR(34, WEATHER_NIGHT_MOSTLY_CLEAR, WeatherIconType.WEATHER_NIGHT_PARTLY_CLOUDY),
    NIGHT_PARTLY_CLOUDY(35, WEATHER_NIGHT_PARTLY_CLOUDY, WeatherIconType.WEATHER_NIGHT_PARTLY_CLOUDY),
    NIGHT_INTERMITTENT_CLOUDS(36, WEATHER_NIGHT_INTERMITTENT_CLOUDS, WeatherIconType.WEATHER_NIGHT_PARTLY_CLOUDY),
    NIGHT_HAZY_MOONLIGHT(37, WEATHER_NIGHT_HAZY_MOONLIGHT, WeatherIconType.WEATHER_NIGHT_HAZE),
    NIGHT_MOSTLY_CLOUDY(38, WEATHER_NIGHT_MOSTLY_CLOUDY, WeatherIconType.WEATHER_NIGHT_MOSTLY_CLOUDY),
    NIGHT_PARTLY_CLOUDY_WITH_SHOWERS(39, WEATHER_NIGHT_PARTLY_CLOUDY_WITH_SHOWERS, WeatherIconType.WEATHER_NIGHT_PARTLY_CLOUDY_WITH_SHOWERS),
    NIGHT_MOSTLY_CLOUDY_WITH_SHOWERS(40, WEATHER_NIGHT_MOSTLY_CLOUDY_WITH_SHOWERS, WeatherIconType.WEATHER_NIGHT_MOSTLY_CLOUDY_WITH_SHOWERS),
    NIGHT_PARTLY_CLOUDY_WITH_THUNDER_STORMS(41, WEATHER_NIGHT_PARTLY_CLOUDY_WITH_THUNDER_STORMS, WeatherIconType.WEATHER_THUNDER),
    NIGHT_MOSTLY_CLOUDY_WITH_THUNDER_STORMS(42, WEATHER_NIGHT_MOSTLY_CLOUDY_WITH_THUNDER_STORMS, WeatherIconType.WEATHER_THUNDER),
    NIGHT_MOSTLY_CLOUDY_WITH_FLURRIES(43, WEATHER_NIGHT_MOSTLY_CLOUDY_WITH_FLURRIES, WeatherIconType.WEATHER_SLEET),
    NIGHT_MOSTLY_CLOUDY_WITH_SNOW(44, WEATHER_NIGHT_MOSTLY_CLOUDY_WITH_SNOW, WeatherIconType.WEATHER_SLEET);

    /**
     * Final fields are set once per constant; ids are distinct across all constants, so the first
     * match getEnum finds is the only one.
     */
    private final int mId;
    private final WeatherConditionType mConditionType;
    private final WeatherIconType mIconType;

    private AccuWeatherIconType(int id, WeatherConditionType conditionType,
            WeatherIconType iconType) {
        mId = id;
        mConditionType = conditionType;
        mIconType = iconType;
    }

    /**
     * Scans every constant on each call. For example, getEnum(14) returns
     * DAY_PARTLY_SUNNY_WITH_SHOWERS, whose icon type is WEATHER_PARTLY_SUNNY_WITH_SHOWERS, while
     * getEnum(-1) returns NONE and never null.
     */
    static public AccuWeatherIconType getEnum(int id) {
        for (AccuWeatherIconType iconType : AccuWeatherIconType.values()) {
            if (iconType.getId() == id) {
                return iconType;
            }
        }
        return NONE;
    }

    public int getId() {
        return mId;
    }
    public WeatherConditionType getWeatherConditionType() {
        return mConditionType;
    }
    /**
     * Icon types repeat across constants: ids 15, 16, 17, 41 and 42 all give WEATHER_THUNDER.
     */
    public WeatherIconType getWeatherIconType() {
        return mIconType;
    }
}
