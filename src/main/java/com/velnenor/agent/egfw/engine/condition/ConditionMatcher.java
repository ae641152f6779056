package com.velnenor.agent.egfw.engine.condition;

import com.velnenor.agent.egfw.engine.resolver.ValueResolver;

import java.util.Map;

/**
 * Decides whether a condition of a descriptor holds.
 */
public interface ConditionMatcher {

    /**
     * Tests a condition.
     *
     * @param condition the condition as given in the descriptor, or null
     * @param resolver gives the values of the placeholders used by the condition
     * @return whether the condition holds
     */
    boolean matches(Map<String, Object> condition, ValueResolver resolver);
}
