/*
 * Stores one weather condition per calendar day in the default `SharedPreferences`, as a date
 * string key and a condition name key. The setter writes both values under today's date. The
 * getter returns the stored condition only while the stored date still equals today, and otherwise
 * returns `WeatherType.Unknown`, so a value saved one day is not reused the next day.
 */
package com.velnenor.eg.xea20.client.service.assistantcharacter;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.velnenor.core.rules.condition.types.weather.WeatherType;
import com.velnenor.eg.xea20.R;
import com.velnenor.eg.xea20.module.util.EgfwLog;

import java.text.SimpleDateFormat;
import java.util.Date;

public class WeatherForecastCache {
    private static final Class CLASS_TAG = WeatherForecastCache.class;

    private WeatherForecastCache() {

    }

    /**
     * Formats with the default time zone, so the cache expires at local midnight: a value saved
     * late in the evening reads back as Unknown just after midnight.
     */
    private static String getCurrentDateStr() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        return formatter.format(new Date());
    }

    private static SharedPreferences getPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    private static SharedPreferences.Editor getPreferencesEditor(Context context) {
        return getPreferences(context).edit();
    }

    public static WeatherType getTodayWeatherForecastCondition(Context context) {
        final String today = getCurrentDateStr();
        String forecastDate = getPreferences(context).getString(
                context.getString(R.string.pref_key_weather_forecast_cache_date), "");
        // A missing date reads as "", which never equals a formatted date, so a never-written
        // cache yields Unknown.
        if (!today.equals(forecastDate)) {
            return WeatherType.Unknown;
        }

        String weatherStr = getPreferences(context).getString(
                context.getString(R.string.pref_key_weather_forecast_cache_condition),
                WeatherType.Unknown.name());

        // Matches by name instead of `valueOf`, so a stored name that no constant has falls
        // through to Unknown instead of throwing.
        for (WeatherType weatherType : WeatherType.values()) {
            if (weatherType.name().equals(weatherStr)) {
                return weatherType;
            }
        }

        return WeatherType.Unknown;
    }

    public static void setTodayWeatherForecastCondition(Context context, WeatherType weatherType) {
        final String today = getCurrentDateStr();

        EgfwLog.i(CLASS_TAG, "setTodayWeatherForecastCondition today=" + today + " weather=" + weatherType);

        // Both keys go through one editor, so they are saved together by a single asynchronous
        // `apply()`. A null `weatherType` passes the log line but throws a `NullPointerException`
        // at `name()` before anything is written.
        getPreferencesEditor(context)
                .putString(context.getString(R.string.pref_key_weather_forecast_cache_date),
                        today)
                .putString(context.getString(R.string.pref_key_weather_forecast_cache_condition),
                        weatherType.name()).apply();
    }
}
