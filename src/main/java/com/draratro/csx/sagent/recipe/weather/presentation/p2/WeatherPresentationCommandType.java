/*
 * Names the commands a weather presentation carries: show a report, or report an unknown location
 * or a date failure.
 */
package com.draratro.csx.sagent.recipe.weather.presentation.p2;

import com.draratro.csx.sagent.common.util.common.Transportable;

public enum WeatherPresentationCommandType implements Transportable {
    SHOW_WEATHER_REPORT,
    SHOW_RESULT_FAILURE_UNKNOWN_LOCATION,
    SHOW_RESULT_FAILURE_DATE
}
