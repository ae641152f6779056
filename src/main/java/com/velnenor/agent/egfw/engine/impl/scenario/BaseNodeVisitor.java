package com.velnenor.agent.egfw.engine.impl.scenario;

import com.velnenor.agent.egfw.engine.Goal;

import java.util.ArrayList;
import java.util.List;

/**
 * Walks a plan from a node down to the nodes that can run now. A scenario works on its goals one
 * after the other: it descends into the next achiever of its first open goal. An action needs all
 * its goals at once: it descends into the next achiever of each open goal. A node is handed to
 * onVisit when it has nothing left to wait for: all its goals are achieved, or an open goal has no
 * achiever left (the node then fails when started). Finished nodes are skipped.
 */
abstract class BaseNodeVisitor implements NodeVisitor {

    private static final PriorityOrder ORDER = new PriorityOrder();

    abstract void onVisit(ScenarioPlan plan, ActionNode action);

    abstract void onVisit(ScenarioPlan plan, Scenario scenario);

    /**
     * Returns the unfinished achiever of the goal with the highest priority, or null.
     */
    private static PlanNode nextAchiever(PlanNode node, Goal need) {
        PlanNode next = null;
        for (PlanNode achiever : node.getAchieversFor(need)) {
            if (!achiever.isFinished() && (next == null || ORDER.compare(achiever, next) < 0)) {
                next = achiever;
            }
        }
        return next;
    }

    @Override
    public void visit(ScenarioPlan plan, ActionNode action) {
        if (action.isFinished()) {
            return;
        }
        List<PlanNode> achievers = new ArrayList<PlanNode>();
        for (Goal need : action.getNeeds()) {
            if (action.isAchieved(need)) {
                continue;
            }
            PlanNode achiever = nextAchiever(action, need);
            if (achiever == null) {
                onVisit(plan, action);
                return;
            }
            achievers.add(achiever);
        }
        if (achievers.isEmpty()) {
            onVisit(plan, action);
            return;
        }
        for (PlanNode achiever : achievers) {
            achiever.accept(plan, this);
        }
    }

    @Override
    public void visit(ScenarioPlan plan, Scenario scenario) {
        if (scenario.isFinished()) {
            return;
        }
        for (Goal need : scenario.getNeeds()) {
            if (scenario.isAchieved(need)) {
                continue;
            }
            PlanNode achiever = nextAchiever(scenario, need);
            if (achiever != null) {
                achiever.accept(plan, this);
                return;
            }
        }
        onVisit(plan, scenario);
    }
}
