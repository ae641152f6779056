/*
 * Carries the result of one weather request: a status, forecast items and at most one location
 * item, with a new report starting as FAILED and empty until a caller sets the parts it obtained.
 */
package com.draratro.csx.sagent.client.lib.reverse_invoker_target.weather.r2.service;

import com.draratro.csx.sagent.recipe.weather.api.a2.WeatherForecastItem;
import com.draratro.csx.sagent.recipe.weather.api.a2.WeatherLocationItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class WeatherReport2 {
    private WeatherResultCode status;
    private List<WeatherForecastItem> forecastItems;
    private List<WeatherLocationItem> locationItems;

    /**
     * Defaults to FAILED, so a report returned before any success is set reads as a failure.
     */
    public WeatherReport2() {
        status = WeatherResultCode.FAILED;
        forecastItems = null;
        locationItems = null;
    }
    public WeatherResultCode getStatus() {
        return status;
    }
    public List<WeatherForecastItem> getForecastItems() {
        return forecastItems;
    }
    public void setForecastItems(List<WeatherForecastItem> forecastItems) {
        this.forecastItems = forecastItems;
    }
    public void setStatus(WeatherResultCode status) {
        this.status = status;
    }
    /**
     * Wraps the single item in a new one-element list, or clears the list on null, so through this
     * setter the list never holds more than one item.
     */
    public void setLocationItem(WeatherLocationItem locationItem) {
        if (null != locationItem) {
            locationItems = new ArrayList<WeatherLocationItem>(Arrays.asList(locationItem));
        } else {
            locationItems = null;
        }
    }

    /**
     * Returns the first element, or null when the list is unset or empty.
     */
    public WeatherLocationItem getLocationItem() {
        if (null != locationItems && 0 < locationItems.size()) {
            return locationItems.get(0);
        }

        return null;
    }
}
