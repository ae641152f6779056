package com.velnenor.agent.egfw.engine.impl.scenario;

import java.util.Comparator;

/**
 * Orders plan nodes by descending priority, so the node with the highest priority comes first.
 */
class PriorityOrder implements Comparator<PlanNode> {

    @Override
    public int compare(PlanNode first, PlanNode second) {
        return Integer.compare(second.getPriority(), first.getPriority());
    }
}
