/*
 * Holds a procedure parsed for a component: its type, name and description, the goals it needs and
 * achieves, and a parameter map. Step is one command invocation inside a procedure; it keeps a
 * back reference to its ProcedureImpl through the shared Exec base, plus an optional component,
 * name and parameter map that are filled in by setters after construction. The list and Step
 * parameter setters copy their input, and their getters hand out fresh copies, so callers cannot
 * change stored state through them. Full names are built by joining the owner's full name and the
 * local name with a dot.
 */
package com.velnenor.agent.egfw.engine.impl;

import com.velnenor.agent.egfw.util.Preconditions;
import com.velnenor.agent.egfw.engine.Command;
import com.velnenor.agent.egfw.engine.ESerializable;
import com.velnenor.agent.egfw.engine.NamedObject;
import com.velnenor.agent.egfw.engine.Procedure;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ProcedureImpl implements ESerializable, Procedure {

    private static final long serialVersionUID = -2880804807911088719L;

    /**
     * Shared base for executable parts of a procedure; the constructor rejects a null procedure,
     * so getProcedure never returns null.
     */
    public abstract static class Exec implements Command.Exec, ESerializable, NamedObject {

        private static final long serialVersionUID = 3346404012159773023L;

        private final ProcedureImpl mProcedure;

        public Exec(ProcedureImpl procedure) {
            Preconditions.checkNotNull(procedure);
            mProcedure = procedure;
        }

        @Override
        public ProcedureImpl getProcedure() {
            return mProcedure;
        }

    }

    /**
     * Only the command is fixed at construction; component, name, description and parameters start
     * as null until their setters run.
     */
    public static class Step extends Exec implements Command.Step {

        private static final long serialVersionUID = 446451555555624787L;

        private ComponentImpl mComponent;
        private CommandImpl mCommand;
        private String mDescription;
        private String mName;
        private Map<String, Object> mParameters;

        public Step(ProcedureImpl procedure, CommandImpl command) {
            super(procedure);
            mCommand = command;
        }

        @Override
        public CommandImpl getCommand() {
            return mCommand;
        }

        public ComponentImpl getComponent() {
            return mComponent;
        }

        @Override
        public String getFullName() {
            // With no component set the prefix is empty, so a step named "init" yields ".init";
            // with a component "a.b" it yields "a.b.init".
            String componentFullName = (mComponent != null) ? mComponent.getFullName() : "";
            return componentFullName + "." + mName;
        }

        @Override
        public String getName() {
            return mName;
        }

        public Object getParameter(String name) {
            return (mParameters != null) ? mParameters.get(name) : null;
        }

        public Set<String> getParameterKeys() {
            // Returns a new set each call, or an empty set while no parameters have been set.
            return (mParameters != null) ? new HashSet<String>(mParameters.keySet()) : Collections
                    .<String>emptySet();
        }

        public Map<String, Object> getParameters() {
            if (mParameters != null) {
                // Always returns a fresh mutable map, empty when parameters were never set, so
                // callers may edit it freely.
                return new HashMap<String, Object>(mParameters);
            } else {
                return new HashMap<String, Object>();
            }
        }

        public void setComponent(ComponentImpl component) {
            mComponent = component;
        }

        public void setDescription(String description) {
            mDescription = description;
        }

        public void setName(String name) {
            mName = name;
        }

        public void setParameters(Map<String, Object> parameters) {
            // Copies the caller's map; passing null clears the parameters, after which
            // getParameter returns null for every name.
            mParameters = (parameters != null) ? new HashMap<String, Object>(parameters) : null;
        }

        @Override
        public String toString() {
            return "Procedure Step { command = " + getCommand() + ", name = " + getName()
                    + ", parameters = " + mParameters + ", description = " + mDescription + " }";
        }

    }

    /**
     * Needs, achieves and parameters may stay null; the getters below turn null into empty
     * results.
     */
    private List<GoalImpl> mAchieves;
    private final ComponentImpl mComponent;
    private final String mDescription;
    private final String mName;
    private List<GoalImpl> mNeeds;
    private Map<String, Object> mParameters;
    private final String mType;

    public ProcedureImpl(ComponentImpl component, String type, String name, String description) {
        // Component, type and name are checked up front; description may be null.
        mComponent = Preconditions.checkNotNull(component);
        mType = Preconditions.checkNotEmpty(type);
        mName = Preconditions.checkNotEmpty(name);
        mDescription = description;
    }

    public List<GoalImpl> getAchieves() {
        // Null is reported as an empty list; otherwise a copy is returned so the stored list
        // cannot be altered.
        return (mAchieves != null) ? new ArrayList<GoalImpl>(mAchieves) : Collections
                .<GoalImpl>emptyList();
    }

    @Override
    public ComponentImpl getComponent() {
        return mComponent;
    }

    @Override
    public String getDescription() {
        return mDescription;
    }

    @Override
    public String getFullName() {
        return mComponent.getFullName() + "." + mName;
    }

    @Override
    public String getName() {
        return mName;
    }

    public List<GoalImpl> getNeeds() {
        return (mNeeds != null) ? new ArrayList<GoalImpl>(mNeeds) : Collections
                .<GoalImpl>emptyList();
    }

    public Map<String, Object> getParameters() {
        // Unlike the Step accessor, this returns the stored map itself, and setParameters stores
        // the caller's map without copying, so both sides share one instance.
        return mParameters;
    }

    @Override
    public String getType() {
        return mType;
    }

    public void setAchieves(List<GoalImpl> achieves) {
        // A copy is taken; null leaves the goals unset, and getAchieves then reports an empty
        // list.
        mAchieves = (achieves != null) ? new ArrayList<GoalImpl>(achieves) : null;
    }

    public void setNeeds(List<GoalImpl> needs) {
        mNeeds = (needs != null) ? new ArrayList<GoalImpl>(needs) : null;
    }

    public void setParameters(Map<String, Object> parameters) {
        mParameters = parameters;
    }

    @Override
    public String toString() {
        return "Procedure { name = " + mName + ", description = " + mDescription + ", needs = "
                + mNeeds + ", achieves = " + mAchieves + " }";
    }

}
