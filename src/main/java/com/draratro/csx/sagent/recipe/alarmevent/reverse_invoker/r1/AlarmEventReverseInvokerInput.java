/*
 * Transportable parameter bag for the alarm event reverse invoker. It holds flags for whether
 * weather and schedule are enabled or schedule is denied, a temperature unit, a weather location
 * key, read start and end times in milliseconds, and a read limit. Every field is a plain getter
 * and setter pair with no checks; if never set, numbers read as 0, flags as false and objects as
 * null.
 */
package com.draratro.csx.sagent.recipe.alarmevent.reverse_invoker.r1;

import com.draratro.csx.sagent.common.util.common.Transportable;
import com.draratro.csx.sagent.recipe.common.api.weather.WeatherTemperatureUnit;

public class AlarmEventReverseInvokerInput implements Transportable {
    private boolean                mEnabledWeather;
    private boolean                mEnabledSchedule;
    private boolean                mDenySchedule;
    private WeatherTemperatureUnit mTemperatureUnit;
    /**
     * Held as an opaque String and passed through unchanged.
     */
    private String                 mWeatherLocationKey;
    /**
     * Start and end are independent longs, so a caller must set both; if neither is set, the
     * window is 0 to 0.
     */
    private long                   mReadStartMillis;
    private long                   mReadEndMillis;
    /**
     * An int count that reads as 0 if left unset.
     */
    private int                    mReadLimit;

    public long getReadEndMillis() {
        return mReadEndMillis;
    }

    public int getReadLimit() {
        return mReadLimit;
    }

    public long getReadStartMillis() {
        return mReadStartMillis;
    }

    public WeatherTemperatureUnit getTemperatureUnit() {
        return mTemperatureUnit;
    }

    public String getWeatherLocationKey() {
        return mWeatherLocationKey;
    }

    public boolean isDenySchedule() {
        return mDenySchedule;
    }

    public boolean isEnabledSchedule() {
        return mEnabledSchedule;
    }

    public boolean isEnabledWeather() {
        return mEnabledWeather;
    }

    public void setDenySchedule(boolean denySchedule) {
        this.mDenySchedule = denySchedule;
    }

    public void setEnabledSchedule(boolean enabledSchedule) {
        this.mEnabledSchedule = enabledSchedule;
    }

    public void setEnabledWeather(boolean enabledWeather) {
        this.mEnabledWeather = enabledWeather;
    }

    public void setReadEndMillis(long readEndMillis) {
        this.mReadEndMillis = readEndMillis;
    }

    public void setReadLimit(int readLimit) {
        this.mReadLimit = readLimit;
    }

    public void setReadStartMillis(long readStartMillis) {
        this.mReadStartMillis = readStartMillis;
    }

    public void setTemperatureUnit(WeatherTemperatureUnit temperatureUnit) {
        this.mTemperatureUnit = temperatureUnit;
    }

    public void setWeatherLocationKey(String weatherLocationKey) {
        this.mWeatherLocationKey = weatherLocationKey;
    }

}
