/*
 * Wraps a component configuration name as a value object whose equality, hash code and string form
 * all come from that name alone.
 */
package com.draratro.csx.sagent.util.component_config;

import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.common.util.common.Transportable;

/**
 * <p>
 * コンポーネント設定のID
 * </p>
 *
 */

public class ComponentConfigId implements Transportable {

    private final String mName;

    private ComponentConfigId(String name) {
        // Instances come only from fromName. A null name throws NullPointerException here, which
        // lets equals and hashCode dereference mName without checks.
        mName = Preconditions.checkNotNull(name);
    }

    public static ComponentConfigId fromName(String name) {
        return new ComponentConfigId(name);
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof ComponentConfigId)) {
            return false;
        } else {
            ComponentConfigId target = (ComponentConfigId)obj;
            return this.mName.equals(target.mName);
        }
    }

    public String getName() {
        return mName;
    }

    @Override
    public int hashCode() {
        return mName.hashCode();
    }

    @Override
    public String toString() {
        return mName;
    }

}
