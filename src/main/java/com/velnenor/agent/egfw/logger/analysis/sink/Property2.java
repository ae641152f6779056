package com.velnenor.agent.egfw.logger.analysis.sink;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * A class that defines log's properties (key-value pairs).
 */
public final class Property2 {
    private final String mName;
    private final String mValue;

    private Property2(Builder builder) {
        // Name and value are both required, so build() throws NullPointerException if either was
        // not set.
        this.mName = Objects.requireNonNull(builder.mName);
        this.mValue = Objects.requireNonNull(builder.mValue);
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Both keys are always present and never null.
     */
    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("name", mName);
        map.put("value", mValue);
        return map;
    }

    /**
     * Collect informations and build a Property2 instance.
     */
    public final static class Builder {
        private String mName;
        private String mValue;

        /**
         * Build a Property2.
         *
         * @return A Property2 instance.
         */
        public Property2 build() {
            return new Property2(this);
        }

        /**
         * Set a Property2 name.
         *
         * @param name a Property2 name
         * @return {@link Builder}
         */
        public Builder setName(String name) {
            this.mName = name;
            return this;
        }

        /**
         * Set a value corresponding to a Property2 name.
         *
         * @param value a Property2 value
         * @return {@link Builder}
         */
        public Builder setValue(String value) {
            this.mValue = value;
            return this;
        }
    }
}
