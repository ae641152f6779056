/*
 * Names the states of a weather function, from asking for a location and searching the forecast to
 * the shown forecast. Also covers location, date and permission failures, cancellation, and future
 * or unsupported function messages.
 */
package com.draratro.csx.sagent.recipe.weather.presentation.p2;

import com.draratro.csx.sagent.recipe.common.presentation.RecipeFunctionState;

public enum WeatherFunctionState implements RecipeFunctionState {
    ASKED_LOCATION,
    SEARCHING_WEATHER_FORECAST,
    SHOWN_RESULT_WEATHER_FORECAST,
    SHOWN_RESULT_FAILURE_UNKNOWN_LOCATION_OF_CURRENT_LOCATION,
    SHOWN_RESULT_FAILURE_UNKNOWN_LOCATION,
    SHOWN_RESULT_FAILURE_DATE,
    SHOWN_RESULT_FAILURE_NOT_ALLOW_PERMISSION,
    CANCELLED,
    NOT_READ_TIME,
    SHOWN_MESSAGE_FUTURE_SUPPORT_FUNCTION,
    SHOWN_MESSAGE_UNSUPPORTED_FUNCTION
}
