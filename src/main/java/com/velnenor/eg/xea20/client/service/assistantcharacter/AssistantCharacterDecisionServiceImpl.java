/*
 * Filters and ranks assistant-character rules. filter builds one combined Condition2 from the
 * current time, the place, the data map and today's cached weather forecast, then keeps the rules
 * that pass it. evaluateAndSort ranks rules by a base priority chained with a random value. Time,
 * place and data are mutable state set through the setters, so they should be set before filter
 * runs; the interpreter is rebuilt on each filter call and picks up the latest values.
 */
package com.velnenor.eg.xea20.client.service.assistantcharacter;

import android.content.Context;

import com.velnenor.search.Rule;
import com.velnenor.search.EvaluatedRule;
import com.velnenor.search.RuleCollection;
import com.velnenor.core.rules.condition.Condition2;
import com.velnenor.core.rules.condition.ConditionList;
import com.velnenor.core.rules.condition.types.place.PlaceCondition;
import com.velnenor.core.rules.condition.types.weather.ForecastDay;
import com.velnenor.core.rules.condition.types.weather.WeatherType;
import com.velnenor.core.rules.parameter.ParameterGroupRegistry;
import com.velnenor.core.rules.parameter.RulePriority;
import com.velnenor.core.rules.parameter.priority.basic.BasePriority;
import com.velnenor.random.RandomValueGenerator;
import com.velnenor.eg.xea20.module.util.EgfwLog;
import com.velnenor.eg.xea20.pfservice.assistantcharacter.AssistantCharacterDecisionService;
import com.velnenor.eg.xea20.pfservice.assistantcharacter.ConditionInterpreterFactory;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class AssistantCharacterDecisionServiceImpl implements
        AssistantCharacterDecisionService {

    private static final Class CLASS_TAG = AssistantCharacterDecisionServiceImpl.class;

    /**
     * One Random per instance, shared by every score calculator this service creates.
     */
    private final Random mRandom = new Random();
    private final Context mContext;
    /**
     * Defaults to 0 until setCurrentTimeInMillis is called; every date and time interpreter reads
     * this same value.
     */
    private long mCurrentTimeInMillis;
    private PlaceCondition.Place mPlace;
    private Map<String, String> mData;

    public AssistantCharacterDecisionServiceImpl(Context context) {
        mContext = context;
    }

    private Condition2 createConditionInterpreter(ConditionInterpreterFactory conditionInterpreterFactory) {
        // A null data map is treated as empty for both the data-holder and data-matcher
        // interpreters.
        Map<String, String> data = mData == null ? Collections.<String, String>emptyMap() : mData;
        // Only today's forecast is supplied; no other ForecastDay key is put into this map.
        Map<ForecastDay, WeatherType> weatherForecastConditionMap = new HashMap<>();

        // Weather is read from the cache through the Context on each call, not stored in this
        // service.
        WeatherType todayWeatherType = WeatherForecastCache.getTodayWeatherForecastCondition(mContext);
        weatherForecastConditionMap.put(ForecastDay.Today, todayWeatherType);
        EgfwLog.i(CLASS_TAG, "createConditionInterpreter todayWeather=" + todayWeatherType);

        // Every date and time interpreter receives the same timestamp, so all of them judge the
        // same instant.
        Condition2 dayOfMonthConditionInterpreter = conditionInterpreterFactory
                .createDayOfMonthInterpreter(mCurrentTimeInMillis);
        Condition2 dayOfWeekInMonthConditionInterpreter = conditionInterpreterFactory
                .createDayOfWeekInMonthInterpreter(mCurrentTimeInMillis);
        Condition2 dayOfWeekConditionInterpreter = conditionInterpreterFactory
                .createDayOfWeekInterpreter(mCurrentTimeInMillis);
        Condition2 monthConditionInterpreter = conditionInterpreterFactory
                .createMonthInterpreter(mCurrentTimeInMillis);
        Condition2 remainingDaysOfMonthConditionInterpreter = conditionInterpreterFactory
                .createRemainingDaysOfMonthInterpreter(mCurrentTimeInMillis);
        Condition2 timeRangeInterpreter = conditionInterpreterFactory
                .createTimeRangeInterpreter(mCurrentTimeInMillis);
        Condition2 weekOfMonthInterpreter = conditionInterpreterFactory
                .createWeekOfMonthInterpreter(mCurrentTimeInMillis);
        Condition2 yearConditionInterpreter = conditionInterpreterFactory
                .createYearInterpreter(mCurrentTimeInMillis);

        Condition2 placeConditionInterpreter = createPlaceInterpreter(conditionInterpreterFactory);
        Condition2 dataHolderConditionInterpreter = conditionInterpreterFactory
                .createDataHolderInterpreter(data);
        Condition2 dataMatcherConditionInterpreter = conditionInterpreterFactory
                .createDataMatcherInterpreter(data);
        Condition2 weatherForecastConditionInterpreter = conditionInterpreterFactory
                .createWeatherForecastInterpreter(weatherForecastConditionMap);

        // The twelve interpreters are merged into one Condition2, which filter hands to
        // filterByName.
        return Condition2
                .combine(dayOfMonthConditionInterpreter,
                        dayOfWeekInMonthConditionInterpreter,
                        dayOfWeekConditionInterpreter, monthConditionInterpreter,
                        remainingDaysOfMonthConditionInterpreter,
                        timeRangeInterpreter, weekOfMonthInterpreter,
                        yearConditionInterpreter, placeConditionInterpreter,
                        dataHolderConditionInterpreter,
                        dataMatcherConditionInterpreter,
                        weatherForecastConditionInterpreter);
    }

    private Condition2 createPlaceInterpreter(ConditionInterpreterFactory conditionInterpreterFactory) {
        // A place that was never set, and so is null, is evaluated as Place.Unknown.
        final PlaceCondition.Place place = mPlace != null ? mPlace : PlaceCondition.Place.Unknown;
        return conditionInterpreterFactory.createPlaceInterpreter(place);
    }

    private RulePriority createScoreCalculator() {
        BasePriority basePriority = new BasePriority();
        RandomValueGenerator randomValueGenerator = new RandomValueGenerator(mRandom);
        // A new calculator wrapping the shared mRandom is made for each ranking call, chaining
        // BasePriority before the random value.
        return RulePriority.chain(basePriority, randomValueGenerator);
    }

    @Override
    public <T extends Rule> RuleCollection<EvaluatedRule> evaluateAndSort(RuleCollection<T> ruleSet,
                                                                    ParameterGroupRegistry parameterGroupRegistry) {
        return ruleSet.rankBy(parameterGroupRegistry, createScoreCalculator());
    }

    @Override
    public <T extends Rule> RuleCollection<T> filter(RuleCollection<T> ruleSet,
                                               ConditionList conditionList,
                                               ConditionInterpreterFactory factory) {
        // A fresh interpreter is built on each call, so setter changes take effect on the next
        // filter.
        return ruleSet.filterByName(conditionList, createConditionInterpreter(factory));
    }

    @Override
    public long getCurrentTimeInMillis() {
        return mCurrentTimeInMillis;
    }

    @Override
    public Map<String, String> getData() {
        // Returns the stored map as given, possibly null, not the empty-map substitute used
        // internally.
        return mData;
    }

    @Override
    public PlaceCondition.Place getPlace() {
        // May return null; the Unknown fallback applies only inside createPlaceInterpreter.
        return mPlace;
    }

    @Override
    public void setCurrentTimeInMillis(long timeInMillis) {
        EgfwLog.d(CLASS_TAG, "setCurrentTimeInMillis timeInMillis=" + timeInMillis);
        mCurrentTimeInMillis = timeInMillis;
    }

    @Override
    public void setData(Map<String, String> data) {
        EgfwLog.d(CLASS_TAG, "setData data=" + data);
        mData = data;
    }

    @Override
    public void setPlace(PlaceCondition.Place place) {
        EgfwLog.d(CLASS_TAG, "setPlace place=" + place);
        mPlace = place;
    }
}
