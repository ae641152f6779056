/*
 * Describes one step command. Component, type and name are required at construction and the
 * arguments are copied, while the executor is attached later through setExecutor, as
 * BuiltinFunctions.attach does for built-in types.
 */
package com.velnenor.agent.egfw.engine.impl;

import com.velnenor.agent.egfw.util.Preconditions;
import com.velnenor.agent.egfw.engine.Command;
import com.velnenor.agent.egfw.engine.ESerializable;
import com.velnenor.agent.egfw.engine.Executor;

import java.util.ArrayList;
import java.util.List;

public class CommandImpl implements Command, ESerializable {

    private static final long serialVersionUID = 3535016450980675972L;

    private ComponentImpl mComponent;

    private Executor mExecutor;

    private List<CommandArgumentImpl> mArgs;

    private String mName;

    private Type mType;

    public CommandImpl(ComponentImpl component, Type type, String name,
                       List<CommandArgumentImpl> args) {
        mComponent = Preconditions.checkNotNull(component);
        mType = Preconditions.checkNotNull(type);
        mName = Preconditions.checkNotNull(name);
        mArgs = args != null ? new ArrayList<>(args) : null;
    }

    /**
     * Returns a copy of the arguments, or an empty list when the constructor was given null.
     */
    @Override
    public List<? extends Argument> getArguments() {
        if (mArgs != null) {
            return new ArrayList<>(mArgs);
        } else {
            return new ArrayList<>();
        }
    }

    public ComponentImpl getComponent() {
        return mComponent;
    }

    /**
     * Null until setExecutor is called.
     */
    @Override
    public Executor getExecutor() {
        return mExecutor;
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public Type getType() {
        return mType;
    }

    public void setExecutor(Executor executor) {
        mExecutor = executor;
    }
}
