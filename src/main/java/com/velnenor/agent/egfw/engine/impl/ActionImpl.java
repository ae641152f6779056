/*
 * Action procedure of kind "ACTION" carrying a priority and an expiration value of any type,
 * linked to any number of interaction rules. attach records the rule here and then calls the
 * rule's own attach, so the link runs both ways.
 */
package com.velnenor.agent.egfw.engine.impl;

import com.velnenor.agent.egfw.ResolveException;
import com.velnenor.agent.egfw.engine.Action;
import com.velnenor.agent.egfw.engine.Attachable;
import com.velnenor.agent.egfw.engine.ESerializable;

import java.util.ArrayList;
import java.util.List;

import static com.velnenor.agent.egfw.util.Preconditions.checkPresent;

public class ActionImpl extends ProcedureImpl implements Action,
        Attachable<InteractionRuleImpl>, ESerializable {

    private static final long serialVersionUID = -5971765504528631546L;

    private Object mExpiration;

    private int mPriority;

    private List<InteractionRuleImpl> mInteractionRules;

    public ActionImpl(ComponentImpl component, String name, int priority,
                      Object expiration, String text) {
        super(component, "ACTION", name, text);
        mExpiration = expiration;
        mPriority = priority;
    }

    @Override
    public void attach(InteractionRuleImpl interactionRule)
            throws ResolveException {
        checkPresent(interactionRule);
        // The list is created on first attach, so it is null until then, and the getters map that
        // to null or an empty list.
        if (mInteractionRules == null) {
            mInteractionRules = new ArrayList<InteractionRuleImpl>();
        }
        mInteractionRules.add(interactionRule);
        // The rule is added before its own attach is called, so it stays in the list even if that
        // call throws.
        interactionRule.attach(this);
    }

    @Override
    public Object getExpiration() {
        return mExpiration;
    }

    @Override
    public InteractionRuleImpl getInteractionRule() {
        // Returns the first rule attached, or null if none has been.
        return (mInteractionRules != null) ? mInteractionRules.get(0) : null;
    }

    @Override
    public List<InteractionRuleImpl> getInteractionRules() {
        return (mInteractionRules != null) ? new ArrayList<InteractionRuleImpl>(mInteractionRules)
                : new ArrayList<InteractionRuleImpl>();
    }

    @Override
    public int getPriority() {
        return mPriority;
    }

    @Override
    public String toString() {
        return "Action { " + super.toString() + ", interaction rules = " + mInteractionRules
                + ", priority = " + mPriority + ", expiration = " + mExpiration + " }";
    }

}
