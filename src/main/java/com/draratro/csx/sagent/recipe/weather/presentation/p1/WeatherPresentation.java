package com.draratro.csx.sagent.recipe.weather.presentation.p1;

import com.draratro.csx.sagent.recipe.common.presentation.implement.BasePresentation;
import com.draratro.csx.sagent.recipe.weather.api.a1.WeatherLocationInfo;
import com.draratro.csx.sagent.recipe.weather.api.a1.WeatherReportInfo;
import com.draratro.csx.sagent.recipe.weather.api.a1.WeatherTemperatureType;

import java.util.List;

/**
 * This is presentation API for weather.
 */
public abstract class WeatherPresentation extends BasePresentation {

    /**
     * This return weather.
     * @return list of WeatherReportInfo or null
     * @see WeatherReportInfo
     */
    public abstract List<WeatherReportInfo> getWeatherReportList();
    /**
     * Return weather location information
     * @return Weather location information or null
     * @see WeatherLocationInfo
     */
    public abstract WeatherLocationInfo getWeatherLocationInfo();
    /**
     * Return weather temperature type
     * @return weather temperature type or null
     * @see WeatherTemperatureType
     */
    public abstract WeatherTemperatureType getWeatherTemperatureType();
    /**
     * Return web search data
     * @return Web search data or null
     */
    public abstract String getWebSearchData();
    /**
     * Return weather presentation command type
     * @return weather presentation command type or null
     * @see WeatherPresentationCommandType
     */
    public abstract WeatherPresentationCommandType getWeatherPresentationCommandType();

}
