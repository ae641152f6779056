/*
 * Keeps plan nodes in two priority queues ordered by PriorityOrder: one that remove drains and one
 * that only grows, so restore can refill the first with every node ever added.
 */
package com.velnenor.agent.egfw.engine.impl.scenario;

import java.util.AbstractQueue;
import java.util.ArrayList;
import java.util.List;
import java.util.PriorityQueue;

/**
 * Contains a queue and common utilities.
 */
class PlanQueue {
    private static final PriorityOrder PRIORITY_ORDER = new PriorityOrder();

    // Plans not yet removed.
    private AbstractQueue<PlanNode> activePlans
            = new PriorityQueue<>(1, PRIORITY_ORDER);
    // Every plan ever added; used to restore the active queue.
    private AbstractQueue<PlanNode> allPlans
            = new PriorityQueue<>(1, PRIORITY_ORDER);

    PlanNode peekNext() {
        return activePlans.peek();
    }

    List<PlanNode> snapshot() {
        // Copies in PriorityQueue iteration order, which is not the priority order; only peek
        // follows priority.
        return new ArrayList<>(allPlans);
    }

    boolean hasPending() {
        return !activePlans.isEmpty();
    }

    void add(PlanNode node) {
        activePlans.add(node);
        allPlans.add(node);
    }

    void remove(PlanNode node) {
        // Removes from the active queue only; restore brings the node back.
        activePlans.remove(node);
    }

    boolean contains(PlanNode node) {
        return activePlans.contains(node);
    }

    void restore() {
        activePlans.clear();
        activePlans.addAll(allPlans);
    }
}
