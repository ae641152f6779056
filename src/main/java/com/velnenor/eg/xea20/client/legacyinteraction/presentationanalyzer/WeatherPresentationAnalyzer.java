/*
 * Reduces a weather interaction result to a two-entry map: whether it was useful, and a coarse
 * condition group for today's forecast. analyze checks the result with a
 * WeatherPresentationFilter, takes the first WeatherPresentation, and picks the forecast whose day
 * of month matches the current date. It maps that forecast's condition type to a group and records
 * the matching WeatherType in WeatherForecastCache. Any missing piece along the way yields the
 * unsuccessful map instead. Two static tables, filled once at class load, drive both conversions.
 */
package com.velnenor.eg.xea20.client.legacyinteraction.presentationanalyzer;

import android.content.Context;

import com.draratro.csx.sagent.recipe.common.presentation.Presentation;
import com.draratro.csx.sagent.recipe.weather.api.a2.WeatherConditionType;
import com.draratro.csx.sagent.recipe.weather.api.a2.WeatherForecastItem;
import com.draratro.csx.sagent.recipe.weather.presentation.p2.WeatherPresentation;
import com.velnenor.core.rules.condition.types.weather.WeatherType;
import com.velnenor.eg.xea20.client.legacyinteraction.presentationfilter.WeatherPresentationFilter;
import com.velnenor.eg.xea20.client.service.assistantcharacter.WeatherForecastCache;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import jp.co.draratro.agent.client.recipe.execution.presentation.PresentationSet;
import jp.co.draratro.agent.client.recipe.execution.result.RecipeResult;
import jp.co.draratro.agent.client.model.dialog.dialog_conduct.service.InteractionResult;

/**
 * Class to analyze weather forecast and make result.
 */
public class WeatherPresentationAnalyzer {
	
	/**
	 * Enum of weather condition group.
	 */
	public enum WeatherConditionGroup {
		Sunny,
		Cloudy,
		Rainy,
		Snowy,
		/**
		 * Fallback for condition types absent from the grouping table, and the group reported by
		 * unsuccessful results.
		 */
		Other
	}
	/**
	 * Keys shared by every result map; the IsUseful value is the string "true" or "false", not a
	 * Boolean.
	 */
	private static final String KEY_IS_USEFUL = "IsUseful";
	private static final String KEY_TODAY_WEATHER_CONDITION_TYPE = "TodayWeatherConditionType";
	/**
	 * Condition types not put into this table fall to Other in convertToWeatherConditionGroup.
	 */
	private static final Map<WeatherConditionType, WeatherConditionGroup> WEATHER_CONDITION_GROUP_MAP = new HashMap<WeatherConditionType, WeatherConditionGroup>();
	/**
	 * Final without an initializer, so the static block must assign it; it is used only when
	 * writing the forecast cache.
	 */
	private static final Map<WeatherConditionGroup, WeatherType> CACHED_WEATHER_MAP;
	private Context mContext;

	static {
		WEATHER_CONDITION_GROUP_MAP.put(WeatherConditionType.WEATHER_DAY_SUNNY, WeatherConditionGroup.Sunny);
		WEATHER_CONDITION_GROUP_MAP.put(WeatherConditionType.WEATHER_DAY_MOSTLY_SUNNY, WeatherConditionGroup.Sunny);
		WEATHER_CONDITION_GROUP_MAP.put(WeatherConditionType.WEATHER_DAY_PARTLY_SUNNY, WeatherConditionGroup.Sunny);
		// Intermittent clouds count as Sunny, not Cloudy.
		WEATHER_CONDITION_GROUP_MAP.put(WeatherConditionType.WEATHER_DAY_INTERMITTENT_CLOUDS, WeatherConditionGroup.Sunny);

		WEATHER_CONDITION_GROUP_MAP.put(WeatherConditionType.WEATHER_DAY_MOSTLY_CLOUDY, WeatherConditionGroup.Cloudy);
		WEATHER_CONDITION_GROUP_MAP.put(WeatherConditionType.WEATHER_DAY_CLOUDY, WeatherConditionGroup.Cloudy);
		WEATHER_CONDITION_GROUP_MAP.put(WeatherConditionType.WEATHER_DAY_DREARY_OVERCAST, WeatherConditionGroup.Cloudy);

		WEATHER_CONDITION_GROUP_MAP.put(WeatherConditionType.WEATHER_DAY_SHOWERS, WeatherConditionGroup.Rainy);
		WEATHER_CONDITION_GROUP_MAP.put(WeatherConditionType.WEATHER_DAY_RAIN, WeatherConditionGroup.Rainy);

		WEATHER_CONDITION_GROUP_MAP.put(WeatherConditionType.WEATHER_DAY_FLURRIES, WeatherConditionGroup.Snowy);
		WEATHER_CONDITION_GROUP_MAP.put(WeatherConditionType.WEATHER_DAY_SNOW, WeatherConditionGroup.Snowy);

		// Freezing rain is grouped as Rainy, not Snowy.
		WEATHER_CONDITION_GROUP_MAP.put(WeatherConditionType.WEATHER_DAY_FREEZING_RAIN, WeatherConditionGroup.Rainy);

		CACHED_WEATHER_MAP = new HashMap<WeatherConditionGroup, WeatherType>();
		CACHED_WEATHER_MAP.put(WeatherConditionGroup.Sunny, WeatherType.Sunny);
		CACHED_WEATHER_MAP.put(WeatherConditionGroup.Cloudy, WeatherType.Cloudy);
		CACHED_WEATHER_MAP.put(WeatherConditionGroup.Rainy, WeatherType.Rainy);
		CACHED_WEATHER_MAP.put(WeatherConditionGroup.Snowy, WeatherType.Snowy);
		CACHED_WEATHER_MAP.put(WeatherConditionGroup.Other, WeatherType.Other);
	}

    /**
     * Constructor.
     * @param context Context of the application.
     */
	public WeatherPresentationAnalyzer(final Context context) {
		mContext = context;
	}

	/**
	 * Every group has an entry in the table, so Unknown is returned only for a null group.
	 */
	private static WeatherType convertToWeather(final WeatherConditionGroup conditionGroup) {
		if (CACHED_WEATHER_MAP.containsKey(conditionGroup)) {
			return CACHED_WEATHER_MAP.get(conditionGroup);
		}
		return WeatherType.Unknown;
	}

	/**
	 * A condition type missing from the table, or null, yields Other, so the result is never null.
	 */
	private static WeatherConditionGroup convertToWeatherConditionGroup(final WeatherConditionType weatherConditionType) {
		if (WEATHER_CONDITION_GROUP_MAP.containsKey(weatherConditionType)) {
			return WEATHER_CONDITION_GROUP_MAP.get(weatherConditionType);
		}
		return WeatherConditionGroup.Other;
	}

	/**
	 * Only analyze calls this, always with isUseful true; the group is stored as the enum itself,
	 * whereas createDummyResult stores a String under the same key.
	 */
	private Map<String, Object> getAnalyticalResultAsMap(final boolean isUseful, final WeatherConditionGroup weatherConditionGroup) {
		Map<String, Object> result = new HashMap<String, Object>();
		result.put(KEY_IS_USEFUL, Boolean.toString(isUseful));
		result.put(KEY_TODAY_WEATHER_CONDITION_TYPE, weatherConditionGroup);
		return result;
	}

	/**
	 * Matches on day of month only (Calendar.DATE), not month or year: a forecast dated the 5th of
	 * any month matches a target on the 5th. The first match in list order wins, and a null target
	 * or no match gives null.
	 */
	private WeatherForecastItem getForecast(final List<WeatherForecastItem> forecasts, final Calendar targetDate) {
		if (targetDate == null) {
			return null;
		}
		// Cloned so one Calendar, carrying the target's time zone and locale, can be reused in the
		// loop without changing targetDate.
		final Calendar calendar = (Calendar) targetDate.clone();
		for (WeatherForecastItem forecast : forecasts) {
			// getDate() is read as epoch milliseconds.
			calendar.setTimeInMillis(forecast.getDate());
			if (calendar.get(Calendar.DATE) == targetDate.get(Calendar.DATE)) {
				return forecast;
			}
		}
		return null;
	}

    /**
     * Analyzes weather forecast and make result.
     * @return Map of result.
     */
    public Map<String, Object> analyze(final InteractionResult interactionResult) {
        // The filter decides usefulness first; a rejected result returns before its contents are
        // inspected.
        if (!interactionResult.isUseful(new WeatherPresentationFilter())) {
            return createUnsuccessfulResult();
        }

        RecipeResult recipeResult = interactionResult.getRecipeResult();
        if (recipeResult == null) {
            return createUnsuccessfulResult();
        }

        PresentationSet presentationSet = recipeResult.getPresentationSet();
        if (presentationSet == null) {
            return createUnsuccessfulResult();
        }

        WeatherPresentation weatherPresentation = null;
        // Only the first WeatherPresentation in the set is examined; any later ones are ignored.
        for (final Presentation presentation : presentationSet.getPresentations()) {
            if (presentation instanceof WeatherPresentation) {
                weatherPresentation = (WeatherPresentation) presentation;
                break;
            }
        }
        if (weatherPresentation == null) {
            return createUnsuccessfulResult();
        }

        final List<WeatherForecastItem> forecastItems = weatherPresentation.getWeatherReport().getForecastItemList();
        if (forecastItems == null) {
            return createUnsuccessfulResult();
        }

        // Current time in the default time zone and locale; getForecast compares only its day of
        // month.
        final Calendar targetDate = Calendar.getInstance(TimeZone.getDefault(), Locale.getDefault());

        final WeatherForecastItem forecastItem = getForecast(forecastItems, targetDate);
        if (forecastItem == null) {
            return createUnsuccessfulResult();
        }

        final WeatherConditionType conditionType = forecastItem.getWeatherConditionType();
        if (conditionType == null) {
            return createUnsuccessfulResult();
        }
        // For example, WEATHER_DAY_FREEZING_RAIN becomes Rainy, WeatherType.Rainy is cached, and
        // the map holds "true" with Rainy. The cache is written only on this path, so every
        // failure above returns without touching WeatherForecastCache.
        final WeatherConditionGroup conditionGroup = convertToWeatherConditionGroup(conditionType);
        // Cache the result
        WeatherForecastCache.setTodayWeatherForecastCondition(mContext, convertToWeather(conditionGroup));
        return getAnalyticalResultAsMap(true, conditionGroup);
    }

    /**
     * Creates a useful result carrying the given condition.
     */
    public Map<String, Object> createDummyResult(final String condition) {
        // Unlike analyze, the condition is stored as the given String rather than a
        // WeatherConditionGroup, and nothing is written to the cache.
        final Map<String, Object> result = new HashMap<String, Object>();
        result.put(KEY_IS_USEFUL, Boolean.toString(true));
        result.put(KEY_TODAY_WEATHER_CONDITION_TYPE, condition);
        return result;
    }

	/**
	 * Creates a result for a failed analysis.
	 */
	public Map<String, Object> createUnsuccessfulResult() {
		Map<String, Object> unsuccessfulResult = new HashMap<String, Object>();
        unsuccessfulResult.put(KEY_IS_USEFUL, Boolean.toString(false));
        // Other is reported on failure so the condition key always has a value; only IsUseful
        // "false" tells this apart from a real Other forecast.
        unsuccessfulResult.put(KEY_TODAY_WEATHER_CONDITION_TYPE, WeatherConditionGroup.Other);
		return unsuccessfulResult;
	}

}
