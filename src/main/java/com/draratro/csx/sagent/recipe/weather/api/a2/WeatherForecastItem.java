/*
 * Mutable holder for one forecast entry: a date, minimum and maximum temperatures with their unit,
 * a condition and an icon. There is no constructor apart from the default, so every field stays
 * null until its setter runs. Callers therefore need a null check on each getter, including the
 * boxed Long and Integer values before unboxing.
 */
package com.draratro.csx.sagent.recipe.weather.api.a2;

import com.draratro.csx.sagent.common.util.common.Transportable;

/**
 * <p>
 * This class contains information about a specific aspect of a weather report.
 * </p>
 */
public class WeatherForecastItem implements Transportable {
    /** The weather date in UTC/GMT milliseconds since 1970-01-01 00:00:00 UTC */
    private Long                  mDate;
    /** Maximum temperature */
    private Integer               mMaxTemperature;
    /** Minimum temperature */
    private Integer               mMinTemperature;
    /** Temperature units */
    private WeatherTemperatureType mTemperatureType;
    /** Weather condition */
    private WeatherConditionType  mWeatherConditionType;
    /** Weather icon */
    private WeatherIconType       mWeatherIconType;

    public Long getDate () {
        return mDate;
    }

    public Integer getMaxTemperature () {
        return mMaxTemperature;
    }

    public Integer getMinTemperature () {
        return mMinTemperature;
    }

    /**
     * This unit belongs to the item alone. It is set apart from WeatherReport's own temperature
     * type, and nothing here keeps the two equal.
     */
    public WeatherTemperatureType getTemperatureType() {
        return mTemperatureType;
    }

    public WeatherConditionType getWeatherConditionType() {
        return mWeatherConditionType;
    }

    public WeatherIconType getWeatherIconType() {
        return mWeatherIconType;
    }

    public void setDate (final Long date) {
        mDate = date;
    }

    /**
     * The value is stored as given. Nothing compares it with the minimum, so a maximum below the
     * minimum is accepted.
     */
    public void setMaxTemperature (final Integer maxTemp) {
        mMaxTemperature = maxTemp;
    }

    public void setMinTemperature (final Integer minTemp) {
        mMinTemperature = minTemp;
    }

    public void setTemperatureType(final WeatherTemperatureType tempType) {
        mTemperatureType = tempType;
    }

    public void setWeatherConditionType(final WeatherConditionType condType) {
        mWeatherConditionType = condType;
    }

    public void setWeatherIconType(final WeatherIconType iconType) {
        mWeatherIconType = iconType;
    }
}
