/*
 * Indexes actions by their key so a rule's key can find its action.
 */
package com.velnenor.search.property;

import com.google.common.base.Preconditions;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class RuleActionSet {
    private Map<String, Action> byKey = new HashMap<>();

    public void add(Action property) {
        Preconditions.checkNotNull(property);
        // Adding an action whose key is already present replaces the earlier one.
        byKey.put(property.getKey(), property);
    }

    public void addAll(Collection<Action> properties) {
        Preconditions.checkNotNull(properties);
        for (Action p : properties) {
            add(p);
        }
    }

    /**
     * An unknown key gives null.
     */
    public Action getByKey(String key) {
        return byKey.get(key);
    }
}
