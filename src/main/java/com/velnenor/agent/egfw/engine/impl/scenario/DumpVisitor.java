package com.velnenor.agent.egfw.engine.impl.scenario;

import java.io.PrintWriter;

/**
 * Writes a plan node and, indented below it, the nodes that achieve its goals, with their state.
 */
class DumpVisitor implements NodeVisitor {

    private final PrintWriter mOut;

    private int mDepth;

    DumpVisitor(PrintWriter out) {
        mOut = out;
    }

    private void dump(ScenarioPlan plan, String kind, PlanNode node) {
        StringBuilder indent = new StringBuilder();
        for (int i = 0; i <= mDepth; i++) {
            indent.append("  ");
        }
        mOut.format("%s%s %s (priority %d)%s%n", indent, kind, node.getName(), node.getPriority(),
                node.isFinished() ? " finished" : "");
        mDepth++;
        for (PlanNode achiever : node.getAchievers()) {
            achiever.accept(plan, this);
        }
        mDepth--;
    }

    @Override
    public void visit(ScenarioPlan plan, ActionNode action) {
        dump(plan, "Action", action);
    }

    @Override
    public void visit(ScenarioPlan plan, Scenario scenario) {
        dump(plan, "Scenario", scenario);
    }
}
