/*
 * Declares one call that turns a WeatherReportRequest and a Locale into a WeatherReport2 of daily
 * data.
 */
package com.draratro.csx.sagent.client.lib.reverse_invoker_target.weather.r2.service;

import java.util.Locale;

/**
 * Service interface of weather2 recipe.  
 *
 */
public interface WeatherService {
    WeatherReport2 getWeatherReportDaily(WeatherReportRequest arguments,
            Locale locale);
}
