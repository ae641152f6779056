/*
 * Names the two commands a weather presentation carries, as Transportable values.
 */
package com.draratro.csx.sagent.recipe.weather.presentation.p1;

import com.draratro.csx.sagent.common.util.common.Transportable;

public enum WeatherPresentationCommandType implements Transportable {
    SHOW_WEATHER_REPORT,
    WEBSEARCH
}
