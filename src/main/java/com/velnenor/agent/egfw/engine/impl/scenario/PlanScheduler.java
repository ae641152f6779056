package com.velnenor.agent.egfw.engine.impl.scenario;

/**
 * A scenario executor.
 *
 */
interface PlanScheduler {

    /**
     * Executes the given scenario plan.
     * @param plan ScenarioPlan, not {@code null}.
     * @param callback Callback interface to notify the caller when the execution is finished or not needed any longer.
     */
    void schedule(ScenarioPlan plan, ScenarioPlan.Listener callback);

    /**
     * Cancels the given scenario plan.
     * @param plan ScenarioPlan, not {@code null}.
     */
    void cancel(ScenarioPlan plan);
}
