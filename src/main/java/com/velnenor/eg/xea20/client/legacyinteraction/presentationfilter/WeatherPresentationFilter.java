/*
 * Accepts a presentation list only when it holds a WeatherPresentation and every
 * WeatherPresentation is non-null. Each must also have a command type other than the two failure
 * types checked and carry a report with at least one forecast item. The check runs presentation by
 * presentation and stops at the first failure.
 */
package com.velnenor.eg.xea20.client.legacyinteraction.presentationfilter;

import com.draratro.csx.sagent.recipe.common.presentation.Presentation;
import com.draratro.csx.sagent.recipe.common.presentation.RecipeFunction;
import com.draratro.csx.sagent.recipe.common.presentation.RecipeFunctionState;
import com.draratro.csx.sagent.recipe.weather.api.a2.WeatherReport;
import com.draratro.csx.sagent.recipe.weather.presentation.p2.WeatherFunctionState;
import com.draratro.csx.sagent.recipe.weather.presentation.p2.WeatherPresentation;
import com.velnenor.eg.xea20.module.util.EgfwLog;

import java.util.List;

public class WeatherPresentationFilter extends PresentationFilter {
    private static final Class CLASS_TAG = WeatherPresentationFilter.class;

    /**
     * A null presentation is rejected before getCommandType is called on it.
     */
    private boolean isUsefulWeatherPresentation(WeatherPresentation weatherPresentation) {
        if (weatherPresentation == null) {
            EgfwLog.d(CLASS_TAG, "weatherPresentation is null");
            return false;
        } else {
            // Only SHOW_RESULT_FAILURE_DATE and SHOW_RESULT_FAILURE_UNKNOWN_LOCATION reject here;
            // every other command type falls through to the report check.
            switch (weatherPresentation.getCommandType()) {
                case SHOW_RESULT_FAILURE_DATE:
                    EgfwLog.d(CLASS_TAG, "Failure date");
                    return false;
                case SHOW_RESULT_FAILURE_UNKNOWN_LOCATION:
                    EgfwLog.d(CLASS_TAG, "Unknown location");
                    return false;
            }
            if (!isUsefulWeatherReport(weatherPresentation.getWeatherReport())) {
                EgfwLog.d(CLASS_TAG, "There is an unuseful weatherReport");
                return false;
            } else {
                return true;
            }
        }
    }

    private boolean isUsefulWeatherReport(WeatherReport weatherReport) {
        if (weatherReport == null) {
            EgfwLog.d(CLASS_TAG, "weatherReport is null");
            return false;
        } else if (weatherReport.getForecastItemList() == null || weatherReport.getForecastItemList().size() == 0) {
            EgfwLog.d(CLASS_TAG, "Not found forecast item");
            return false;
        }
        return true;
    }

    @Override
    public boolean checkSpecificPresentation(
            List<Presentation> presentations, RecipeFunction recipeFunction,
            RecipeFunctionState recipeFunctionState) {

        // A state other than SHOWN_RESULT_WEATHER_FORECAST is only logged and does not change the
        // result, which depends on the presentation checks below.
        if (!WeatherFunctionState.SHOWN_RESULT_WEATHER_FORECAST.equals(recipeFunctionState)) {
            EgfwLog.d(CLASS_TAG, "recipeFunctionState is not SHOWN_RESULT_WEATHER_FORECAST");
        }

        if (!containsTargetPresentaion(WeatherPresentation.class, presentations)) {
            EgfwLog.d(CLASS_TAG, "There is no WeatherPresentation");
            return false;
        }

        // Other presentation types are ignored, and one failing WeatherPresentation rejects the
        // whole list.
        for (Presentation presentation : presentations) {
            if (!(presentation instanceof WeatherPresentation)) {
                continue;
            }

            if (!isUsefulWeatherPresentation((WeatherPresentation) presentation)) {
                EgfwLog.d(CLASS_TAG, "There is an unuseful WeatherPresentation");
                return false;
            }
        }

        return true;
    }
}
