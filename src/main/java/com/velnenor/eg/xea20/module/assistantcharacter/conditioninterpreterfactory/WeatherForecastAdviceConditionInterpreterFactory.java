/*
 * Builds weather conditions whose today entry is always the forecast fixed at construction, while
 * every other method keeps the general factory's behavior.
 */
package com.velnenor.eg.xea20.module.assistantcharacter.conditioninterpreterfactory;

import com.velnenor.core.rules.condition.types.weather.ForecastDay;
import com.velnenor.core.rules.condition.types.weather.WeatherCondition;
import com.velnenor.core.rules.condition.types.weather.WeatherType;

import java.util.HashMap;
import java.util.Map;

/**
 * A {@link GeneralConditionInterpreterFactory} whose weather forecast interpreter
 * uses the forecast given at construction as {@link ForecastDay#Today}.
 */
public class WeatherForecastAdviceConditionInterpreterFactory extends GeneralConditionInterpreterFactory {

    private final WeatherType mTodayWeatherForecast;

    public WeatherForecastAdviceConditionInterpreterFactory(WeatherType todayForecast) {
        mTodayWeatherForecast = todayForecast;
    }

    @Override
    public WeatherCondition createWeatherForecastInterpreter(Map<ForecastDay, WeatherType> forecastMap) {
        // The copy leaves the caller's map untouched, and the put then overrides any Today entry
        // the caller supplied; a null forecast from the constructor is stored as a null value.
        Map<ForecastDay, WeatherType> map = new HashMap<>(forecastMap);
        map.put(ForecastDay.Today, mTodayWeatherForecast);
        return super.createWeatherForecastInterpreter(map);
    }

}
