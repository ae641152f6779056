/*
 * Holds a group id together with its parameters, indexed by name so they can be looked up, as
 * BasePriority does.
 */
package com.velnenor.core.rules.parameter;

import com.google.common.base.Preconditions;

import java.util.HashMap;
import java.util.Map;

public class ParameterGroup {
    private final String groupId;
    private final Map<String, Parameter> mParameters;

    public ParameterGroup(String groupId, Parameter... parameters) {
        Preconditions.checkNotNull(groupId);
        Preconditions.checkNotNull(parameters);
        this.groupId = groupId;

        mParameters = new HashMap<String, Parameter>();
        // A null element throws on getName. If two parameters share a name, the later one replaces
        // the earlier one.
        for (Parameter param : parameters) {
            mParameters.put(param.getName(), param);
        }
    }

    public String getGroupId() {
        return groupId;
    }

    public boolean contains(String name) {
        return mParameters.containsKey(name);
    }

    /**
     * Returns null for an unknown name, so callers test contains first.
     */
    public Parameter getParameter(String name) {
        return mParameters.get(name);
    }
}
