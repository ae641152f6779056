/*
 * Groups a location, a list of forecast items and a report-wide temperature unit, all set once in
 * the constructor. The fields are final, but the list is stored and returned as given, so its
 * contents can still change through any reference to it.
 */
package com.draratro.csx.sagent.recipe.weather.api.a2;

import com.draratro.csx.sagent.common.util.common.Transportable;

import java.util.List;

/**
 * <p>
 * This class represents weather information.
 * </p>
 */
public class WeatherReport implements Transportable {
    /** Weather report location information */
    private final WeatherLocationItem         mLocationItem;
    /** Weather report information */
    private final List<WeatherForecastItem> mForecastItemList;
    /** Temperature units */
    private final WeatherTemperatureType    mTemperatureType;

    public WeatherReport (final WeatherLocationItem locationItem, final List<WeatherForecastItem> forecastItemList, final WeatherTemperatureType temperatureType) {
        mLocationItem = locationItem;
        mForecastItemList = forecastItemList;
        // This unit is kept separately from each forecast item's own unit. Nothing here checks
        // that they agree.
        mTemperatureType = temperatureType;
    }

    public List<WeatherForecastItem> getForecastItemList () {
        return mForecastItemList;
    }

    public WeatherLocationItem getLocationItem () {
        return mLocationItem;
    }

	public WeatherTemperatureType getTemperatureType() {
		return mTemperatureType;
	}
}
