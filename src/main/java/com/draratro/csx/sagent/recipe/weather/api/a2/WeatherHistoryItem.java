/*
 * Wraps a list of per-location history entries as a HistoryItem. The constructor keeps the
 * caller's list reference, so later changes to that list show through the getter.
 */
package com.draratro.csx.sagent.recipe.weather.api.a2;

import com.draratro.csx.sagent.recipe.common.api.HistoryItem;

import java.util.List;

/** <p>Weather recipe history, holding the per-location history items.</p> */
public class WeatherHistoryItem extends HistoryItem {
    final private List<WeatherLocationHistoryItem> mWeatherLocationHistoryItems;
    public WeatherHistoryItem(final List<WeatherLocationHistoryItem> weatherLocationHistoryItems) {
        super();
        // A null list is accepted and is returned as null by the getter.
        mWeatherLocationHistoryItems = weatherLocationHistoryItems;
    }
    public List<WeatherLocationHistoryItem> getWeatherLocationHistoryItems() {
        return mWeatherLocationHistoryItems;
    }
}
