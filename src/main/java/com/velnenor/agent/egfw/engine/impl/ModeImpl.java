/*
 * Immutable mode of a component, carrying a name, a visibility and an initial flag. Its identity
 * is the full name, which is the component's full name plus "." plus the mode name; equals and
 * hashCode both use it.
 */
package com.velnenor.agent.egfw.engine.impl;

import com.velnenor.agent.egfw.util.Preconditions;
import com.velnenor.agent.egfw.engine.EObject;
import com.velnenor.agent.egfw.engine.ESerializable;
import com.velnenor.agent.egfw.engine.Mode;
import com.velnenor.agent.egfw.engine.Visibility;

public class ModeImpl implements EObject, ESerializable, Mode
{
    private static final long serialVersionUID = -557134488567493151L;

    private final ComponentImpl mComponent;
    private final String mName;
    private final Visibility mVisibility;
    private final boolean mInitial;

    public ModeImpl(ComponentImpl component, String name, Visibility visibility, boolean isInitial)
    {
        mComponent = Preconditions.checkNotNull(component);
        mName = Preconditions.checkNotEmpty(name);
        mVisibility = Preconditions.checkNotNull(visibility);
        mInitial = isInitial;
    }

    @Override
    public boolean equals(Object object)
    {
        // Any Mode with the same full name is equal, even with a different visibility or initial
        // flag. For example, component "a.b" with mode "idle" gives "a.b.idle".
        return this == object || object instanceof Mode
                && Utilities.equals(getFullName(), ((Mode) object).getFullName());
    }

    @Override
    public ComponentImpl getComponent()
    {
        return mComponent;
    }

    @Override
    public String getFullName()
    {
        // Rebuilt on every call, so it follows the component's current full name.
        return mComponent.getFullName() + '.' + mName;
    }

    @Override
    public String getName()
    {
        return mName;
    }

    @Override
    public Visibility getVisibility()
    {
        return mVisibility;
    }

    @Override
    public int hashCode()
    {
        return getFullName().hashCode();
    }

    public boolean isInitial()
    {
        return mInitial;
    }

    @Override
    public String toString()
    {
        // Shows only the component and the name, not the visibility or the initial flag.
        return "Mode { component = " + mComponent.getFullName() + ", name = " + mName + " }";
    }
}
