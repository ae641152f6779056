/*
 * Indexes ParameterGroups by group id, so an id such as a rule's parameterGroupId can be resolved
 * with get.
 */
package com.velnenor.core.rules.parameter;

import com.google.common.base.Preconditions;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class ParameterGroupRegistry {
    private Map<String, ParameterGroup> groups = new HashMap<String, ParameterGroup>();

    public void add(ParameterGroup group) {
        Preconditions.checkNotNull(group);
        // A group whose id is already present replaces the old one.
        groups.put(group.getGroupId(), group);
    }

    public void addAll(Collection<ParameterGroup> groups) {
        Preconditions.checkNotNull(groups);
        // Groups are added one at a time, so a null element throws after the earlier groups are
        // already stored.
        for (ParameterGroup group : groups) {
            add(group);
        }
    }

    public boolean contains(String groupId) {
        return groups.containsKey(groupId);
    }

    /**
     * Returns null when no group has that id.
     */
    public ParameterGroup get(String groupId) {
        return groups.get(groupId);
    }
}
