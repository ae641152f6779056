package com.velnenor.agent.egfw.engine.impl.scenario;

import com.velnenor.agent.egfw.engine.Goal;
import com.velnenor.agent.egfw.engine.GoalData;
import com.velnenor.agent.egfw.engine.Rule;
import com.velnenor.agent.egfw.engine.h.LooperHandler;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

/**
 * Root node of a planned rule: its needs are the rule's goals in their order, each achieved by the
 * action nodes planned for it. The scenario does no work of its own; when started it finishes at
 * once, successfully when every goal has been achieved. Its condition handlers tell which goal to
 * insert and from which goal to resume when an action fails ("Error") or is cancelled ("Cancel").
 */
class Scenario extends PlanNode {

    private static final String CANCEL = "Cancel";

    private static final String ERROR = "Error";

    private final List<Rule.ConditionHandler> mConditionHandlers;

    private Scenario(ScenarioBuilder builder) {
        super(builder);
        mConditionHandlers = Collections.unmodifiableList(builder.mConditionHandlers);
    }

    /**
     * Finds the first handler of the given type that applies at the goal; a handler without goals
     * applies at every goal.
     */
    private Rule.ConditionHandler findHandler(String type, Goal goal) {
        for (Rule.ConditionHandler handler : mConditionHandlers) {
            if (!type.equals(handler.getType())) {
                continue;
            }
            if (handler.getAt().isEmpty() || handler.getAt().contains(goal)) {
                return handler;
            }
        }
        return null;
    }

    /**
     * Returns the goal from which the scenario resumes after a cancel at the given goal, or null.
     */
    Goal getPrecedingGoal(Goal goal) {
        Rule.ConditionHandler handler = findHandler(CANCEL, goal);
        return handler != null ? handler.getResumeFrom() : null;
    }

    /**
     * Returns the goal inserted after a cancel at the given goal, or null.
     */
    Goal getFollowingGoal(Goal goal) {
        Rule.ConditionHandler handler = findHandler(CANCEL, goal);
        return handler != null ? handler.getInsert() : null;
    }

    /**
     * Returns the goal from which the scenario resumes after an error at the given goal, or null.
     */
    Goal getAltPrecedingGoal(Goal goal) {
        Rule.ConditionHandler handler = findHandler(ERROR, goal);
        return handler != null ? handler.getResumeFrom() : null;
    }

    /**
     * Returns the goal inserted after an error at the given goal, or null.
     */
    Goal getAltFollowingGoal(Goal goal) {
        Rule.ConditionHandler handler = findHandler(ERROR, goal);
        return handler != null ? handler.getInsert() : null;
    }

    /**
     * Finishes at once with the data of the achieved goals; the scenario fails when a goal is
     * missing.
     */
    @Override
    void start(ChildFinishedListener callback, LooperHandler handler, ExecutorService executor) {
        Map<Goal, GoalData> achieved = new HashMap<Goal, GoalData>();
        for (Goal need : getNeeds()) {
            ScenarioResult result = findResult(need);
            if (result != null && result.getGoalData(need) != null) {
                achieved.put(need, result.getGoalData(need));
            }
        }
        boolean success = isSatisfied();
        ScenarioResult.ResultBuilder builder = new ScenarioResult.ResultBuilder(achieved, success);
        if (!success) {
            builder.setFailureReason(ScenarioResult.FailureReason.PROPERTIES_MISSING);
        }
        finish(callback, success, builder.build(), handler);
    }

    @Override
    void onCancel() {
        // Nothing runs in the scenario itself; its actions are cancelled one by one.
    }

    @Override
    void onInvalidate() {
        // No state of its own besides what PlanNode keeps.
    }

    @Override
    void onRestore() {
        // No state of its own besides what PlanNode keeps.
    }

    @Override
    void accept(ScenarioPlan plan, NodeVisitor visitor) {
        visitor.visit(plan, this);
    }

    /**
     * Builds the scenario of a rule.
     */
    static final class ScenarioBuilder extends NodeBuilder<ScenarioBuilder> {

        private List<Rule.ConditionHandler> mConditionHandlers =
                new ArrayList<Rule.ConditionHandler>();

        ScenarioBuilder(String name) {
            super(name);
        }

        /**
         * Sets the rule's condition handlers, in their order.
         */
        ScenarioBuilder setConditionHandlers(Collection<? extends Rule.ConditionHandler> handlers) {
            mConditionHandlers = new ArrayList<Rule.ConditionHandler>(handlers);
            return this;
        }

        Scenario build() {
            return new Scenario(this);
        }
    }
}
