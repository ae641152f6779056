/*
 * Checks a "WeatherForecast" condition against a map of forecasts per day that is fixed at
 * construction. The condition's two values name a ForecastDay and a WeatherType.
 */
package com.velnenor.core.rules.condition.types.weather;

import com.google.common.base.Preconditions;
import com.velnenor.core.rules.condition.Condition2;
import com.velnenor.core.rules.condition.ConditionInfo;

import java.util.Map;

public class WeatherCondition extends Condition2 {
    private final Map<ForecastDay, WeatherType> forecasts;

    public WeatherCondition(Map<ForecastDay, WeatherType> forecasts) {
        this.forecasts = forecasts;
    }

    public static WeatherCondition of(Map<ForecastDay, WeatherType> map) {
        return new WeatherCondition(map);
    }

    @Override
    public boolean matches(ConditionInfo info) {
        Preconditions.checkArgument(info.getValues().length == 2);// day, weather type
        String[] values = info.getValues();

        // Both names must match enum constants exactly, or valueOf throws
        // IllegalArgumentException.
        ForecastDay day = ForecastDay.valueOf(values[0]);
        WeatherType type = WeatherType.valueOf(values[1]);
        if (forecasts.containsKey(day)) {
            return forecasts.get(day).equals(type);
        }
        // Days missing from the map count as Unknown. With {Today: Sunny}, ("Tomorrow", "Unknown")
        // gives true and ("Tomorrow", "Rainy") gives false.
        return type.equals(WeatherType.Unknown);
    }

    @Override
    public boolean isSupported(ConditionInfo info) {
        return "WeatherForecast".equals(info.getType()) && info.getValues().length == 2;
    }
}
