/*
 * Holds string keys for weather event data. Each key is built once, when the class loads, from the
 * WEATHER component id and a fixed suffix. weatherCheckTypeKey goes through EventKeys.eventKey,
 * while the other three go through additionalEventKey.
 */
package com.draratro.csx.sagent.recipe.weather.api.a2;

import com.draratro.csx.sagent.recipe.common.api.component_config.RecipeComponentConfigItemId;
import com.draratro.csx.sagent.recipe.common.api.event.EventKeys;

public final class WeatherConfigKeys {

	public static final String weatherCheckTypeKey = EventKeys.eventKey(
			RecipeComponentConfigItemId.WEATHER, "WEATHER_CHECK_TYPE");

	public static final String summaryInfoLastAnswerTimeKey = EventKeys.additionalEventKey(
	    RecipeComponentConfigItemId.WEATHER, "SUMMARY_INFO_LAST_ANSWER_TIME_KEY");

	public static final String demoKey = EventKeys.additionalEventKey(
		RecipeComponentConfigItemId.WEATHER, "DEMO_KEY");

	public static final String demo1Key =
			EventKeys.additionalEventKey(
					RecipeComponentConfigItemId.WEATHER,
					"DEMO_1");
}
