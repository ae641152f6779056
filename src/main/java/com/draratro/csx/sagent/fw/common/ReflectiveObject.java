package com.draratro.csx.sagent.fw.common;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * The base class of classes whose properties should be compared by reflection.
 *
 */
public class ReflectiveObject {

    /** It disables the identityHashCode in the string representation. */
    public static final ToStringStyle NO_IDENTITY_HASH_CODE = new ToStringStyle() {
        {
            // The instance initializer runs once, so every reflective toString omits the identity
            // hash and equal objects print the same text.
            setUseIdentityHashCode(false); // disable;
        }
    };

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals(Object obj) {
        // Compares all non-transient fields by reflection, so a subclass adding a field takes part
        // in equality without overriding this.
        return EqualsBuilder.reflectionEquals(this, obj);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode() {
        // Hashes the same fields that equals compares, which keeps equal objects hashing alike.
        return HashCodeBuilder.reflectionHashCode(this);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this, NO_IDENTITY_HASH_CODE);
    }
}
