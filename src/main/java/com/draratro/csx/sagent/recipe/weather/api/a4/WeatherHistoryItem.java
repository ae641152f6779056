/*
 * Wraps a list of per-location history entries as a HistoryItem. The list reference is stored as
 * given, so later changes to the caller's list show through the getter.
 */
package com.draratro.csx.sagent.recipe.weather.api.a4;

import com.draratro.csx.sagent.recipe.common.api.HistoryItem;

import java.util.List;

/**
 * Weather History Item a4 API
 */
public class WeatherHistoryItem extends HistoryItem {
    public WeatherHistoryItem(List<WeatherLocationHistoryItem> aWeatherLocationHistoryItems) {
        mWeatherLocationHistoryItems = aWeatherLocationHistoryItems;
    }

    public List<WeatherLocationHistoryItem> getWeatherLocationHistoryItems() {
        return mWeatherLocationHistoryItems;
    }

    private final List<WeatherLocationHistoryItem> mWeatherLocationHistoryItems;
}
