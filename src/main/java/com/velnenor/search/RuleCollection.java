/*
 * Collection of rules that can be filtered by name conditions or by a predicate, ranked into
 * scored EvaluatedRule entries, and asked for the Action tied to a position.
 */
package com.velnenor.search;

import com.velnenor.core.rules.condition.Condition2;
import com.velnenor.core.rules.condition.ConditionList;
import com.velnenor.core.rules.parameter.ParameterGroupRegistry;
import com.velnenor.core.rules.parameter.RulePriority;
import com.velnenor.search.property.Action;
import com.velnenor.search.property.RuleActionSet;

import java.util.Collection;

public interface RuleCollection<T extends Rule> {

    /**
     * ItemList returns other when the index is past its last rule.
     */
    Action getPropertyOr(RuleActionSet properties, int index, Action other);

    RuleCollection<T> filterByName(ConditionList conditions, Condition2 condition);

    RuleCollection<T> filter(ItemPredicate<T> predicate);

    RuleCollection<EvaluatedRule> rankBy(ParameterGroupRegistry parameters, RulePriority priority);

    <U extends T> void addAll(Collection<U> rules);

    int size();
}
