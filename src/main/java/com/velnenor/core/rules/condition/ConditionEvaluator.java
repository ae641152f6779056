package com.velnenor.core.rules.condition;

import com.google.common.base.Preconditions;

import java.util.List;

/**
 * Decides whether a condition id of a rule holds, by interpreting each of its items with one
 * (usually combined) condition.
 */
public class ConditionEvaluator {
    private final ConditionList mConditions;
    private final Condition2 mCondition;

    public ConditionEvaluator(ConditionList conditions, Condition2 condition) {
        Preconditions.checkNotNull(conditions);
        Preconditions.checkNotNull(condition);
        mConditions = conditions;
        mCondition = condition;
    }

    /**
     * True when the id has items and every one is supported and matches; an unknown id, or an
     * item of a type no condition interprets, makes the rule not apply.
     */
    public boolean matches(String conditionId) {
        List<ConditionInfo> infos = mConditions.get(conditionId);
        if (infos.isEmpty()) {
            return false;
        }
        for (ConditionInfo info : infos) {
            if (!mCondition.isSupported(info) || !mCondition.matches(info)) {
                return false;
            }
        }
        return true;
    }
}
