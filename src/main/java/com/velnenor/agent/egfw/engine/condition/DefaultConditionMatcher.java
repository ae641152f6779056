package com.velnenor.agent.egfw.engine.condition;

import com.velnenor.agent.egfw.engine.resolver.ValueResolver;
import com.velnenor.agent.egfw.engine.util.Placeholders;

import java.util.Collection;
import java.util.Map;

/**
 * Matches a condition given as a map from an expression to its expected value, for example
 * <code>{"{Weather.Report.City}": "Paris"}</code>. Each expression and each expected value has its
 * placeholders replaced through the resolver; the condition holds when every expression equals its
 * expected value, or one of them when the expected value is a list. A missing or empty condition
 * always holds; a placeholder without a value stays as written and so does not match.
 */
public class DefaultConditionMatcher implements ConditionMatcher {

    @Override
    public boolean matches(Map<String, Object> condition, ValueResolver resolver) {
        if (condition == null) {
            return true;
        }
        for (Map.Entry<String, Object> entry : condition.entrySet()) {
            String actual = expand(entry.getKey(), resolver);
            if (!matchesExpected(actual, entry.getValue(), resolver)) {
                return false;
            }
        }
        return true;
    }

    private boolean matchesExpected(String actual, Object expected, ValueResolver resolver) {
        if (expected instanceof Collection) {
            for (Object candidate : (Collection<?>) expected) {
                if (matchesExpected(actual, candidate, resolver)) {
                    return true;
                }
            }
            return false;
        }
        return actual.equals(expand(String.valueOf(expected), resolver));
    }

    private String expand(String expression, ValueResolver resolver) {
        return Placeholders.replacePlaceholders(expression, resolver.resolve(expression));
    }
}
