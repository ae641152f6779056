package com.velnenor.agent.egfw.engine.impl.scenario;

/**
 * Interface for traversing a structure of plan nodes to execute them. All
 * concrete plan node types must provide methods used by
 * {@link PlanNode#accept(ScenarioPlan, NodeVisitor)} in order for
 * them to be executed.
 *
 */
public interface NodeVisitor {

    /**
     * Visits an action using this operation.
     *
     * @param plan  Focused scenario plan, not {@code null}.
     * @param action Action to visit, not {@code null}.
     */
    void visit(ScenarioPlan plan, ActionNode action);

    /**
     * Visits a scenario using this operation.
     *
     * @param plan  Focused scenario plan.
     * @param scenario Scenario to visit.
     */
    void visit(ScenarioPlan plan, Scenario scenario);
}
