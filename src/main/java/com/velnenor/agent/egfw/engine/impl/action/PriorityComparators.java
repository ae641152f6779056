/*
 * Supplies a shared comparator that orders runners by priority, highest first; runners of equal
 * priority compare as 0.
 */
package com.velnenor.agent.egfw.engine.impl.action;

import java.util.Comparator;

final class PriorityComparators {

    private static final Comparator<ActionRunner> descendingComparator =
            new Comparator<ActionRunner>() {

                // Comparing with > and == instead of subtracting priorities means extreme priority
                // values cannot overflow the result. For example, priorities 100 and 1 give -1, so
                // the runner with 100 sorts first.
                private int compareDescending(ActionRunner lhs, ActionRunner rhs) {
                    if (lhs.getPriority() > rhs.getPriority()) {
                        return -1;
                    } else if (lhs.getPriority() == rhs.getPriority()) {
                        return 0;
                    } else {
                        return 1;
                    }
                }

                @Override
                public int compare(ActionRunner lhs, ActionRunner rhs) {
                    return compareDescending(lhs, rhs);
                }
            };

    private static final Comparator<ActionRunner> ascendingComparator =
            new Comparator<ActionRunner>() {

                // Mirrors the descending comparison with signs swapped: priorities 100 and 1 give
                // 1, placing the runner with 1 first.
                private int compareAscending(ActionRunner lhs, ActionRunner rhs) {
                    if (lhs.getPriority() > rhs.getPriority()) {
                        return 1;
                    } else if (lhs.getPriority() == rhs.getPriority()) {
                        return 0;
                    } else {
                        return -1;
                    }
                }

                @Override
                public int compare(ActionRunner lhs, ActionRunner rhs) {
                    return compareAscending(lhs, rhs);
                }
            };

    /**
     * The same comparator instance is returned on every call.
     */
    static Comparator<ActionRunner> descendingPriorityComparator() {
        return descendingComparator;
    }
}
