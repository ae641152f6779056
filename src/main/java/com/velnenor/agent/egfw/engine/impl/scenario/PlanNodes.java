package com.velnenor.agent.egfw.engine.impl.scenario;

import com.velnenor.agent.egfw.engine.Action;
import com.velnenor.agent.egfw.engine.Goal;
import com.velnenor.agent.egfw.engine.Procedure;
import com.velnenor.agent.egfw.util.Casts;
import com.velnenor.agent.egfw.util.Preconditions;

import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Common utility class for PlanNode related operations.
 */
final class PlanNodes {

    /**
     * Visitors hold no state, so one shared instance of each is used for every plan.
     */
    private static final NodeVisitor CANCEL = new CancelVisitor();

    private static final NodeVisitor INVALIDATE = new InvalidatingVisitor();

    private static final NodeVisitor RESTORE = new RestoreVisitor();

    static void cancelFrom(ScenarioPlan plan, final PlanNode node) {
        node.accept(plan, CANCEL);
    }

    /**
     * Gets expiration if applicable.
     *
     * @param procedure Procedure to be checked from, not {@code null}.
     * @return -1 if not specified, otherwise the expiration value in
     * milliseconds.
     */
    static long expirationMillis(Procedure procedure) {
        if (!(procedure instanceof Action)) {
            return -1L;
        } else {
            Action action = (Action) procedure;
            Object expiration = action.getExpiration();
            if (expiration == null) {
                return -1L;
            } else {
                return toMillis(Casts.cast(expiration));
            }
        }
    }

    /**
     * Invalidates all nodes, i.e. their transitive closure.
     */
    static void invalidateAll(ScenarioPlan plan, List<PlanNode> nodes) {
        for (PlanNode node : nodes) {
            invalidateFrom(plan, node);
        }
    }

    /**
     * Invalidates a node, i.e. sets it into the pending state.
     */
    static void invalidateFrom(ScenarioPlan plan, final PlanNode node) {
        node.accept(plan, INVALIDATE);
    }

    private static long toMillis(Map<String, Object> data) {
        // Both entries must be present; for example Value "5" with Unit "seconds" is upper-cased
        // to SECONDS and gives 5000.
        Object value = data.get("Value");
        Object unit = data.get("Unit");
        if (value == null) {
            return -1L;
        } else if (unit == null) {
            return -1L;
        } else {
            try {
                Long amount = Long.parseLong(value.toString());
                TimeUnit timeUnit = TimeUnit.valueOf(unit.toString().toUpperCase(Locale.US));
                return timeUnit.toMillis(amount);
            } catch (IllegalArgumentException exc) {
                return -1L;
            }
        }
    }

    /**
     * Gets the set of descendants of a node, i.e. the nodes that would be
     * interrupted or invalidated by canceling or invalidating the given node.
     */
    static Set<PlanNode> descendantsOf(PlanNode node) {
        // Recursion has no cycle guard, so the achiever graph must not loop back on itself; shared
        // descendants are removed as duplicates by the set.
        Set<PlanNode> descendants = new HashSet<PlanNode>();
        for (PlanNode achiever : node.getAchievers()) {
            descendants.addAll(descendantsOf(achiever));
            descendants.add(achiever);
        }
        return descendants;
    }

    /**
     * Gets a common goal of two consecutive nodes in a plan.
     *
     * @param n1 First node, not {@code null}.
     * @param n2 Second node, not {@code null}.
     * @return Common goal or {@code null} if the nodes are not consecutive.
     */
    static Goal commonGoal(PlanNode n1, PlanNode n2) {
        if (!areRelated(n1, n2)) {
            return null;
        } else {
            // Only direct links count; two nodes further apart return null at the areRelated check
            // above.
            PlanNode parent = parentOf(n1, n2);
            PlanNode child = childOf(n1, n2);
            if ((parent == null) || (child == null)) {
                return null;
            } else {
                Set<Goal> goals = child.getGoals();
                for (Goal need : parent.getNeeds()) {
                    if (goals.contains(need)) {
                        return need;
                    }
                }
                // Direct achievers are expected to provide one of their parent's needs, so failing
                // to find one points to a badly built plan.
                throw new InternalError("Given nodes should have parent and"
                        + " child relation but could not find" + " corresponding Goal");
            }
        }
    }

    /**
     * Determines whether there is plan nodes relation between two nodes.
     *
     * @param n1 First node, not {@code null}.
     * @param n2 Second node, not {@code null}.
     * @return {@code True} if there is relationship, otherwise {@code false}.
     */
    static boolean areRelated(PlanNode n1, PlanNode n2) {
        if (n1 == null) {
            return false;
        } else if (n2 == null) {
            return false;
        } else {
            NodeRelation relation = new NodeRelation(n1);
            return relation.isDirectAchiever(n2) || relation.isDirectChildOf(n2);
        }
    }

    private static PlanNode childOf(PlanNode n1, PlanNode n2) {
        Preconditions.checkNotNull(n1, "First node is null!");
        Preconditions.checkNotNull(n2, "Second node is null!");
        if (!areRelated(n1, n2)) {
            return null;
        } else {
            PlanNode parent = parentOf(n1, n2);
            return (parent == n1) ? n2 : n1;
        }
    }

    private static PlanNode parentOf(PlanNode n1, PlanNode n2) {
        Preconditions.checkNotNull(n1, "First node is null!");
        Preconditions.checkNotNull(n2, "Second node is null!");
        if (!areRelated(n1, n2)) {
            return null;
        } else {
            // If n1 is a direct achiever of n2, n2 is the parent; otherwise n1 is the parent.
            return new NodeRelation(n1).isDirectChildOf(n2) ? n2 : n1;
        }
    }

    static void restoreFrom(ScenarioPlan plan, PlanNode node) {
        node.accept(plan, RESTORE);
    }

    /**
     * Determines a parent and child relationship existence.
     */
    static class NodeRelation {
        private PlanNode root;

        /**
         * Creates a relation using the given root node.
         *
         * @param root The root node.
         */
        NodeRelation(PlanNode root) {
            Preconditions.checkNotNull(root, "Root is null");
            this.root = root;
        }

        /**
         * Determines whether target node is direct achiever of the root.
         *
         * @param target The target node to be checked.
         * @return {@code True} if target is the direct achiever,
         *      otherwise {@code false}.
         */
        boolean isDirectAchiever(PlanNode target) {
            Preconditions.checkNotNull(target, "Target is null!");
            for (PlanNode achiever : root.getAchievers()) {
                if (achiever.equals(target)) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Determines whether root is direct child of target.
         *
         * @param target The target node to be checked.
         *
         * @return {@code True} if root is directly child of target,
         *     otherwise {@code false}.
         */
        boolean isDirectChildOf(PlanNode target) {
            Preconditions.checkNotNull(target, "Target is null!");
            for (PlanNode achiever : target.getAchievers()) {
                if (achiever.equals(root)) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Determines whether there is connection from root to target node.
         *
         * @param target The target node to be checked.
         *
         * @return {@code True} if there is connection, otherwise
         *      {@code false}.
         */
        boolean reaches(PlanNode target) {
            Preconditions.checkNotNull(target, "Target is null!");
            return searchFrom(root, target);
        }

        /**
         * DFS based recursive call to find whether the target is reachable.
         *
         * @param node The node to be checked
         *
         * @param target The target node to be searched.
         *
         * @return {@code True} if there is a connection, otherwise
         *  {@code false}.
         */
        private boolean searchFrom(PlanNode node, PlanNode target) {
            if (node.equals(target)) {
                return true;
            } else {
                // Depth-first with no visited set, so a cyclic plan would recurse without end.
                for (PlanNode achiever : node.getAchievers()) {
                    if (searchFrom(achiever, target)) {
                        return true;
                    }
                }
                return false;
            }
        }
    }
}
