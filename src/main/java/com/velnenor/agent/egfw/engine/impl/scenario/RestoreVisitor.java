/*
 * Restores the visited action or scenario, then recurses into every achiever of its needs, so one
 * restoreFrom call resets results, need queues and finished flags across the whole subtree.
 */
package com.velnenor.agent.egfw.engine.impl.scenario;

/**
 * Visitor that allows recursive restoring of the action plan nodes.
 */
class RestoreVisitor implements NodeVisitor {
    @Override
    public void visit(ScenarioPlan plan, ActionNode action) {
        action.restore();
        for (PlanNode node : action.getAchievers()) {
            node.accept(plan, this);
        }
    }

    @Override
    public void visit(ScenarioPlan plan, final Scenario scenario) {
        scenario.restore();
        for (PlanNode node : scenario.getAchievers()) {
            node.accept(plan, this);
        }
    }
}
