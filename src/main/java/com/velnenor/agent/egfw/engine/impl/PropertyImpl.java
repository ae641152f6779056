/*
 * Models a named property owned by a component, optionally attached to a holder object and tagged
 * with a Property.Type. Type is identified by its component and name; PropertyImpl by component,
 * name and type. The holder is used only for the full name and toString, never for equality.
 * hashCode in both classes is built from the same fields as equals so the objects work as map
 * keys.
 */
package com.velnenor.agent.egfw.engine.impl;

import com.velnenor.agent.egfw.util.Preconditions;
import com.velnenor.agent.egfw.engine.EObject;
import com.velnenor.agent.egfw.engine.ESerializable;
import com.velnenor.agent.egfw.engine.Property;

public class PropertyImpl implements ESerializable, Property {

    private static final long serialVersionUID = -9139557063084699949L;

    public static class Type implements ESerializable, Property.Type {

        private static final long serialVersionUID = -1344036330935155988L;

        private final ComponentImpl mComponent;
        private final String mName;

        /**
         * Component and name are required; both feed equals and hashCode, so neither may change
         * after construction.
         */
        public Type(ComponentImpl component, String name) {
            mComponent = Preconditions.checkNotNull(component);
            mName = Preconditions.checkNotEmpty(name);
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }

            if (obj instanceof Type) {
                Type type = (Type) obj;
                return Utilities.equals(mComponent, type.mComponent)
                        && Utilities.equals(mName, type.mName);
            }

            return false;
        }

        @Override
        public String getFullName() {
            return mComponent.getFullName() + "." + mName;
        }

        @Override
        public String getName() {
            return mName;
        }

        @Override
        public int hashCode() {
            // Combines the same two fields that equals compares; a component hash of 3 and a name
            // hash of 5 give 3 * 17 + 5 = 56.
            return mComponent.hashCode() * 17 + mName.hashCode();
        }

        @Override
        public String toString() {
            return "Property Type { component = " + mComponent.getFullName() + ", name = " + mName
                    + " }";
        }

    }

    private final ComponentImpl mComponent;
    private final String mName;
    private final EObject mHolder;
    private final Type mType;

    /**
     * Holder and type may be null; only component and name are checked.
     */
    public PropertyImpl(ComponentImpl component, EObject holder, String name, Type type) {
        mComponent = Preconditions.checkNotNull(component);
        mName = Preconditions.checkNotEmpty(name);
        mHolder = holder;
        mType = type;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj instanceof PropertyImpl) {
            PropertyImpl property = (PropertyImpl) obj;
            // Holder is left out of this comparison, so two properties that differ only in holder
            // are equal.
            return Utilities.equals(mComponent, property.mComponent)
                    && Utilities.equals(mName, property.mName)
                    && Utilities.equals(mType, property.mType);
        }

        return false;
    }

    @Override
    public String getFullName() {
        // A null holder gives just the name; a holder named "x.y" with property "p" gives "x.y.p".
        String holderFullName = (mHolder != null) ? mHolder.getFullName() + "." : "";
        return holderFullName + mName;
    }

    public EObject getHolder() {
        return mHolder;
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public Type getType() {
        return mType;
    }

    @Override
    public int hashCode() {
        int result = 0;
        // Starting from zero, the first step leaves the component hash as is; a null type adds 0,
        // matching equals, which also accepts two null types.
        result = 17 * result + mComponent.hashCode();
        result = 17 * result + mName.hashCode();
        result = 17 * result + ((mType != null) ? mType.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "Property { component = " + mComponent.getFullName() + ", holder = " + mHolder
                + ", name = " + mName + ", type = " + mType + " }";
    }

}
