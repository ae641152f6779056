/*
 * Turns triggers into ScenarioPlans by chaining back from goals to the procedures that achieve
 * them. For each rule matching a trigger, or for a given goal list, planScenario builds a root
 * Scenario needing each goal; planGoal finds every procedure achieving a goal across the engine's
 * components, wraps it in an ActionNode with an ActionPlan from the engine's ActionProvider and
 * recurses into the procedure's needs. Parents are attached to children after each parent is
 * built, so the graph links both ways. An unachievable goal anywhere discards that rule's whole
 * plan, which is logged and skipped.
 */
package com.velnenor.agent.egfw.engine.impl.scenario;

import com.velnenor.agent.egfw.FrameworkException;
import com.velnenor.agent.egfw.util.Casts;
import com.velnenor.agent.egfw.util.Preconditions;
import com.velnenor.agent.egfw.engine.ActionPlan;
import com.velnenor.agent.egfw.engine.Component;
import com.velnenor.agent.egfw.engine.Engine;
import com.velnenor.agent.egfw.engine.Event;
import com.velnenor.agent.egfw.engine.ExecutionPlanner;
import com.velnenor.agent.egfw.engine.Goal;
import com.velnenor.agent.egfw.engine.Mode;
import com.velnenor.agent.egfw.engine.Rule;
import com.velnenor.agent.egfw.engine.Trigger;
import com.velnenor.agent.egfw.engine.action.ActionProvider;
import com.velnenor.agent.egfw.engine.impl.ComponentImpl;
import com.velnenor.agent.egfw.engine.impl.GoalImpl;
import com.velnenor.agent.egfw.engine.impl.ProcedureImpl;
import com.velnenor.agent.egfw.engine.impl.RuleImpl;
import com.velnenor.agent.egfw.engine.log.Log;
import com.velnenor.agent.egfw.engine.util.Transformer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Plans executions.
 */
class ScenarioPlanner implements ExecutionPlanner {
    private Engine mEngine;
    private ScenarioStorage store;

    ScenarioPlanner(final Engine engine, ScenarioStorage store) {
        mEngine = engine;
        this.store = store;
    }

    private ActionPlan createActionPlan(final ProcedureImpl action,
                                 final List<Goal> path, Event requestEvent) {
        // Without an ActionProvider this returns null, and planGoal then treats the goal as
        // unachievable.
        ActionProvider actionBuilder = mEngine.getManager(ActionProvider.class);
        if (actionBuilder == null) {
            return null;
        }
        // The goal chain is a copy of path taken now, so later appends to path do not reach this
        // plan's chain.
        return actionBuilder.createPlanBuilder()
                .actionName(action.getFullName())
                .goalChain(new ArrayList<Goal>(path))
                .event(requestEvent)
                .build();
    }

    /**
     * Plans the internal scenario which achieves the given goals.
     */
    private ScenarioPlan createInternalScenario(Trigger trigger, Collection<Mode> modes, List<Goal> goals) {
        try {
            // Internal plans get a fixed name, no condition handlers and the constructor without a
            // concurrency mode.
            PlanNode root = planScenario("$InternalUseScenario",
                    Collections.<Rule.ConditionHandler>emptyList(),
                    goals,
                    trigger.getOriginatedEvent());

            return new ScenarioPlan("$InternalUseScenario", root, trigger, modes);
        } catch (UnachievableGoalException e) {
            Log.warn("tried to plan path for Internal scenario which achieves: "
                    + goals
                    + " but could not create achievable plan. scenarios and/or actions does not contain sufficient info");
            // Failure gives null here, while rule planning drops the rule instead.
            return null;
        }
    }

    private PlanNode planScenario(String fullName, Collection<Rule.ConditionHandler> conditionHandlers, List<Goal> goals,
                                  Event requestEvent) throws UnachievableGoalException {
        Scenario.ScenarioBuilder builder = new Scenario.ScenarioBuilder(fullName)
                .goalChain(Collections.<Goal>emptyList())
                .setConditionHandlers(conditionHandlers);

        // One path list serves every top-level goal and planGoal appends without removing, so with
        // goals A then B, B is planned with path [A, B].
        ArrayList<Goal> path = new ArrayList<Goal>();
        // Collect all child plans so the root can be attached as their parent at the end.
        List<PlanNode> allPlanChildren = new ArrayList<>();
        for (Goal goal : goals) {
            List<PlanNode> childPlans = planGoal(goal, path, requestEvent);
            allPlanChildren.addAll(childPlans);
            // Registers every achieving alternative found for this goal on the root.
            builder.need(goal, childPlans);
        }
        Scenario root = builder.build();

        // Done after build because the parent node exists only then.
        attachParents(root, allPlanChildren);

        return root;
    }

    private Collection<ProcedureImpl> findProcedures(final Goal goal) {
        final Transformer<ProcedureImpl, Boolean> matcher = new Transformer<ProcedureImpl, Boolean>() {
            @Override
            public Boolean apply(ProcedureImpl procedure) {
                // A procedure matches when its achieves list contains the goal; a null list never
                // matches.
                List<GoalImpl> achieves = procedure.getAchieves();
                if (achieves == null) {
                    return Boolean.FALSE;
                }

                return achieves.contains(goal);
            }
        };
        try {
            return mEngine.applyToComponents(new Transformer<Component, Collection<ProcedureImpl>>() {
                @Override
                public Collection<ProcedureImpl> apply(Component comp) {
                    // Casts each component to ComponentImpl, so another Component type throws
                    // ClassCastException, which the catch below does not handle.
                    return ((ComponentImpl) comp).findActionsByMatcher(matcher);
                }
            });
        } catch (FrameworkException e) {
            // A FrameworkException yields no procedures, which planGoal reports as unachievable.
            return Collections.emptyList();
        }
    }

    /**
     * Finds the actions which achieve the goal, and plans the goals they depend on.
     * @param goal Goal that needs to be achieved.
     * @param path Path of goals currently being solved. This function updates the path.
     * @param requestEvent Trigger event. Required to get action plan.
     * @return One action node for each procedure that achieves the goal.
     * @throws UnachievableGoalException if goal cannot be achieved by any procedure.
     */
    private List<PlanNode> planGoal(Goal goal, List<Goal> path, Event requestEvent)
            throws UnachievableGoalException {
        Collection<ProcedureImpl> achievingProcedures = findProcedures(goal);
        if (achievingProcedures.isEmpty()) {
            throw new UnachievableGoalException();
        }

        List<PlanNode> scenarios = new ArrayList<PlanNode>();
        // Appends to the caller's list: planning G with path [] leaves [G], and a sub-goal S of
        // its procedure is planned with a copy, [G, S].
        path.add(goal);
        for (ProcedureImpl procedure : achievingProcedures) {
            ActionPlan plan = createActionPlan(procedure, path, requestEvent);
            // One procedure without an action plan fails the whole goal, even when another
            // procedure could achieve it.
            if (plan == null) {
                throw new UnachievableGoalException();
            }
            ActionNode.ActionNodeBuilder builder = new ActionNode.ActionNodeBuilder(plan, procedure.getFullName())
                    .goalChain(new ArrayList<Goal>(path))
                    .setStorage(store)
                    .setTimeout(PlanNodes.expirationMillis(procedure))
                    .goal(goal);

            // Collect all child plans so the action node can be attached as their parent at the end.
            List<PlanNode> allPlanChildren = new ArrayList<>();
            Collection<? extends Goal> goals = procedure.getNeeds();
            for (Goal subGoal: goals) {
                // Each sub-goal gets its own copy of the path, so sibling sub-goals do not see
                // each other's entries. A sub-goal already on the path twice means the procedures
                // depend on each other in a cycle, so the goal is reported as unachievable.
                if (Collections.frequency(path, subGoal) > 1) {
                    throw new UnachievableGoalException();
                }
                // Example: P achieves G and needs G; the first check sees G once and recurses with
                // [G, G], where the second check sees it twice and throws.
                List<PlanNode> childPlans = planGoal(subGoal, new ArrayList<Goal>(path), requestEvent);
                allPlanChildren.addAll(childPlans);
                builder.need(subGoal, childPlans);
            }

            ActionNode actionNode = builder.build();
            // Done after build, once the action node exists to be each child's parent.
            attachParents(actionNode, allPlanChildren);
            scenarios.add(actionNode);
        }
        return scenarios;
    }

    /**
     * Plans rules which is registered in the engine.
     * @param trigger event to be planned.
     * @return plans for the event.
     */
    private List<ScenarioPlan> planRules(Trigger trigger) {
        Collection<RuleImpl> rules = findRules(trigger);
        // No matching rules, or a FrameworkException while finding them, gives an empty list,
        // never null.
        if (rules.isEmpty()) {
            return Collections.emptyList();
        }

        List<ScenarioPlan> plans = new ArrayList<ScenarioPlan>();
        // Each rule is planned on its own; an unachievable one is logged and the rest still
        // produce plans.
        for (RuleImpl rule : rules) {
            List<Goal> goals = rule.getGoals();

            try {
                PlanNode scenario = planScenario(rule.getFullName(), rule.getConditionHandlers(),
                        goals, trigger.getOriginatedEvent());

                Collection<Mode> modes =  Casts.cast(rule.getComponent().getAvailableModes());

                // The plan is tagged with the owning component's full name and carries the rule's
                // concurrency mode and the component's available modes.
                String tag = rule.getComponent().getFullName();
                Rule.Concurrency mode = rule.getConcurrency();
                plans.add(new ScenarioPlan(tag, scenario, trigger, modes, mode));

                Log.debug("Received event: " + rule.getTriggerType().getFullName()
                                + " -> planned path which achieves: " + goals
                );
            } catch (UnachievableGoalException e) {
                Log.warn("Received event: " + rule.getTriggerType().getFullName()
                        + " -> tried to plan path which achieves: " + goals
                        + " but could not create achievable plan. scenarios and/or actions does not contain sufficient info");
            }
        }

        return plans;
    }

    /**
     * Each child receives a one-element list holding the parent.
     */
    private void attachParents(PlanNode parent, List<PlanNode> children) {
        List<PlanNode> parentChild = new ArrayList<>();
        parentChild.add(parent);
        for (PlanNode child : children) {
           child.addParents(parentChild);
        }
    }

    private int priorityOf(ProcedureImpl procedure) {
        return 0;
    }

    private Collection<RuleImpl> findRules(final Trigger trigger) {
        // Asks the components through applyToComponents for rules matching the trigger; a
        // FrameworkException yields no rules.
        try {
            return mEngine.applyToComponents(new Transformer<Component, Collection<RuleImpl>>() {
                @Override
                public Collection<RuleImpl> apply(Component comp) {
                    return ((ComponentImpl) comp).findRulesByTrigger(trigger);
                }
            });
        } catch (FrameworkException e) {
            return Collections.emptyList();
        }
    }

    @Override
    public ScenarioPlan plan(Trigger event, Collection<Mode> modes, List<Goal> goals) {
        // Event and goals must be non-null; modes is passed on unchecked; returns null when the
        // goals cannot be achieved.
        Preconditions.checkNotNull(event);
        Preconditions.checkNotNull(goals);
        return createInternalScenario(event, modes, goals);
    }

    @Override
    public List<ScenarioPlan> plan(final Trigger event) {
        // Returns one plan per rule that could be planned, possibly none.
        Preconditions.checkNotNull(event);
        return planRules(event);
    }
}
