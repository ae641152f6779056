/*
 * Declares one creation method per condition kind, each taking the runtime input it needs: a
 * place, key/value data, a forecast per day, or a millisecond timestamp. An implementation is
 * passed to AssistantCharacterDecisionService.filter together with a ConditionList, and that
 * service exposes place, current time and data values of the same types as these arguments.
 */
package com.velnenor.eg.xea20.pfservice.assistantcharacter;

import com.velnenor.assistant.rule.condition.interpreter.data.DataHolderInterpreter;
import com.velnenor.assistant.rule.condition.interpreter.data.DataMatcherInterpreter;
import com.velnenor.assistant.rule.condition.interpreter.time.DayOfMonthInterpreter;
import com.velnenor.assistant.rule.condition.interpreter.time.DayOfWeekInMonthInterpreter;
import com.velnenor.assistant.rule.condition.interpreter.time.DayOfWeekInterpreter;
import com.velnenor.assistant.rule.condition.interpreter.time.MonthInterpreter;
import com.velnenor.assistant.rule.condition.interpreter.time.RemainingDaysOfMonthInterpreter;
import com.velnenor.assistant.rule.condition.interpreter.time.TimeRangeInterpreter;
import com.velnenor.assistant.rule.condition.interpreter.time.WeekOfMonthInterpreter;
import com.velnenor.assistant.rule.condition.interpreter.time.YearInterpreter;
import com.velnenor.core.rules.condition.types.place.PlaceCondition;
import com.velnenor.core.rules.condition.types.weather.ForecastDay;
import com.velnenor.core.rules.condition.types.weather.WeatherCondition;
import com.velnenor.core.rules.condition.types.weather.WeatherType;

import java.util.Map;

/**
 * A factory that supplies interpreters converted from condition models.
 */
public interface ConditionInterpreterFactory {
    /**
     * Returns a PlaceCondition directly rather than a separate interpreter type; the weather
     * method below does the same with WeatherCondition.
     */
    PlaceCondition createPlaceInterpreter(PlaceCondition.Place place);
    /**
     * Both data methods take the same String-to-String map shape that
     * AssistantCharacterDecisionService.getData returns.
     */
    DataMatcherInterpreter createDataMatcherInterpreter(Map<String, String> values);
    DataHolderInterpreter createDataHolderInterpreter(Map<String, String> values);
    WeatherCondition createWeatherForecastInterpreter(Map<ForecastDay, WeatherType> values);
    /**
     * All eight time methods take the same millisecond timestamp type, so one instant such as
     * getCurrentTimeInMillis can feed every one of them.
     */
    YearInterpreter createYearInterpreter(long timeInMillis);
    MonthInterpreter createMonthInterpreter(long timeInMillis);
    DayOfWeekInterpreter createDayOfWeekInterpreter(long timeInMillis);
    DayOfMonthInterpreter createDayOfMonthInterpreter(long timeInMillis);
    WeekOfMonthInterpreter createWeekOfMonthInterpreter(long timeInMillis);
    DayOfWeekInMonthInterpreter createDayOfWeekInMonthInterpreter(long timeInMillis);
    RemainingDaysOfMonthInterpreter createRemainingDaysOfMonthInterpreter(long timeInMillis);
    TimeRangeInterpreter createTimeRangeInterpreter(long timeInMillis);
}
