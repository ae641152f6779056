/*
 * Turns the placeholder keys found in an expression into text values. Keys ending in
 * ".LastAchievedTime" become the time the named function was last achieved, two fixed system keys
 * give the locale and the current time, and any other key is left out. Optional initial values
 * seed the result and take precedence over resolved values.
 */
package com.velnenor.agent.egfw.engine.impl.action;

import com.velnenor.agent.egfw.util.Preconditions;
import com.velnenor.agent.egfw.engine.resolver.ValueResolver;
import com.velnenor.agent.egfw.engine.util.Placeholders;

import java.util.HashMap;
import java.util.Set;
import java.util.Map;

class ActionValueResolver implements ValueResolver {
    private Map<String, String> initialValues;
    private ActionContext context;

    ActionValueResolver(ActionContext context) {
        this.context = context;
    }

    private String resolveValue(String key) {
        String value;
        if (isLastAchievedTimeKey(key)) {
            value = resolveLastAchievedTime(key);
        } else {
            value = resolveSystemValue(key);
        }

        return value;
    }

    private boolean isLastAchievedTimeKey(String key) {
        return key.endsWith(".LastAchievedTime");
    }

    private String resolveLastAchievedTime(String key) {
        String value = null;
        if (key.endsWith(".LastAchievedTime")) {
            // For "Foo.LastAchievedTime" the lookup is for "Foo"; an empty result becomes null, so
            // the key stays unresolved.
            value = context.getLastAchievedTime(key.replace(".LastAchievedTime", ""));
            if (value.isEmpty()) {
                value = null;
            }
        }

        return value;
    }

    private String resolveSystemValue(String key) {
        String value;
        switch (key) {
            case "System.Configurations.Locale":
                value = context.getLocale();
                break;

            case "System.Configurations.CurrentTime":
                value = context.getCurrentDate();
                break;

            default:
                value = null;
                break;
        }
        return value;
    }

    @Override
    public Map<String, String> resolve(String expression) {
        // Once initial values are set, this same map is returned and added to on each call, so
        // keys resolved for earlier expressions stay in it.
        Map<String, String> placeholders;
        if (initialValues == null) {
            placeholders = new HashMap<>();
        } else {
            placeholders = initialValues;
        }

        Set<String> keys = Placeholders.extractPlaceholderKeys(expression);

        for (String key : keys) {
            String resolvedValue = resolveValue(key);
            // A key already present keeps its value, and an unresolved key is simply absent from
            // the result.
            if (resolvedValue != null && !placeholders.containsKey(key)) {
                placeholders.put(key, resolvedValue);
            }
        }

        return placeholders;
    }

    void setInitialValues(Map<String, String> initialValues) {
        Preconditions.checkNotNull(initialValues);
        // Initial values can be set only once; they are copied, so later changes to the caller's
        // map have no effect.
        Preconditions.checkState(this.initialValues == null);
        this.initialValues = new HashMap<>(initialValues);
    }
}
