/*
 * Defines a rule of a component: its name, the trigger type that starts it, its concurrency mode,
 * an ordered goal list and a list of condition handlers. Condition handlers are created only
 * through ConditionHandlerBuilder, whose build step demands a type; a handler names the goals it
 * applies at, a goal to insert and a goal to resume from. Goals and handlers are attached after
 * construction by copying setters, and the getters return copies typed with the public Goal and
 * Rule.ConditionHandler interfaces.
 */
package com.velnenor.agent.egfw.engine.impl;

import com.velnenor.agent.egfw.ResolveException;
import com.velnenor.agent.egfw.util.Preconditions;
import com.velnenor.agent.egfw.engine.ESerializable;
import com.velnenor.agent.egfw.engine.Goal;
import com.velnenor.agent.egfw.engine.Rule;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class RuleImpl implements ESerializable, Rule {

    public static class ConditionHandler implements ESerializable,
            Rule.ConditionHandler {

        private static final long serialVersionUID = -7801551328234609647L;

        private final Set<GoalImpl> mAt;
        private final String mType;
        private final GoalImpl mInsert;
        private final GoalImpl mResumeFrom;

        /**
         * Package-private so that handlers are made through the builder, which enforces a non-null
         * type; the at set is copied here, not in the builder.
         */
        ConditionHandler(String type, Set<GoalImpl> at,
                GoalImpl insert, GoalImpl resumeFrom) {
            mType = type;
            mAt = (at != null) ? new HashSet<GoalImpl>(at) : null;
            mInsert = insert;
            mResumeFrom = resumeFrom;
        }

        @Override
        public Set<Goal> getAt() {
            // Copying into a HashSet of Goal also widens the element type, since a Set of GoalImpl
            // is not a Set of Goal; null becomes an empty set.
            return (mAt != null) ? new HashSet<Goal>(mAt) : new HashSet<Goal>();
        }

        @Override
        public Goal getInsert() {
            return mInsert;
        }

        @Override
        public Goal getResumeFrom() {
            return mResumeFrom;
        }

        @Override
        public String getType() {
            return mType;
        }

    }

    /**
     * Collects handler settings through chained calls and holds them by reference until build.
     */
    public static class ConditionHandlerBuilder {

        private Set<GoalImpl> mAt;
        private GoalImpl mInsert;
        private GoalImpl mResumeFrom;
        private String mType;

        public ConditionHandlerBuilder at(Set<GoalImpl> at) {
            mAt = at;
            return this;
        }

        /**
         * Type is the only required setting; at, insert and resumeFrom may all be null.
         */
        public ConditionHandler build() throws ResolveException {
            if (mType == null) {
                throw new ResolveException();
            }

            return new ConditionHandler(mType, mAt, mInsert, mResumeFrom);
        }

        public ConditionHandlerBuilder insert(GoalImpl insert) {
            mInsert = insert;
            return this;
        }

        public ConditionHandlerBuilder resumeFrom(GoalImpl resumeFrom) {
            mResumeFrom = resumeFrom;
            return this;
        }

        public ConditionHandlerBuilder type(String type) {
            mType = type;
            return this;
        }

    }

    private static final long serialVersionUID = -5035393151149456135L;

    private final ComponentImpl mComponent;
    private List<ConditionHandler> mConditionHandlers;
    private Concurrency mConcurrency;
    private final String mDescription;
    private List<GoalImpl> mGoals;
    private final String mName;
    private final TriggerImpl.Type mTriggerType;

    public RuleImpl(ComponentImpl component, String name, TriggerImpl.Type triggerType,
            Concurrency concurrency, String description) {
        // Component, trigger type and concurrency must be non-null and the name non-empty;
        // description is optional.
        mComponent = Preconditions.checkNotNull(component);
        mName = Preconditions.checkNotEmpty(name);
        mTriggerType = Preconditions.checkNotNull(triggerType);
        mConcurrency = Preconditions.checkNotNull(concurrency);
        mDescription = description;
    }

    @Override
    public ComponentImpl getComponent() {
        return mComponent;
    }

    @Override
    public Concurrency getConcurrency() {
        return mConcurrency;
    }

    @Override
    public List<Rule.ConditionHandler> getConditionHandlers() {
        // The copy widens the element type to Rule.ConditionHandler and turns an unset list into
        // an empty one.
        return (mConditionHandlers != null) ? new ArrayList<Rule.ConditionHandler>(mConditionHandlers) : new ArrayList<Rule.ConditionHandler>();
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
    public List<Goal> getGoals() {
        // Goal order is kept as set; an unset list reads as a new empty list.
        return (mGoals != null) ? new ArrayList<Goal>(mGoals) : new ArrayList<Goal>();
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public TriggerImpl.Type getTriggerType() {
        return mTriggerType;
    }

    public void setConditionHandlers(List<ConditionHandler> conditionHandlers) {
        // Null clears the handlers; a list is copied, so later edits by the caller are not seen
        // here.
        mConditionHandlers = (conditionHandlers != null) ? new ArrayList<ConditionHandler>(conditionHandlers) : null;
    }

    public void setGoals(List<GoalImpl> goals) {
        mGoals = (goals != null) ? new ArrayList<GoalImpl>(goals) : null;
    }

    @Override
    public String toString() {
        return "Rule { component = " + mComponent.getFullName() + ", name = " + mName
                + ", trigger type = " + mTriggerType + ", concurrency = " + mConcurrency
                + ", goals = " + mGoals + ", condition handlers = " + mConditionHandlers + " }";
    }

}
