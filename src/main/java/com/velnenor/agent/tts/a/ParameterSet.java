package com.velnenor.agent.tts.a;

import java.util.HashMap;
import java.util.Map;

/**
 * Immutable set of named float parameters, built with Builder. Later put calls on the same Builder
 * do not change an instance already built.
 */
public final class ParameterSet {
    private final Map<String, Float> values;

    private ParameterSet(Builder builder) {
        // Copies the builder's map, so the builder can be reused or changed after build without
        // affecting this instance.
        values = new HashMap<>(builder.values);
    }

    /**
     * Returns a value corresponding to {@code name}. If not found, returns {@code defaultValue}.
     *
     * @param name         name of the value to get.
     * @param defaultValue a default value which will be returned if the specified {@code name} is not available.
     */
    public Float getOrDefault(String name, Float defaultValue) {
        // A name that was put with a null value also yields defaultValue, the same as a missing
        // name.
        Float value = values.get(name);
        return value != null ? value : defaultValue;
    }

    public static final class Builder {

        private final Map<String, Float> values = new HashMap<>();

        /**
         * Creates a new ParameterSet instance
         */
        public ParameterSet build() {
            return new ParameterSet(this);
        }

        /**
         * Puts a new parameter to the parameter set.
         *
         * @param name name of the parameter
         * @param val  value of the parameter
         */
        public Builder put(String name, Float val) {
            // Putting the same name again replaces the earlier value.
            values.put(name, val);
            return this;
        }
    }
}
