/*
 * Describes one action's request: the component, the event type it answers, an optional condition
 * map, a descriptor type and optional response descriptor references. It is attached at most once
 * to an interaction rule, and attaching links each response reference back to it. The action
 * itself is reached through that rule. Getters hand out copies, so callers cannot alter its list
 * or condition.
 */
package com.velnenor.agent.egfw.engine.impl;

import com.velnenor.agent.egfw.ResolveException;
import com.velnenor.agent.egfw.engine.ActionDescriptor;
import com.velnenor.agent.egfw.engine.Attachable;
import com.velnenor.agent.egfw.engine.ESerializable;
import com.velnenor.agent.egfw.engine.ResponseDescriptor;
import com.velnenor.agent.egfw.engine.impl.ref.ResponseDescriptorReference;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.velnenor.agent.egfw.util.Preconditions.checkPresent;

public class ActionDescriptorImpl implements ActionDescriptor, Attachable<InteractionRuleImpl>,
        ESerializable {

    private static final long serialVersionUID = 8579809609444102809L;

    private final ComponentImpl mComponent;

    private final EventImpl.Type mEventType;

    private final ActionDescriptor.Type mType;

    private final List<ResponseDescriptorReference> mRDs;

    private InteractionRuleImpl mInteractionRule;

    private Map<String, Object> mCondition;

    public ActionDescriptorImpl(ComponentImpl component,
                                EventImpl.Type eventType,
                                Map<String, Object> condition,
                                ActionDescriptor.Type type, List<ResponseDescriptorReference> rds) {
        mComponent = checkPresent(component);
        mEventType = checkPresent(eventType);
        mCondition = condition;
        mType = checkPresent(type);
        // The list is copied so later changes to the caller's list do not reach this descriptor; a
        // null list stays null and reads back as empty.
        mRDs = (rds != null) ? new ArrayList<ResponseDescriptorReference>(rds) : null;
    }

    @Override
    public void attach(InteractionRuleImpl interactionRule) throws ResolveException {
        // A second attach throws, so a descriptor belongs to at most one rule.
        if (mInteractionRule != null) {
            throw new ResolveException();
        }
        // The rule is stored before the references attach, so getInteractionRule and getAction
        // already answer during those calls.
        mInteractionRule = checkPresent(interactionRule);
        if (mRDs != null) {
            for (ResponseDescriptorReference rdr : mRDs) {
                rdr.attach(this);
            }
        }
    }

    public ActionImpl getAction() {
        // Null until attach has run.
        return (mInteractionRule != null) ? mInteractionRule.getAction() : null;
    }

    public ComponentImpl getComponent() {
        return mComponent;
    }

    @Override
    public Map<String, Object> getCondition() {
        // A null condition reads as an empty map; either way the caller gets a new map.
        return (mCondition != null) ? new HashMap<String, Object>(mCondition)
                : new HashMap<String, Object>();
    }

    public InteractionRuleImpl getInteractionRule() {
        return mInteractionRule;
    }

    @Override
    public EventImpl.Type getRequest() {
        return mEventType;
    }

    @Override
    public List<ResponseDescriptor> getResponseDescriptors() {
        return (mRDs != null) ? new ArrayList<ResponseDescriptor>(mRDs)
                : new ArrayList<ResponseDescriptor>();
    }

    @Override
    public ActionDescriptor.Type getType() {
        return mType;
    }
}
