/*
 * Pairs a parameter map key with the class its value is stored as; instances come only from of.
 */
package com.velnenor.agent.asset.common;

/**
 * Parameter key information.
 */
public final class ParameterKey {

    private final String mName;
    /**
     * A String class leaves values as plain strings in the map; any other class has them converted
     * to and from JSON.
     */
    private final Class valueClass;

    private ParameterKey(String name, Class valueClass){
        mName = name;
        this.valueClass = valueClass;
    }

    public static ParameterKey of(String name, Class valueClass) {
        return new ParameterKey(name, valueClass);
    }

    public Class getValueClass() {
        return valueClass;
    }

    public String name() {
        return mName;
    }

    @Override public String toString() {
        return "ParameterKey{" +
                "mName='" + mName + '\'' +
                ", mValueClass=" + valueClass +
                '}';
    }

}
