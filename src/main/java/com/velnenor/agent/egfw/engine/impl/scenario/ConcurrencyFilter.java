/*
 * Decides whether a new scenario plan may start, given the plans the PlanExecutor reports as
 * running. ANY_NUMBER always passes, while FIRST_WIN is refused when a running plan with the same
 * name is itself FIRST_WIN.
 */
package com.velnenor.agent.egfw.engine.impl.scenario;

import com.velnenor.agent.egfw.engine.Rule;
import com.velnenor.agent.egfw.util.Preconditions;

import java.util.List;

/**
 * Matches a scenario plan if it is allowed to execute according to the concurrency property.
 */
class ConcurrencyFilter implements PlanFilter {
    private PlanExecutor planExecutor;

    ConcurrencyFilter(PlanExecutor planExecutor) {
        Preconditions.checkNotNull(planExecutor);
        this.planExecutor = planExecutor;
    }

    /**
     * Plans match by name, not by their per-instance UUID, so separate triggerings of one scenario
     * count as the same.
     */
    private boolean isSameScenario(ScenarioPlan running, ScenarioPlan toPlan) {
        if (running == null || toPlan == null) {
            return false;
        }
        return running.getName().equals(toPlan.getName());
    }

    private boolean isFirstWin(ScenarioPlan scenarioPlan) {
        return scenarioPlan.getConcurrency().equals(Rule.Concurrency.FIRST_WIN);
    }

    private boolean allowsConcurrent(ScenarioPlan scenarioPlan) {
        switch (scenarioPlan.getConcurrency()) {
            case ANY_NUMBER:
                return true;
            case FIRST_WIN:
                return false;
            // Concurrency values other than the two handled ones throw instead of passing.
            default:
                throw new IllegalArgumentException("Unsupported concurrency: "
                        + scenarioPlan.getConcurrency().name());
        }
    }

    public boolean isAllowed(ScenarioPlan scenarioPlan) {
        if (allowsConcurrent(scenarioPlan)) {
            // no need to check when allowed to execute with ANY_NUMBER exclusive attribute
            return true;
        }

        List<ScenarioPlan> running = planExecutor.getRunningPlans();
        // A null running list is treated like an empty one, so nothing blocks the plan.
        if (running == null) {
            return true;
        }

        for (ScenarioPlan plan : running) {
            if (isSameScenario(plan, scenarioPlan) && isFirstWin(plan)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean accept(Object target) {
        // Because of the raw cast, any target that is not a ScenarioPlan throws
        // ClassCastException.
        ScenarioPlan target2 = (ScenarioPlan) target;
        return isAllowed(target2);
    }
}
