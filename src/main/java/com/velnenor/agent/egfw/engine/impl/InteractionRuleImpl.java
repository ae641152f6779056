/*
 * Holds one interaction rule: a component, an action name, an optional list of action descriptors
 * and an optional goal chain. The rule is later bound to exactly one action. The constructor
 * copies both lists. attach stores the action and then attaches every descriptor back to this
 * rule. The list getters always return fresh copies, and an empty list when nothing was given.
 */
package com.velnenor.agent.egfw.engine.impl;

import com.velnenor.agent.egfw.ResolveException;
import com.velnenor.agent.egfw.util.Preconditions;
import com.velnenor.agent.egfw.engine.Attachable;
import com.velnenor.agent.egfw.engine.ESerializable;
import com.velnenor.agent.egfw.engine.InteractionRule;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class InteractionRuleImpl implements Attachable<ActionImpl>, ESerializable, InteractionRule
{
    private static final long serialVersionUID = -8524369583454636992L;

    private ActionImpl mAction;
    private String mActionName;
    private ComponentImpl mComponent;
    private List<ActionDescriptorImpl> mADs;
    private List<GoalImpl> mGoalChain;

    public InteractionRuleImpl(ComponentImpl component, String actionName,
            List<ActionDescriptorImpl> ads, List<GoalImpl> goalChain)
    {
        mComponent = Preconditions.checkNotNull(component);
        mActionName = Preconditions.checkNotEmpty(actionName);
        // A null list stays null rather than becoming empty; the getters hide that difference from
        // callers.
        if (ads != null)
        {
            mADs = new ArrayList<ActionDescriptorImpl>(ads);
        }
        else
        {
            mADs = null;
        }
        if (goalChain != null)
        {
            mGoalChain = new ArrayList<GoalImpl>(goalChain);
        }
        else
        {
            mGoalChain = null;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void attach(ActionImpl action) throws ResolveException
    {
        // A second attach throws and keeps the first action.
        if (mAction != null)
        {
            throw new ResolveException();
        }
        // The action is stored before the descriptors are attached, so getAction already returns
        // it during their attach calls. If a descriptor's attach throws, mAction stays set, and
        // any retry fails at the check above.
        mAction = Preconditions.checkNotNull(action);
        if (mADs != null)
        {
            for (ActionDescriptorImpl ad : mADs)
            {
                ad.attach(this);
            }
        }
    }

    /**
     * Null until attach has succeeded.
     */
    public ActionImpl getAction()
    {
        return mAction;
    }

    @Override
    public Collection<ActionDescriptorImpl> getActionDescriptors()
    {
        if (mADs != null)
        {
            // The copy stops callers from changing the stored descriptor list.
            return new ArrayList<ActionDescriptorImpl>(mADs);
        }
        else
        {
            return new ArrayList<ActionDescriptorImpl>();
        }
    }

    @Override
    public String getActionName()
    {
        return mActionName;
    }

    public ComponentImpl getComponent()
    {
        return mComponent;
    }

    @Override
    public List<GoalImpl> getGoalChain()
    {
        if (mGoalChain != null)
        {
            return new ArrayList<GoalImpl>(mGoalChain);
        }
        else
        {
            return new ArrayList<GoalImpl>();
        }
    }
}
