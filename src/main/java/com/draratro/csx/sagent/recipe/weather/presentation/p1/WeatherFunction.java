/*
 * Lists the three weather functions, as RecipeFunction values: show a weather report, run a web
 * search, or show weather help.
 */
package com.draratro.csx.sagent.recipe.weather.presentation.p1;

import com.draratro.csx.sagent.recipe.common.presentation.RecipeFunction;

public enum WeatherFunction implements RecipeFunction {
    SHOW_WEATHER_REPORT,
    WEBSEARCH,
    WEATHER_HELP
}
