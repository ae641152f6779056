/*
 * Invalidates a plan graph from the visited node down: each action node or scenario is
 * invalidated, then every achiever it lists is visited the same way, recursively.
 */
package com.velnenor.agent.egfw.engine.impl.scenario;

class InvalidatingVisitor implements NodeVisitor {
    @Override
    public void visit(ScenarioPlan plan, ActionNode action) {
        action.invalidate();
        for (PlanNode next : action.getAchievers()) {
            next.accept(plan, this);
        }
    }

    @Override
    public void visit(ScenarioPlan plan, Scenario scenario) {
        scenario.invalidate();
        for (PlanNode next : scenario.getAchievers()) {
            next.accept(plan, this);
        }
    }
}
