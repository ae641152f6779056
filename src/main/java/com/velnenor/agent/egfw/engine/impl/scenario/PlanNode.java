package com.velnenor.agent.egfw.engine.impl.scenario;

import com.velnenor.agent.egfw.util.Casts;
import com.velnenor.agent.egfw.util.Preconditions;
import com.velnenor.agent.egfw.util.Pairs.Pair2;
import com.velnenor.agent.egfw.engine.Goal;
import com.velnenor.agent.egfw.engine.GoalData;
import com.velnenor.agent.egfw.engine.h.LooperHandler;
import com.velnenor.agent.egfw.engine.impl.Execution;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;

/**
 * Abstract node class that represents a node (action or scenario) in a plan.
 */
public abstract class PlanNode {
    private static final String TAG = PlanNode.class.getSimpleName();

    private final String mName;

    private final List<Goal> mGoalChain;

    private final List<Pair2<Goal, PlanQueue>> mNeeds;

    private final Set<Goal> goals;

    /**
     * Results arrive from childFinished, which may run on a different thread from the readers, so
     * the list is synchronized; iteration over it is not guarded by a lock.
     */
    private List<ScenarioResult> results = Collections.synchronizedList(new ArrayList<ScenarioResult>());

    /**
     * Parents are added after construction through addParents, so unlike the other collections
     * this list stays mutable and synchronized.
     */
    private List<PlanNode> parents = Collections.synchronizedList(new ArrayList<PlanNode>());

    private final int mPriority;

    /**
     * Set by notifyParents and invalidate, and cleared only by restore; it is a plain field with
     * no synchronization.
     */
    private boolean finished;

    protected PlanNode(NodeBuilder<?> builder) {
        mName = builder.mName;
        mPriority = builder.mPriority;
        // The builder's collections are wrapped, not copied, so later calls on the same builder
        // would still show through in this node.
        mGoalChain = Casts.cast(Collections.unmodifiableList(builder.mGoalChain));
        mNeeds = Casts.cast(Collections.unmodifiableList(builder.mNeeds));
        goals = Casts.cast(Collections.unmodifiableSet(builder.goals));
    }

    private List<Goal> getNeedGoals() {
        List<Goal> list = new ArrayList<Goal>();
        // Keeps the order in which needs were first declared; each goal appears once.
        for (Pair2<Goal, PlanQueue> pair : mNeeds) {
            list.add(pair.getKey());
        }
        return list;
    }

    private void clearResults() {
        results.clear();
    }

    private void restoreNeeds() {
        for (Pair2<Goal, PlanQueue> need : mNeeds) {
            need.getValue().restore();
        }
    }

    /**
     * Parents are told before the node is marked finished, so a parent that checks isFinished on
     * this child during the callback still sees false.
     */
    private void notifyParents(boolean success, ScenarioResult result) {
        for (PlanNode parent : parents) {
            parent.childFinished(this, success, result);
        }
        finished = true;
    }

    private PlanQueue findNeed(Goal goal) {
        for (Pair2<Goal, PlanQueue> need : mNeeds) {
            if (need.getKey().equals(goal)) {
                return need.getValue();
            }
        }
        return null;
    }

    /** The interface to handle the scenario result notifications. */
    public interface ChildFinishedListener {
        /** Called when a scenario plan finishes either successfully or with error. */
        void onChildFinished(PlanNode node, boolean success, ScenarioResult result);
    }

    /**
     * Abstract node builder.
     *
     * @param <T> The type for the concrete node builder, implemented by the child class.
     */
    protected abstract static class NodeBuilder<T extends NodeBuilder<T>> {
        private String mName;
        /**
         * Stays empty unless goalChain is called; it is never null because goalChain rejects null.
         */
        private List<Goal> mGoalChain = Collections.emptyList();
        private Set<Goal> goals = new HashSet<Goal>();
        private List<Pair2<Goal, PlanQueue>> mNeeds = new ArrayList<Pair2<Goal, PlanQueue>>();
        /**
         * Stays 0 unless priority is called, even though priority only accepts strictly positive
         * values.
         */
        private int mPriority;

        protected NodeBuilder(String name) {
            mName = Preconditions.checkNotEmptyWithMessage(name, "Node name should not be null or empty");
        }

        /**
         * The returned pair is not added to mNeeds here; need does that, so asking for a goal that
         * is already present gives back the existing pair.
         */
        private Pair2<Goal, PlanQueue> findOrCreateNeed(Goal goal) {
            for (Pair2<Goal, PlanQueue> need : mNeeds) {
                if (need.getKey().equals(goal)) {
                    return need;
                }
            }
            PlanQueue queue = new PlanQueue();
            return new Pair2<Goal, PlanQueue>(goal, queue);
        }

        /**
         * Declares a single need to this node.
         *
         * @param goal The goal which must be fulfilled by the needed node.
         * @param achievers A list of achiever nodes that has to be run in the given order to create the {@code goal}, not {@code null}.
         * @return The current node builder.
         */
        public T need(Goal goal, List<PlanNode> achievers) {
            Preconditions.checkNotNull(goal, "Goal should not be null");
            Preconditions.checkNotNull(achievers, "Achievers should not be null");
            Pair2<Goal, PlanQueue> needs = findOrCreateNeed(goal);
            PlanQueue queue = needs.getValue();
            for (PlanNode achiever : achievers) {
                queue.add(achiever);
            }
            // The pair is appended only once, so declaring the same goal twice keeps that goal's
            // single queue in mNeeds once, holding the achievers from both calls.
            if (!mNeeds.contains(needs)) {
                mNeeds.add(needs);
            }
            return Casts.cast(this);
        }

        /**
         * Sets the goal chain which this node must follow to achieve the goal.
         *
         * @param goalChain The goal chain which this node follows to achieve goal, not {@code null}.
         * @return The current node builder.
         */
        public T goalChain(List<Goal> goalChain) {
            mGoalChain = Preconditions.checkNotNull(goalChain, "GoalChain should not be null!");
            return Casts.cast(this);
        }

        /**
         * Declares a goal that should be created by this node. This does not include the intermediate goals declared by
         * the goal chain.
         *
         * @param goal The goal that must be set by this node.
         * @return The current node builder.
         */
        public T goal(Goal goal) {
            Preconditions.checkNotNull(goal, "Goal should not be null");
            goals.add(goal);
            return Casts.cast(this);
        }

        /**
         * Sets the priority for this node.
         *
         * @param priority Strictly positive integer indicating the node's priority.
         * @return The current node builder.
         */
        public T priority(int priority) {
            // A value of 0 or below is rejected here, so 0 can only come from never calling this
            // method.
            Preconditions.checkArgumentWithMessage(priority > 0, "Priority must be positive!");
            mPriority = priority;
            return Casts.cast(this);
        }
    }

    /**
     * Gets the immutable set of goals that this node has to create.
     * @return Not {@code null}.
     */
    public Set<Goal> getGoals() {
        return Collections.unmodifiableSet(goals);
    }

    /**
     * Gets the immutable list of parent nodes of this node.
     * @return Not {@code null}.
     */
    public List<PlanNode> getParents() {
        return Collections.unmodifiableList(parents);
    }

    /**
     * Results with timestamp -1 are skipped, so the list can be shorter than the number of
     * recorded results.
     */
    public List<Long> getRunTimestamps() {
        List<Long> timestamps = new ArrayList<Long>(results.size());
        for (ScenarioResult result : results) {
            if (result.getTimestamp() != -1L) {
                timestamps.add(result.getTimestamp());
            }
        }
        return timestamps;
    }

    /**
     * Adds the given parent nodes to the existing ones.
     *
     * @param parent Target parent nodes to be added into, not {@code null}.
     */
    void addParents(List<PlanNode> parent) {
        if (parent == null) {
            throw new IllegalArgumentException("Parents should not be null!");
        }
        this.parents.addAll(parent);
    }

    /**
     * Nodes operation to be executed on the start of the running.
     *
     * @param callback Callback to be notified when this particular node is finished, this
     *  parameter is assumed to be allowed to get {@code null} value.
     *
     *  @param handler The event handler to be used for the scheduling.
     *
     *  @param executor The executor to be used when scheduling the start.
     */
    abstract void start(ChildFinishedListener callback, LooperHandler handler, ExecutorService executor);

    /**
     * Node operation to be executed when the node is cancelled.
     */
    abstract void onCancel();

    /**
     * Operation to be executed when this node needs to be invalidated.
     */
    abstract void onInvalidate();

    /**
     * Operation to be executed when this node needs to be restored.
     */
    abstract void onRestore();

    /**
     * Operation to be executed on every nodes when the node's execution is finishes running, either successfully or with
     * failure.
     *
     * @param callback Callback to be notified when this particular node is finished, this
     *  parameter is assumed to be allowed to get {@code null} value.
     */
    void finish(final ChildFinishedListener callback, final boolean success,
            final ScenarioResult result,
            LooperHandler handler) {
        // Notification is posted to the handler instead of run inline, so parents and the callback
        // are reached on the handler's thread, after the current call has returned.
        handler.post(new Runnable() {

            @Override
            public void run() {
                notifyParents(success, result);
                if (callback != null) {
                    callback.onChildFinished(PlanNode.this, success, result);
                }
            }
        });
    }

    /**
     * Called on a parent node when one of its child nodes has finished. The child is removed from the
     * need queues and, on success, its result is recorded.
     *
     * @param child The child node which finished, not {@code null}.
     * @param success {@code true} if the child node has finished with success.
     * @param result The result of executing the node. Please note that the value
     * can get {@code null} when the parameter {@code success} value is
     * {@code false}.
     */
    void childFinished(PlanNode child, boolean success, ScenarioResult result) {
        // Identity check: equals is final and falls back to object identity.
        if (equals(child)) {
            throw new IllegalStateException("onChildFinished should not be called by instance itself");
        }
        // Every need queue that holds the child loses it, so one child can leave several queues at
        // once; a failed child is removed as well, but only a successful one adds a result.
        for (Pair2<Goal, PlanQueue> need : mNeeds) {
            if (need.getValue().contains(child)) {
                need.getValue().remove(child);
            }
        }
        if (success) {
            // On failure result may be null, so this branch is what keeps null out of results.
            results.add(result);
        }
    }

    /**
     * Determines the failure reason for an execution result.
     *
     * @param executionResult The result of the execution, not {@code null}.
     * @param goalData The goal data produced by the execution, not {@code null}.
     * @return The failure reason, not {@code null}.
     */
    ScenarioResult.FailureReason toFailureReason(final Execution.Result executionResult,
                                       Map<Goal, GoalData> goalData) {

        // The order sets the precedence: cancel beats errors, and errors beat missing goals, so
        // one execution maps to exactly one reason.
        if (executionResult.isCanceled()) {
            return ScenarioResult.FailureReason.CANCEL;
        } else if (!executionResult.getErrors().isEmpty()) {
            boolean interrupted = false;
            for (Throwable throwable : executionResult.getErrors()) {
                // An error counts as an interruption only when its message holds this exact text;
                // errors with no message always count as ERROR.
                if (throwable.getMessage() != null && throwable.getMessage().contains(
                        "Execution interrupted.")) {
                    interrupted = true;
                    break;
                }
            }
            return interrupted ? ScenarioResult.FailureReason.INTERRUPTED : ScenarioResult.FailureReason.ERROR;
        } else if (!goalData.keySet().equals(getGoals())) {
            return ScenarioResult.FailureReason.PROPERTIES_MISSING;
        } else {
            return ScenarioResult.FailureReason.UNKNOWN;
        }
    }

    /**
     * Gets the name of the node.
     * @return Not {@code null}.
     */
    public String getName() {
        return mName;
    }

    /**
     * Gets the list of immutable needs of the node.
     * @return Not {@code null}.
     */
    public List<Goal> getNeeds() {
        // A fresh copy each time, so changing the returned list never touches the node.
        return new ArrayList<Goal>(getNeedGoals());
    }

    /**
     * Gets the list of nodes that are mapped with the need.
     *
     * @return Not {@code null} {@code List<PlanNode>} of the target need's
     *         nodes.
     */
    List<PlanNode> getAchieversFor(Goal goal) {
        List<PlanNode> achievers = new ArrayList<PlanNode>();
        PlanQueue achieversQueue = findNeed(goal);
        if (achieversQueue != null) {
            achievers.addAll(achieversQueue.snapshot());
        }
        return Collections.unmodifiableList(achievers);
    }

    /**
     * Gets the list of nodes that are mapped with all the needs.
     *
     * @return Not {@code null} {@code List<PlanNode>} of the needs' nodes.
     */
    List<PlanNode> getAchievers() {
        List<PlanNode> achievers = new ArrayList<PlanNode>();
        for (Goal goal : getNeedGoals()) {
            PlanQueue achieversQueue = findNeed(goal);
            if (achieversQueue != null) {
                achievers.addAll(achieversQueue.snapshot());
            }
        }
        return Collections.unmodifiableList(achievers);
    }

    /**
     * Gets readily achievable node per unsatisfied need.
     *
     * @return {@code List<PlanNode>} of node that can be ready executed, not {@code
     * null}; empty if some unsatisfied need has no pending achiever.
     */
    List<PlanNode> getReadyAchievers() {
        List<PlanNode> nodes = new ArrayList<PlanNode>();
        for (Goal goal : getNeedGoals()) {
            if (!isAchieved(goal)) {
                PlanQueue achieversQueue = findNeed(goal);
                // A need with no queue or nothing left pending means this node cannot progress at
                // all, so the whole result is emptied rather than partly filled.
                if (achieversQueue != null && achieversQueue.hasPending()) {
                    nodes.add(achieversQueue.peekNext());
                } else {
                    return Collections.emptyList();
                }
            }
        }
        return Collections.unmodifiableList(nodes);
    }

    /**
     * Calls the node's visiting method based on its type.
     *
     * @param plan The plan that node belongs to.
     *
     * @param visitor The visitor to be called on.
     */
    abstract void accept(ScenarioPlan plan, NodeVisitor visitor);

    /**
     * Gets the priority for a node
     *
     * @return the node's priority
     */
    public int getPriority() {
        return mPriority;
    }

    /**
     * Cancels the node and invalidates it.
     */
    final void cancel() {
        // Cancellation always ends in invalidation, so a cancelled node is also marked finished.
        onCancel();
        invalidate();
    }

    /**
     * Invalidates this node and marks it as finished.
     */
    final void invalidate() {
        onInvalidate();
        finished = true;
    }

    /**
     * Finds a result that correspond to within this node's scope.
     *
     * @return The corresponding result, {@code null} if it is not found.
     */
    ScenarioResult findResult(Goal goal) {
        for (ScenarioResult result : results) {
            // The first matching result wins when several results cover the same goal.
            if (result.achievedGoals().contains(goal)) {
                return result;
            }
        }
        return null;
    }

    /**
     * Restores everything into fresh start state, as if no event nodes and
     * requests have been running or anything.
     */
    final void restore() {
        // Undoes the work of childFinished: results are dropped and the achiever queues are
        // refilled, so the node can be run again.
        onRestore();
        clearResults();
        restoreNeeds();
        finished = false;
    }

    /**
     * Returns whether the node is already finished.
     * @return {@code True} if it is finished already, {@code false} otherwise.
     */
    public boolean isFinished() {
        return finished;
    }

    boolean isAchieved(Goal goal) {
        return findResult(goal) != null;
    }

    boolean isSatisfied() {
        // A node with no needs is satisfied from the start.
        if (mNeeds.isEmpty()) {
            return true;
        } else {
            for (Goal goal : getNeedGoals()) {
                if (!isAchieved(goal)) {
                    return false;
                }
            }
            return true;
        }
    }

    @Override
    public final boolean equals(Object obj) {
        // Kept final at identity so a node can serve as a hash key and list entry without
        // subclasses changing how it matches.
        return super.equals(obj);
    }

    @Override
    public final int hashCode() {
        return super.hashCode();
    }
}
