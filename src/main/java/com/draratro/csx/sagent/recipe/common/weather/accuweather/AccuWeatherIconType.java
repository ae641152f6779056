/*
 * Maps each numeric weather code to two app-level values: a detailed ForecastType that keeps day
 * versus night and the exact condition, and a coarser ForecastIconType shared by many codes.
 * getEnum turns a code into an entry by scanning every entry, and callers then read either mapped
 * value from that entry. Codes with no entry fall back to NONE, so the lookup never returns null.
 */
package com.draratro.csx.sagent.recipe.common.weather.accuweather;

import com.draratro.csx.sagent.recipe.common.api.weather.ForecastIconType;
import com.draratro.csx.sagent.recipe.common.api.weather.ForecastType;

/**
 * Weather type by AccuWeather Corp.
 */
public enum AccuWeatherIconType {
    /**
     * NONE carries code 0 and is also the result for any code with no entry, so a real code 0 and
     * an unknown code look the same to callers.
     */
    NONE(0, ForecastType.WEATHER_NONE, ForecastIconType.WEATHER_NONE),
    DAY_SUNNY(1, ForecastType.WEATHER_DAY_SUNNY, ForecastIconType.WEATHER_SUNNY),
    DAY_MOSTLY_SUNNY(2, ForecastType.WEATHER_DAY_MOSTLY_SUNNY, ForecastIconType.WEATHER_SUNNY_AND_CLOUDY),
    DAY_PARTLY_SUNNY(3, ForecastType.WEATHER_DAY_PARTLY_SUNNY, ForecastIconType.WEATHER_SUNNY_AND_CLOUDY),
    DAY_INTERMITTENT_CLOUDS(4, ForecastType.WEATHER_DAY_INTERMITTENT_CLOUDS, ForecastIconType.WEATHER_SUNNY_AND_CLOUDY),
    DAY_HAZY_SUNSHINE(5, ForecastType.WEATHER_DAY_HAZY_SUNSHINE, ForecastIconType.WEATHER_CLOUDY_AND_SUNNY),
    DAY_MOSTLY_CLOUDY(6, ForecastType.WEATHER_DAY_MOSTLY_CLOUDY, ForecastIconType.WEATHER_CLOUDY_AND_SUNNY),
    DAY_CLOUDY(7, ForecastType.WEATHER_DAY_CLOUDY, ForecastIconType.WEATHER_CLOUDY),
    DAY_DREARY_OVERCAST(8, ForecastType.WEATHER_DAY_DREARY_OVERCAST, ForecastIconType.WEATHER_CLOUDY),
    /**
     * Codes are not contiguous: 9, 10, 27, 28, anything above 44 and anything below 0 have no
     * entry, so getEnum(9) returns NONE rather than a neighbouring condition.
     */
    DAY_FOG(11, ForecastType.WEATHER_DAY_FOG, ForecastIconType.WEATHER_FOGGY),
    DAY_SHOWERS(12, ForecastType.WEATHER_DAY_SHOWERS, ForecastIconType.WEATHER_RAINY),
    DAY_MOSTLY_CLOUDY_WITH_SHOWERS(13, ForecastType.WEATHER_DAY_MOSTLY_CLOUDY_WITH_SHOWERS, ForecastIconType.WEATHER_CLOUDY_AND_RAINY),
    DAY_PARTLY_SUNNY_WITH_SHOWERS(14, ForecastType.WEATHER_DAY_PARTLY_SUNNY_WITH_SHOWERS, ForecastIconType.WEATHER_CLOUDY_AND_RAINY),
    DAY_THUNDER_STORMS(15, ForecastType.WEATHER_DAY_THUNDER_STORMS, ForecastIconType.WEATHER_THUNDERSTORM),
    DAY_MOSTLY_CLOUDY_WITH_THUNDER_STORMS(16, ForecastType.WEATHER_DAY_MOSTLY_CLOUDY_WITH_THUNDER_STORMS, ForecastIconType.WEATHER_THUNDERSTORM),
    DAY_PARTLY_SUNNY_WITH_THUNDER_STORMS(17, ForecastType.WEATHER_DAY_PARTLY_SUNNY_WITH_THUNDER_STORMS, ForecastIconType.WEATHER_THUNDERSTORM),
    DAY_RAIN(18, ForecastType.WEATHER_DAY_RAIN, ForecastIconType.WEATHER_RAINY),
    DAY_FLURRIES(19, ForecastType.WEATHER_DAY_FLURRIES, ForecastIconType.WEATHER_SNOW),
    DAY_MOSTLY_CLOUDY_WITH_FLURRIES(20, ForecastType.WEATHER_DAY_MOSTLY_CLOUDY_WITH_FLURRIES, ForecastIconType.WEATHER_CLOUDY_AND_SNOW),
    DAY_PARTLY_SUNNY_WITH_FLURRIES(21, ForecastType.WEATHER_DAY_PARTLY_SUNNY_WITH_FLURRIES, ForecastIconType.WEATHER_CLOUDY_AND_SNOW),
    DAY_SNOW(22, ForecastType.WEATHER_DAY_SNOW, ForecastIconType.WEATHER_SNOW),
    DAY_MOSTLY_CLOUDY_WITH_SNOW(23, ForecastType.WEATHER_DAY_MOSTLY_CLOUDY_WITH_SNOW, ForecastIconType.WEATHER_SNOW_AND_CLOUDY),
    /**
     * The icon mapping is not one-to-one: DAY_ICE and DAY_COLD both map to WEATHER_COLD and
     * DAY_FREEZING_RAIN shares WEATHER_RAINY, so a ForecastIconType cannot be turned back into a
     * single code; use getForecastType when the exact condition matters.
     */
    DAY_ICE(24, ForecastType.WEATHER_DAY_ICE, ForecastIconType.WEATHER_COLD),
    DAY_SLEET(25, ForecastType.WEATHER_DAY_SLEET, ForecastIconType.WEATHER_SLEET),
    DAY_FREEZING_RAIN(26, ForecastType.WEATHER_DAY_FREEZING_RAIN, ForecastIconType.WEATHER_RAINY),
    DAY_RAIN_AND_SNOW(29, ForecastType.WEATHER_DAY_RAIN_AND_SNOW, ForecastIconType.WEATHER_RAINY_AND_SNOW),
    DAY_HOT(30, ForecastType.WEATHER_DAY_HOT, ForecastIconType.WEATHER_HOT),
    DAY_COLD(31, ForecastType.WEATHER_DAY_COLD, ForecastIconType.WEATHER_COLD),
    DAY_WINDY(32, ForecastType.WEATHER_DAY_WINDY, ForecastIconType.WEATHER_WINDY),
    /**
     * Night entries reuse the day icon types, for example NIGHT_CLEAR (33) maps to WEATHER_SUNNY,
     * so only ForecastType tells day from night.
     */
    NIGHT_CLEAR(33, ForecastType.WEATHER_NIGHT_CLEAR, ForecastIconType.WEATHER_SUNNY),
    NIGHT_MOSTLY_CLEAR(34, ForecastType.WEATHER_NIGHT_MOSTLY_CLEAR, ForecastIconType.WEATHER_SUNNY_AND_CLOUDY),
    NIGHT_PARTLY_CLOUDY(35, ForecastType.WEATHER_NIGHT_PARTLY_CLOUDY, ForecastIconType.WEATHER_SUNNY_AND_CLOUDY),
    NIGHT_INTERMITTENT_CLOUDS(36, ForecastType.WEATHER_NIGHT_INTERMITTENT_CLOUDS, ForecastIconType.WEATHER_SUNNY_AND_CLOUDY),
    NIGHT_HAZY_MOONLIGHT(37, ForecastType.WEATHER_NIGHT_HAZY_MOONLIGHT, ForecastIconType.WEATHER_CLOUDY_AND_SUNNY),
    NIGHT_MOSTLY_CLOUDY(38, ForecastType.WEATHER_NIGHT_MOSTLY_CLOUDY, ForecastIconType.WEATHER_CLOUDY),
    NIGHT_PARTLY_CLOUDY_WITH_SHOWERS(39, ForecastType.WEATHER_NIGHT_PARTLY_CLOUDY_WITH_SHOWERS, ForecastIconType.WEATHER_CLOUDY_AND_RAINY),
    NIGHT_MOSTLY_CLOUDY_WITH_SHOWERS(40, ForecastType.WEATHER_NIGHT_MOSTLY_CLOUDY_WITH_SHOWERS, ForecastIconType.WEATHER_CLOUDY_AND_RAINY),
    NIGHT_PARTLY_CLOUDY_WITH_THUNDER_STORMS(41, ForecastType.WEATHER_NIGHT_PARTLY_CLOUDY_WITH_THUNDER_STORMS, ForecastIconType.WEATHER_THUNDERSTORM),
    NIGHT_MOSTLY_CLOUDY_WITH_THUNDER_STORMS(42, ForecastType.WEATHER_NIGHT_MOSTLY_CLOUDY_WITH_THUNDER_STORMS, ForecastIconType.WEATHER_THUNDERSTORM),
    NIGHT_MOSTLY_CLOUDY_WITH_FLURRIES(43, ForecastType.WEATHER_NIGHT_MOSTLY_CLOUDY_WITH_FLURRIES, ForecastIconType.WEATHER_CLOUDY_AND_SNOW),
    NIGHT_MOSTLY_CLOUDY_WITH_SNOW(44, ForecastType.WEATHER_NIGHT_MOSTLY_CLOUDY_WITH_SNOW, ForecastIconType.WEATHER_CLOUDY_AND_SNOW);

    /**
     * Each id appears once in the list, and getEnum depends on that because it stops at the first
     * match; a duplicate id would make the later entry unreachable.
     */
    private final int mId;
    private final ForecastType mForecastType;
    private final ForecastIconType mIconType;

    AccuWeatherIconType(final int id, final ForecastType forecastType, final ForecastIconType iconType) {
        mId = id;
        mForecastType = forecastType;
        mIconType = iconType;
    }

    /**
     * Linear scan over values(), which builds a fresh array on every call; with 41 entries it is
     * cheap but repeats per call. Example: getEnum(33) stops at NIGHT_CLEAR, while getEnum(50)
     * checks all 41 entries and returns NONE.
     */
    public static AccuWeatherIconType getEnum(int id) {
        AccuWeatherIconType ret = AccuWeatherIconType.NONE;
        for (AccuWeatherIconType iconType : AccuWeatherIconType.values()) {
            if (iconType.getId() == id) {
                ret = iconType;
                break;
            }
        }
        return ret;
    }

    public ForecastIconType getForecastIconType() {
        return mIconType;
    }

    public ForecastType getForecastType() {
        return mForecastType;
    }

    public int getId() {
        return mId;
    }
}
