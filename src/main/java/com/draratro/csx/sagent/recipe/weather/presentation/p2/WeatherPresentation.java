package com.draratro.csx.sagent.recipe.weather.presentation.p2;

import com.draratro.csx.sagent.recipe.common.presentation.implement.BasePresentation;
import com.draratro.csx.sagent.recipe.weather.api.a2.WeatherDateState;
import com.draratro.csx.sagent.recipe.weather.api.a2.WeatherReport;

/**
 * This is presentation API for weather.
 */
public abstract class WeatherPresentation extends BasePresentation {


    /**
     * Return weather presentation command type
     * @return weatherPresentation command type or null
     * @see WeatherPresentationCommandType
     */
    public abstract WeatherPresentationCommandType getCommandType();

    /**
     * This return weather.
     * @return  WeatherReport
     * @see WeatherReport
     */
    public abstract WeatherReport getWeatherReport();

    /**
     * Date state of the request; null until set by the implementation.
     */
    public abstract WeatherDateState getDateState();

    /**
     * Start of the requested range as a Long, so null means no start was set.
     */
    public abstract Long getDateStart();

    /**
     * End of the requested range as a Long; null means no end was set.
     */
    public abstract Long getDateEnd();
}
