/*
 * Holds one forecast entry as a mutable bean: a date, a high and a low temperature with their
 * unit, a condition and an icon. Every field is a boxed or enum reference that stays null until
 * its setter runs, so check a getter's result for null before unboxing it.
 */
package com.draratro.csx.sagent.recipe.weather.api.a4;

import com.draratro.csx.sagent.common.util.common.Transportable;

/**
 * Weather Forecast Item a4 API
 */
public class WeatherForecastItem implements Transportable {
    /**
     * Whoever calls setDate decides the unit and epoch of this Long; nothing here converts it.
     */
    public Long getDate() {
        return mDate;
    }

    public Integer getMaxTemperature() {
        return mMaxTemperature;
    }

    public Integer getMinTemperature() {
        return mMinTemperature;
    }

    /**
     * This one unit applies to both the max and min values of the item, and nothing here checks
     * that it agrees with the unit on a WeatherReport.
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

    public void setDate(Long aDate) {
        mDate = aDate;
    }

    public void setMaxTemperature(Integer aMaxTemperature) {
        mMaxTemperature = aMaxTemperature;
    }

    public void setMinTemperature(Integer aMinTemperature) {
        mMinTemperature = aMinTemperature;
    }

    public void setTemperatureType(WeatherTemperatureType aTemperatureType) {
        mTemperatureType = aTemperatureType;
    }

    public void setWeatherConditionType(WeatherConditionType aWeatherConditionType) {
        mWeatherConditionType = aWeatherConditionType;
    }

    public void setWeatherIconType(WeatherIconType aWeatherIconType) {
        mWeatherIconType = aWeatherIconType;
    }

    private Long mDate;
    private Integer mMaxTemperature;
    private Integer mMinTemperature;
    private WeatherTemperatureType mTemperatureType;
    private WeatherConditionType mWeatherConditionType;
    private WeatherIconType mWeatherIconType;
}
