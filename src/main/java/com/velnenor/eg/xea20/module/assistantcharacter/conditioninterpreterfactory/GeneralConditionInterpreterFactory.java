/*
 * A stateless factory that builds each kind of rule-condition object the assistant character
 * needs. Each method hands its argument straight to the static of method of the matching condition
 * or interpreter type and returns the result. Data conditions take a string map, the calendar and
 * time conditions take a single long, and place and weather take their own condition types. A
 * subclass can override a single method to reshape an argument before it reaches of, as the
 * weather-forecast subclass does.
 */
package com.velnenor.eg.xea20.module.assistantcharacter.conditioninterpreterfactory;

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
import com.velnenor.eg.xea20.pfservice.assistantcharacter.ConditionInterpreterFactory;

import java.util.Map;

/**
 * Holds no fields, so one instance can serve any number of callers, and its calls may come in any
 * order.
 */
public class GeneralConditionInterpreterFactory implements ConditionInterpreterFactory {

    /**
     * The parameter map goes to DataHolderInterpreter.of unchanged; any checking of its keys
     * happens there.
     */
    @Override
    public DataHolderInterpreter createDataHolderInterpreter(Map<String, String> params) {
        return DataHolderInterpreter.of(params);
    }

    @Override
    public DataMatcherInterpreter createDataMatcherInterpreter(Map<String, String> params) {
        return DataMatcherInterpreter.of(params);
    }

    @Override
    public DayOfMonthInterpreter createDayOfMonthInterpreter(long day) {
        return DayOfMonthInterpreter.of(day);
    }

    @Override
    public DayOfWeekInMonthInterpreter createDayOfWeekInMonthInterpreter(long day) {
        return DayOfWeekInMonthInterpreter.of(day);
    }

    @Override
    public DayOfWeekInterpreter createDayOfWeekInterpreter(long day) {
        return DayOfWeekInterpreter.of(day);
    }

    @Override
    public MonthInterpreter createMonthInterpreter(long month) {
        return MonthInterpreter.of(month);
    }

    /**
     * Unlike the time methods, place and weather return the condition types themselves rather than
     * separate interpreter classes.
     */
    @Override
    public PlaceCondition createPlaceInterpreter(PlaceCondition.Place place) {
        return PlaceCondition.of(place);
    }

    @Override
    public RemainingDaysOfMonthInterpreter createRemainingDaysOfMonthInterpreter(long remainingDays) {
        return RemainingDaysOfMonthInterpreter.of(remainingDays);
    }

    @Override
    public TimeRangeInterpreter createTimeRangeInterpreter(long hours) {
        return TimeRangeInterpreter.of(hours);
    }

    /**
     * Overriding this method is the hook a subclass uses to add or replace forecast entries before
     * the condition is built.
     */
    @Override
    public WeatherCondition createWeatherForecastInterpreter(Map<ForecastDay, WeatherType> forecastMap) {
        return WeatherCondition.of(forecastMap);
    }

    @Override
    public WeekOfMonthInterpreter createWeekOfMonthInterpreter(long weeks) {
        return WeekOfMonthInterpreter.of(weeks);
    }

    @Override
    public YearInterpreter createYearInterpreter(long year) {
        return YearInterpreter.of(year);
    }

}
