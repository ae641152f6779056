/*
 * Collects the inputs of one weather report request in a mutable holder passed to
 * WeatherService.getWeatherReportDaily. A location can be given by name, by key, by GPS string or
 * by latitude and longitude, alongside a location history and a temperature type.
 */
package com.draratro.csx.sagent.client.lib.reverse_invoker_target.weather.r2.service;

import com.draratro.csx.sagent.recipe.weather.api.a2.WeatherLocationHistoryItem;
import com.draratro.csx.sagent.recipe.weather.api.a2.WeatherTemperatureType;

import java.util.List;

/**
 * Request of weather report 
 *
 */
public class WeatherReportRequest {
    /**
     * Every field starts null, meaning not supplied. The setters store values as given without
     * validation, so one request can carry several location forms at once and the receiver decides
     * which to use.
     */
    private String mLocationName = null;
    private String mLocationKey = null;
    private String mLocationGps = null;
    /**
     * This field has no initializer, but as an object field it also starts null; the list is
     * stored by reference, so later changes the caller makes to it are visible here.
     */
    private List<WeatherLocationHistoryItem> locationHistory;
    private WeatherTemperatureType mTemperatureType = null;

    /**
     * Latitude and longitude are separate wrapper fields, so either one can be set alone or left
     * null.
     */
    private Double mLatitude = null;
    private Double mLongitude = null;

    public List<WeatherLocationHistoryItem> getLocationHistory() {
        return locationHistory;
    }

    public void setLocationHistory(List<WeatherLocationHistoryItem> locationHistory) {
        this.locationHistory = locationHistory;
    }

    public Double getLatitude() {
        return mLatitude;
    }
    public String getLocationGps() {
        return mLocationGps;
    }
    public String getLocationKey() {
        return mLocationKey;
    }
    public String getLocationName() {
        return mLocationName;
    }
    public Double getLongitude() {
        return mLongitude;
    }
    public WeatherTemperatureType getTemperatureType() {
        return mTemperatureType;
    }

    public void setLatitude(Double latitude) {
        this.mLatitude = latitude;
    }
    public void setLocationGps(String locationGps) {
        this.mLocationGps = locationGps;
    }
    public void setLocationKey(String locationKey) {
        this.mLocationKey = locationKey;
    }
    public void setLocationName(String locationName) {
        this.mLocationName = locationName;
    }
    public void setLongitude(Double longitude) {
        this.mLongitude = longitude;
    }
    public void setTemperatureType(WeatherTemperatureType temperatureType) {
        this.mTemperatureType = temperatureType;
    }
}
