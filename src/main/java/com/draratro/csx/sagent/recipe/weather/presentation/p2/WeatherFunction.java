/*
 * Lists the weather functions: show a weather report, or mark the request unsupported.
 */
package com.draratro.csx.sagent.recipe.weather.presentation.p2;

import com.draratro.csx.sagent.recipe.common.presentation.RecipeFunction;

public enum WeatherFunction implements RecipeFunction {
    SHOW_WEATHER_REPORT,
    UNSUPPORTED_FUNCTION
}
