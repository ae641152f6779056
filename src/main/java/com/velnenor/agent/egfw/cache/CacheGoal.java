package com.velnenor.agent.egfw.cache;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Data structure for a given cache goal.
 */
public final class CacheGoal {

    private final String mName;

    private final List<CacheProperty> mProperties;

    private CacheGoal(Builder builder) {
        // The name and property list are required. The builder starts with an empty list, so the
        // list is null only after setProperties(null).
        mName = Objects.requireNonNull(builder.mName);
        mProperties = Objects.requireNonNull(builder.mProperties);
    }

    /**
     * Constructs an {@code Builder} instance.
     *
     * @return builder
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * Checks whether this {@code CacheGoal} has all properties contained in the given list.
     *
     * @param properties list of {@code CacheProperty} to check
     * @return true if the number of given properties matching one of the own properties equals
     * the size of the given list
     */
    private boolean hasAllProperties(List<CacheProperty> properties) {
        // Example: own properties [a, b, c] against [a, b] gives count 2, which equals the size,
        // so true. An empty given list is always satisfied because 0 == 0.
        int count = 0;
        for (CacheProperty otherProperty : properties) {
            for (CacheProperty property : mProperties) {
                if (property.matches(otherProperty)) {
                    count++;
                    // The break lets each given property count at most once, even if several own
                    // properties match it.
                    break;
                }
            }
        }
        return count == properties.size();
    }

    /**
     * Determines whether another goal matches this goal.
     *
     * @param other is the other goal
     * @return true if goal names are equal and this goal has all properties of the other goal
     */
    public boolean matches(CacheGoal other) {
        // This is not symmetric. a.matches(b) needs a to hold all of b's properties, not the
        // reverse. A null other throws NullPointerException.
        return mName.equals(other.getName()) && hasAllProperties(other.getProperties());
    }

    /**
     * Name of this goal.
     *
     * @return goal name
     */
    public String getName() {
        return mName;
    }

    /**
     * List of the properties associated with this goal.
     *
     * @return list of properties
     */
    public List<CacheProperty> getProperties() {
        // Returns the live list, not a copy.
        return mProperties;
    }

    @Override
    public String toString() {
        return "CacheGoal{" +
                "mName='" + mName + '\'' +
                ", mProperties=" + mProperties +
                '}';
    }

    public static final class Builder {
        private String mName;
        private List<CacheProperty> mProperties;

        public Builder() {
            mProperties = new ArrayList<>();
        }

        public CacheGoal build() {
            return new CacheGoal(this);
        }

        public Builder setName(String name) {
            this.mName = name;
            return this;
        }

        public Builder setProperties(List<CacheProperty> properties) {
            // The list is kept by reference. A later addProperty adds to the caller's list, and
            // the built goal uses that same list.
            this.mProperties = properties;
            return this;
        }

        /**
         * Adds a property to this {@code CacheGoal}.
         *
         * @param type  type of the property
         * @param key   key of the property
         * @param value value of the property
         * @return builder object to allow method-chaining
         */
        public Builder addProperty(String type, String key, Object value) {
            // Check for nullity and avoid adding a property that is already present.
            Objects.requireNonNull(type);
            // All three parts must be non-null because CacheProperty requires them and
            // matchesFields calls equals on its own fields.
            Objects.requireNonNull(key);
            Objects.requireNonNull(value);

            // A linear scan. A property with an equal type, key and value is not added twice, so
            // calling this repeatedly with the same values is harmless.
            for (CacheProperty property : mProperties) {
                if (property.matchesFields(type, key, value)) {
                    return this;
                }
            }

            mProperties.add(CacheProperty.builder()
                                           .setType(type)
                                           .setName(key)
                                           .setValue(value)
                                           .build());
            return this;
        }
    }
}
