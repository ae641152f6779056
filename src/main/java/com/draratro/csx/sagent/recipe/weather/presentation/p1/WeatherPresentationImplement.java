package com.draratro.csx.sagent.recipe.weather.presentation.p1;

import com.draratro.csx.sagent.recipe.weather.api.a1.WeatherLocationInfo;
import com.draratro.csx.sagent.recipe.weather.api.a1.WeatherReportInfo;
import com.draratro.csx.sagent.recipe.weather.api.a1.WeatherTemperatureType;

import java.util.List;

/**
 * This is presentation API for weather.
 */
final public class WeatherPresentationImplement extends WeatherPresentation {

    /**
     * Every field starts null, and a getter returns null until its setter runs.
     */
    private WeatherPresentationCommandType mWeatherPresentationCommandType = null;
    private WeatherLocationInfo mWeatherLocationInfo = null;
    /**
     * The list is stored as passed, so changes to the caller's list show through this getter.
     */
    private List<WeatherReportInfo> mWeatherReportList = null;
    private WeatherTemperatureType mWeatherTemperatureType = null;
    /**
     * Only meaningful when the command type is WEBSEARCH; otherwise it may stay null.
     */
    private String mWebSearchData = null;

    /**
     * This return weather.
     * @return list of WeatherReportInfo or null
     * @see WeatherReportInfo
     */
    @Override
    public List<WeatherReportInfo> getWeatherReportList() {
        return mWeatherReportList;
    }

    /**
     * Return weather location information
     * @return Weather location information or null
     * @see WeatherLocationInfo
     */
    @Override
    public WeatherLocationInfo getWeatherLocationInfo() {
        return mWeatherLocationInfo;
    }

    /**
     * Return weather temperatur type
     * @return weather temperature type or null
     * @see WeatherTemperatureType
     */
    @Override
    public WeatherTemperatureType getWeatherTemperatureType() {
        return mWeatherTemperatureType;
    }

    /**
     * Return web search data
     * @return Web search data or null
     */
    @Override
    public String getWebSearchData() {
        return mWebSearchData;
    }

    /**
     * Return weather presentation command type
     * @return weatherPresentation command type or null
     * @see WeatherPresentationCommandType
     */
    @Override
    public WeatherPresentationCommandType getWeatherPresentationCommandType() {
        return mWeatherPresentationCommandType;
    }

    /**
     * Set weather location information
     * @param weatherLocationInfo WeatheLocationInfo
     * @see WeatherLocationInfo
     */
    public void setWeatherLocationInfo(WeatherLocationInfo weatherLocationInfo) {
        // Accepts null, which clears the stored value.
        mWeatherLocationInfo = weatherLocationInfo;
    }

    /**
     * Set weather presentation command type
     * @param weatherPresentationCommandType weatherPresentationCommandType
     * @see WeatherPresentationCommandType
     */
    public void setWeatherPresentationCommandType(WeatherPresentationCommandType weatherPresentationCommandType) {
        // Callers should set this first, since readers use it to decide which other fields hold
        // data.
        this.mWeatherPresentationCommandType = weatherPresentationCommandType;
    }

    /**
     * Set weather forecast information
     * @param weatherReportList list of WeatherReportInfo
     * @see WeatherReportInfo
     */
    public void setWeatherReportList(List<WeatherReportInfo> weatherReportList) {
        // Stores the reference as given, with no copy and no null or empty check.
        mWeatherReportList = weatherReportList;
    }

    /**
     * Set weather forecast temperature type
     * @param weatherTemperatureType weather temperature type
     * @see WeatherTemperatureType
     */
    public void setWeatherTemperatureType(WeatherTemperatureType weatherTemperatureType) {
        // A null value leaves the temperature type unknown to readers.
        mWeatherTemperatureType = weatherTemperatureType;
    }

    /**
     * Set web search data.
     * @param webSearchData Web search data
     */
    public void setWebSearchData(String webSearchData) {
        // Stored without validation; null and empty strings pass through unchanged.
        mWebSearchData = webSearchData;
    }

}
