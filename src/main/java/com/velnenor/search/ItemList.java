/*
 * Keeps rules in insertion order and derives new collections from them. Filtering, by name
 * conditions or by a predicate, copies matching rules into a fresh ItemList in their original
 * order and leaves this one unchanged. Ranking scores each rule whose label has parameters, sorts
 * the results by descending score and wraps them as EvaluatedRule entries in another ItemList.
 * Every insertion goes through add, which rejects null.
 */
package com.velnenor.search;

import com.google.common.base.Preconditions;
import com.velnenor.core.rules.condition.Condition2;
import com.velnenor.core.rules.condition.ConditionEvaluator;
import com.velnenor.core.rules.condition.ConditionList;
import com.velnenor.core.rules.parameter.ParameterGroupRegistry;
import com.velnenor.core.rules.parameter.RulePriority;
import com.velnenor.search.property.Action;
import com.velnenor.search.property.RuleActionSet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ItemList<T extends Rule> implements RuleCollection<T> {
    private final List<T> items = new ArrayList<>();

    private final ScoreComparator scoreComparator = new ScoreComparator();

    @Override
    public Action getPropertyOr(RuleActionSet properties, int index, Action other) {
        // Indexes 0 to size-1 look up the rule's key in properties, which can still yield null
        // when no Action has that key; a negative index reaches List.get and throws
        // IndexOutOfBoundsException.
        if (items.size() > index) {
            return properties.getByKey(items.get(index).getKey());
        } else {
            return other;
        }
    }

    @Override
    public RuleCollection<T> filterByName(ConditionList conditions, Condition2 condition) {
        // Remembers the outcome per rule name so each distinct name is evaluated once, and later
        // rules that share a name reuse that verdict.
        Set<String> matchedConditions = new HashSet<>();
        Set<String> rejectedConditions = new HashSet<>();

        ItemList<T> filteredItems = new ItemList<>();
        ConditionEvaluator evaluator = new ConditionEvaluator(conditions, condition);
        for (T rule : items) {
            String condStr = rule.getName();
            if (matchedConditions.contains(condStr)) {
                filteredItems.add(rule);
                continue;
            }
            if (rejectedConditions.contains(condStr)) {
                continue;
            }

            boolean accepted = evaluator.matches(condStr);
            if (accepted) {
                filteredItems.add(rule);
                matchedConditions.add(condStr);
            } else {
                rejectedConditions.add(condStr);
            }
        }
        return filteredItems;
    }

    @Override
    public RuleCollection<T> filter(ItemPredicate<T> predicate) {
        ItemList<T> filteredItems = new ItemList<>();
        for (T rule : items) {
            if (predicate.matches(rule)) {
                filteredItems.add(rule);
            }
        }
        return filteredItems;
    }

    @Override
    public RuleCollection<EvaluatedRule> rankBy(ParameterGroupRegistry parameters, RulePriority priority) {
        List<EvaluatedRule> evaluations = new ArrayList<>();
        for (T rule : items) {
            // Rules whose label has no entry in the registry are left out of the ranking rather
            // than scored as zero.
            if (!parameters.contains(rule.getLabel())) {
                continue;
            }
            double score = priority.computePriority(rule, parameters.get(rule.getLabel()));
            evaluations.add(new EvaluatedRule(rule, score));
        }

        // Highest score comes first; Collections.sort is stable, so equal scores keep their
        // original order. Example: scores 0.2, 0.9, 0.5 come out as 0.9, 0.5, 0.2.
        Collections.sort(evaluations, Collections.reverseOrder(scoreComparator));

        ItemList<EvaluatedRule> rankedItems = new ItemList<>();
        rankedItems.addAll(evaluations);
        return rankedItems;
    }

    @Override
    public <U extends T> void addAll(Collection<U> rules) {
        Preconditions.checkNotNull(rules);
        for (U r : rules) {
            add(r);
        }
    }

    public <U extends T> void add(U rule) {
        Preconditions.checkNotNull(rule);
        items.add(rule);
    }

    @Override
    public int size() {
        return items.size();
    }
}
