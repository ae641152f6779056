/*
 * Groups a list of per-location weather history entries into one HistoryItem.
 */
package com.draratro.csx.sagent.recipe.weather.api.a1;

import com.draratro.csx.sagent.recipe.common.api.HistoryItem;

import java.util.List;

public class WeatherHistoryItem extends HistoryItem {
    private List<WeatherLocationHistoryItem> mWeatherLocationHistoryItems = null;

    public WeatherHistoryItem(List<WeatherLocationHistoryItem> histories) {
        // Stores the caller's list reference itself, so later changes to that list show through
        // the getter. A null list is kept and returned as null.
        this.mWeatherLocationHistoryItems = histories;
    }

    public List<WeatherLocationHistoryItem> getWeatherLocationHistoryItems() {
        return mWeatherLocationHistoryItems;
    }
}
