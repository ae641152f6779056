/*
 * Traverses a plan tree and calls the visitDone hook on nodes with nothing left to descend into;
 * subclasses supply only the hooks.
 */
package com.velnenor.agent.egfw.engine.impl.scenario;

import java.util.List;

abstract class TraversalVisitor implements NodeVisitor {

    @Override
    public void visit(ScenarioPlan scenarioPlan, Scenario scenario) {
        // A scenario descends into its first unfinished achiever only, and reaches visitDone only
        // when it has no achievers or all are finished.
        List<PlanNode> children = scenario.getAchievers();
        if (!children.isEmpty()) {
            // Visit only the first unfinished child
            for (PlanNode child : children) {
                if (!child.isFinished()) {
                    child.accept(scenarioPlan, this);
                    return;
                }
            }
        }

        visitDone(scenarioPlan, scenario);
    }

    @Override
    public void visit(ScenarioPlan scenarioPlan, ActionNode action) {
        List<PlanNode> children = action.getAchievers();
        // Unlike a scenario, an action descends into every achiever, finished or not, and reaches
        // visitDone only as a leaf.
        if (!children.isEmpty()) {
            for (PlanNode child : children) {
                child.accept(scenarioPlan, this);
            }
            return;
        }

        visitDone(scenarioPlan, action);
    }

    abstract void visitDone(ScenarioPlan scenarioPlan, Scenario scenario);

    abstract void visitDone(ScenarioPlan scenarioPlan, ActionNode action);
}
