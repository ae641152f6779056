/*
 * Names the states a weather function can be in: finding a location, searching the forecast, or
 * showing a forecast, failure, web search, help or cancellation.
 */
package com.draratro.csx.sagent.recipe.weather.presentation.p1;

import com.draratro.csx.sagent.recipe.common.presentation.RecipeFunctionState;

public enum WeatherFunctionState implements RecipeFunctionState {
    SEARCHING_CURRENT_LOCATION,
    ASKED_LOCATION,
    SEARCHING_WEATHER_FORECAST,
    SHOWN_WEATHER_FORECST,
    SHOWN_RESULT_FAILURE_UNKNOWN_LOCATION,
    SHOWN_RESULT_FAILURE,
    CANCELLED,
    WEBSEARCH,
    NOTSUPPORT,
    SHOWN_WEAHTER_HELP
}
