/*
 * Walks the plan tree depth-first through visitor dispatch: each node is cancelled before accept
 * sends each of its achievers back to the matching visit overload.
 */
package com.velnenor.agent.egfw.engine.impl.scenario;

/**
 * Cancels the visited node and all of its children nodes.
 */
class CancelVisitor implements NodeVisitor {

    @Override
    public void visit(ScenarioPlan scenarioPlan, ActionNode action) {
        action.cancel();
        for (PlanNode child : action.getAchievers()) {
            child.accept(scenarioPlan, this);
        }
    }

    @Override
    public void visit(ScenarioPlan scenarioPlan, Scenario scenario) {
        scenario.cancel();
        for (PlanNode child : scenario.getAchievers()) {
            child.accept(scenarioPlan, this);
        }
    }
}
