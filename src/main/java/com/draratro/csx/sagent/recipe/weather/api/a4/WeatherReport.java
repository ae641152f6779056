/*
 * Bundles one location, its forecast items and the temperature unit into a result object. The
 * fields are final, but the location and list are stored as passed, so their contents can still
 * change through other references.
 */
package com.draratro.csx.sagent.recipe.weather.api.a4;

import com.draratro.csx.sagent.common.util.common.Transportable;

import java.util.List;

public class WeatherReport implements Transportable {
    public List<WeatherForecastItem> getForecastItemList() {
        return mForecastItemList;
    }

    public WeatherLocationItem getLocationItem() {
        return mLocationItem;
    }

    public WeatherTemperatureType getTemperatureType() {
        return mTemperatureType;
    }

    /**
     * All three arguments are stored without checks, so any of them may be null.
     */
    public WeatherReport(WeatherLocationItem aWeatherLocationItem, List<WeatherForecastItem> aWeatherForecastItems,
                         WeatherTemperatureType aWeatherTemperatureType) {
        mLocationItem = aWeatherLocationItem;
        mForecastItemList = aWeatherForecastItems;
        mTemperatureType = aWeatherTemperatureType;
    }

    private final WeatherLocationItem mLocationItem;
    private final List<WeatherForecastItem> mForecastItemList;
    private final WeatherTemperatureType mTemperatureType;
}
