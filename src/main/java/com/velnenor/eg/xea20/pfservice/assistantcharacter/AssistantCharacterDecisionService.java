package com.velnenor.eg.xea20.pfservice.assistantcharacter;

import com.velnenor.search.EvaluatedRule;
import com.velnenor.search.Rule;
import com.velnenor.search.RuleCollection;
import com.velnenor.core.rules.condition.ConditionList;
import com.velnenor.core.rules.condition.types.place.PlaceCondition;
import com.velnenor.core.rules.parameter.ParameterGroupRegistry;

import java.util.Map;

/**
 * Holds the context (place, time, key-value data) used to filter rule sets and to evaluate and
 * rank their rules.
 */
public interface AssistantCharacterDecisionService {

    /**
     * @return the place.
     */
    PlaceCondition.Place getPlace();

    /**
     * @param place the place.
     */
    void setPlace(PlaceCondition.Place place);

    /**
     * @return current time in milliseconds.
     */
    long getCurrentTimeInMillis();

    /**
     * @param currentTimeInMillis the current time in milliseconds.
     */
    void setCurrentTimeInMillis(long currentTimeInMillis);

    /**
     * @param data a map of keys to values.
     */
    void setData(Map<String, String> data);

    /**
     * @return the map of keys to values.
     */
    Map<String, String> getData();

    /**
     * Filter a rule set by the given conditions.
     * @param set the rule set to filter.
     * @param conditionI the conditions.
     * @param factory a factory for converting conditions to evaluatable interpreters.
     * @param <T> the type of the resulting rule.
     * @return matched entries from the rule set.
     */
    <T extends Rule> RuleCollection<T> filter(
            RuleCollection<T> set,
            ConditionList conditionI,
            ConditionInterpreterFactory factory);

    /**
     * Evaluate the rules of a set and sort them.
     * @param set set of rules to evaluate.
     * @param parameters the parameter groups used for the evaluation.
     * @return a set of the evaluated rules.
     */
    <T extends Rule> RuleCollection<EvaluatedRule> evaluateAndSort(
            RuleCollection<T> set,
            ParameterGroupRegistry parameters);
}
