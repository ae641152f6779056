/*
 * Holds one command argument: the property it targets, the component it belongs to and the value
 * to assign. Component and target must be non-null, while the value may be null.
 */
package com.velnenor.agent.egfw.engine.impl;

import com.velnenor.agent.egfw.util.Preconditions;
import com.velnenor.agent.egfw.engine.Command;
import com.velnenor.agent.egfw.engine.ESerializable;

public class CommandArgumentImpl implements Command.Argument, ESerializable {

    private static final long serialVersionUID = 2859739626921127889L;

    private ComponentImpl mComponent;

    private PropertyImpl mTarget;

    private Object mValue;

    public CommandArgumentImpl(ComponentImpl component, PropertyImpl target,
                               Object value) {
        mComponent = Preconditions.checkNotNull(component);
        mTarget = Preconditions.checkNotNull(target);
        mValue = value;
    }

    public ComponentImpl getComponent() {
        return mComponent;
    }

    @Override
    public PropertyImpl getTarget() {
        return mTarget;
    }

    @Override
    public Object getValue() {
        return mValue;
    }

    /**
     * A null value is rendered as the text "null"; any other value uses its own toString.
     */
    @Override
    public String getValueExpression() {
        if (mValue != null) {
            return mValue.toString();
        } else {
            return "null";
        }
    }
}
