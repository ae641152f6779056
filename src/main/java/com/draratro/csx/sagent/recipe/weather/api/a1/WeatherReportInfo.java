/*
 * Holds one report entry: a Calendar, maximum and minimum temperatures with their unit, a forecast
 * condition and an icon category. There is only the default constructor, so every field starts
 * null and is set through setters.
 */
package com.draratro.csx.sagent.recipe.weather.api.a1;

import com.draratro.csx.sagent.common.util.common.Transportable;

import java.util.Calendar;

public class WeatherReportInfo implements Transportable {
    private Calendar mCalendar = null;
    /**
     * Integer rather than int, so an absent temperature stays null. Unboxing it into an int
     * without a null check throws NullPointerException.
     */
    private Integer mMaxTemperature = null;
    private Integer mMinTemperature = null;
    /**
     * One unit covers both temperatures; there is no separate unit for the maximum and the
     * minimum.
     */
    private WeatherTemperatureType mTemperatureType = null;
    private WeatherForecastType mWeatherForecastType = null;
    private WeatherIconType mWeatherIconType = null;

    public Calendar getCalendar() {
        return mCalendar;
    }

    public Integer getMaxTemperature() {
        return mMaxTemperature;
    }

    public Integer getMinTemperature() {
        return mMinTemperature;
    }

    public WeatherTemperatureType getTemperatureType() {
        return mTemperatureType;
    }

    public WeatherForecastType getWeatherForecastType() {
        return mWeatherForecastType;
    }

    public WeatherIconType getWeatherIconType() {
        return mWeatherIconType;
    }

    /**
     * Stores the Calendar reference itself. Calendar is mutable, so changes the caller makes to it
     * afterwards show up in this report.
     */
    public void setCalendar(Calendar mCalendar) {
        this.mCalendar = mCalendar;
    }

    public void setMaxTemperature(Integer mMaxTemperature) {
        this.mMaxTemperature = mMaxTemperature;
    }

    public void setMinTemperature(Integer mMinTemperature) {
        this.mMinTemperature = mMinTemperature;
    }

    public void setTemperatureType(WeatherTemperatureType mTemperatureType) {
        this.mTemperatureType = mTemperatureType;
    }

    public void setWeatherForecastType(WeatherForecastType mWeatherForecastType) {
        this.mWeatherForecastType = mWeatherForecastType;
    }

    public void setWeatherIconType(WeatherIconType mWeatherIconType) {
        this.mWeatherIconType = mWeatherIconType;
    }
}
