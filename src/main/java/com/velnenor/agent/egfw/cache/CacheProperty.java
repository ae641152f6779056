package com.velnenor.agent.egfw.cache;

import java.util.Objects;

/**
 * Data structure for a given cache property.
 */
public final class CacheProperty {

    private final String mType;

    private final String mName;

    private final Object mValue;

    private CacheProperty(Builder builder) {
        // All three are required, so matchesFields can call equals on its own fields without null
        // checks.
        mType = Objects.requireNonNull(builder.mType);
        mName = Objects.requireNonNull(builder.mName);
        mValue = Objects.requireNonNull(builder.mValue);
    }

    /**
     * Constructs an {@code Builder} instance.
     *
     * @return builder that can be used to constructs {@code CacheProperty}s
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * Checks whether this {@code CacheProperty} matches a given property.
     *
     * @param other {@code CacheProperty} to compare
     * @return true if this property and the other have the same type, name and value
     */
    public boolean matches(CacheProperty other) {
        // A null other throws NullPointerException because its getters are called directly.
        return matchesFields(other.getType(), other.getName(), other.getValue());
    }

    /**
     * Checks equality of this {@code CacheProperty} and the {@code type}, {@code key}, and {@code
     * value} arguments.
     *
     * @param type  goal property type
     * @param key   goal property key
     * @param value goal property value
     * @return true if all arguments match this property
     */
    public boolean matchesFields(String type, String key, Object value) {
        // Equality is tested with this property's fields as receivers, so a null argument yields
        // false instead of throwing. Values use equals, so Integer 1 and Long 1 do not match.
        return mType.equals(type) && mName.equals(key) && mValue.equals(value);
    }

    /**
     * Retrieves the key of this {@code CacheProperty}.
     *
     * @return name of this property
     */
    public String getName() {
        return mName;
    }

    /**
     * Retrieves the type of this {@code CacheProperty}.
     *
     * @return type of this property
     */
    public String getType() {
        return mType;
    }

    /**
     * Retrieves the value of this {@code CacheProperty}.
     *
     * @return the value
     */
    public Object getValue() {
        return mValue;
    }


    @Override
    public String toString() {
        return "CacheProperty{" +
                "mType='" + mType + '\'' +
                ", mName='" + mName + '\'' +
                ", mValue=" + mValue +
                '}';
    }

    public static final class Builder {
        private String mType;
        private String mName;
        private Object mValue;

        public CacheProperty build() {
            return new CacheProperty(this);
        }

        public Builder setType(String type) {
            this.mType = type;
            return this;
        }

        public Builder setName(String name) {
            this.mName = name;
            return this;
        }

        public Builder setValue(Object value) {
            this.mValue = value;
            return this;
        }

    }
}
