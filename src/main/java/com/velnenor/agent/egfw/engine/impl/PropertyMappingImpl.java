/*
 * Pairs a source property with a target property for a response descriptor. Both ends are required
 * at construction and never change, so getSource and getTarget never return null.
 */
package com.velnenor.agent.egfw.engine.impl;

import com.velnenor.agent.egfw.util.Preconditions;
import com.velnenor.agent.egfw.engine.ESerializable;
import com.velnenor.agent.egfw.engine.ResponseDescriptor;

public class PropertyMappingImpl implements ESerializable, ResponseDescriptor.PropertyMapping {

    private static final long serialVersionUID = -3758729128065254664L;

    private final PropertyImpl mSource;
    private final PropertyImpl mTarget;

    public PropertyMappingImpl(PropertyImpl source, PropertyImpl target) {
        mSource = Preconditions.checkNotNull(source);
        mTarget = Preconditions.checkNotNull(target);
    }

    @Override
    public PropertyImpl getSource() {
        return mSource;
    }

    @Override
    public PropertyImpl getTarget() {
        return mTarget;
    }

}
