package com.velnenor.core.rules.parameter;

import com.google.common.base.Preconditions;

/**
 * One named parameter of a {@link ParameterGroup}; the value is kept as the text read from the
 * parameter file and parsed by the priority that uses it.
 */
public class Parameter {
    private final String mName;
    private final String mValue;

    public Parameter(String name, String value) {
        Preconditions.checkNotNull(name);
        Preconditions.checkNotNull(value);
        mName = name;
        mValue = value;
    }

    public String getName() {
        return mName;
    }

    public String getValue() {
        return mValue;
    }
}
