/*
 * Drives scenario plans on the planning thread: schedule visits the plan root, the visitor starts
 * each node that is not already running, and every node's finish comes back through onChildResult.
 * Success, or any outcome in a canceled plan, leads to advance, which revisits the root and then
 * may start a deferred action. Failures are routed by reason to expand, expandFailed or abortNode;
 * these cancel the root's subtree and then either run a subplan for a replacement goal or
 * invalidate the root's achievers. runningNodes is shared by all these steps and is only touched
 * after checkPlanningThread passes.
 */
package com.velnenor.agent.egfw.engine.impl.scenario;

import com.velnenor.agent.egfw.engine.Goal;
import com.velnenor.agent.egfw.engine.GoalData;
import com.velnenor.agent.egfw.engine.h.LooperHandler;
import com.velnenor.agent.egfw.engine.h.EgfwLooper;
import com.velnenor.agent.egfw.logger.analysis.AnalysisLogger;
import com.velnenor.agent.egfw.logger.analysis.sink.GoalLog;
import com.velnenor.agent.egfw.logger.analysis.sink.Property2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicLong;

class ScenarioExecutor implements PlanScheduler {
    private static final String TAG = ScenarioExecutor.class.getSimpleName();
    /**
     * Maps each failure reason to the status string written to the analysis log; reasonName falls
     * back to "Unknown" for any reason missing here.
     */
    private static final Map<ScenarioResult.FailureReason, String> REASON_NAMES =
            new HashMap<ScenarioResult.FailureReason, String>();

    static {
        REASON_NAMES.put(ScenarioResult.FailureReason.ERROR , "Error");
        REASON_NAMES.put(ScenarioResult.FailureReason.CANCEL , "Cancel");
        REASON_NAMES.put(ScenarioResult.FailureReason.INTERRUPTED , "Interrupted");
        REASON_NAMES.put(ScenarioResult.FailureReason.PROPERTIES_MISSING , "PropertiesMissing");
        REASON_NAMES.put(ScenarioResult.FailureReason.UNKNOWN , "Unknown");
    }

    private PlanExecutor planExecutor;
    private LooperHandler planningHandler;
    private ExecutorService workerPool;
    /**
     * Nodes started by startNode and not yet finished or cleared; a plain list, so every access is
     * kept to the planning thread.
     */
    private List<PlanNode> runningNodes = new ArrayList<PlanNode>();
    /**
     * Forwards onVisit for actions and scenarios to visitAction and visitScenario, which skip
     * nodes that are already running.
     */
    private NodeVisitor visitor = new BaseNodeVisitor() {
        @Override
        void onVisit(ScenarioPlan plan, ActionNode action) {
            visitAction(plan, action);
        }

        @Override
        void onVisit(ScenarioPlan plan, Scenario scenario) {
            visitScenario(plan, scenario);
        }
    };
    private AtomicLong nextPlanId = new AtomicLong();

    ScenarioExecutor(PlanExecutor planExecutor,
                     LooperHandler planningHandler,
                     ExecutorService workerPool) {
        this.planningHandler = planningHandler;
        this.workerPool = workerPool;
        this.nextPlanId.set(0);
        this.planExecutor = planExecutor;
    }

    /**
     * Every method that reads or changes executor state starts here, so a call from any other
     * looper fails fast instead of racing on runningNodes.
     */
    private void checkPlanningThread() {
        if (EgfwLooper.myLooper() != planningHandler.getLooper()) {
            throw new IllegalStateException("Should run on planning thread");
        }
    }

    /**
     * A running foreground action blocks the queue: while one is in runningNodes, tryStart defers
     * other foreground actions and advance does not pull deferred ones.
     */
    private boolean hasBlockingAction() {
        checkPlanningThread();
        for (PlanNode node : runningNodes) {
            if (node instanceof ActionNode && ((ActionNode)node).isForeground()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Takes one deferred action from the plan that planExecutor reports as running and starts it;
     * nothing happens when there is no such plan or its deferred queue is empty.
     */
    private void processNext() {
        checkPlanningThread();
        ScenarioPlan nextPlan = planExecutor.peekRunning();
        if (nextPlan == null) {
            return;
        }
        ActionNode action = nextPlan.pollAction();
        if (action == null) {
            return;
        }
        startNode(nextPlan, action);
    }

    /**
     * Picks the first direct achiever of the scenario whose achiever graph reaches root, counting
     * root itself, and returns the scenario need that this achiever creates. Example: with needs A
     * and B and root somewhere under B's achiever, goal B is returned. If no achiever reaches
     * root, achiever stays null and commonGoal returns null.
     */
    private Goal findSharedGoal(final Scenario scenario, PlanNode root) {
        checkPlanningThread();
        PlanNode achiever = null;
        for (PlanNode node : scenario.getAchievers()) {
            if (new PlanNodes.NodeRelation(node).reaches(root)) {
                achiever = node;
                break;
            }
        }
        return PlanNodes.commonGoal(scenario, achiever);
    }

    /**
     * Success always maps to "Achieved"; a failed result with a null or unmapped reason is logged
     * as "Unknown".
     */
    private String reasonName(ScenarioResult result) {
        if (result.isSuccess()) {
            return "Achieved";
        }

        ScenarioResult.FailureReason reason = result.getFailureReason();
        if (reason == null) {
            return "Unknown";
        }

        if (REASON_NAMES.containsKey(reason)) {
            return REASON_NAMES.get(reason);
        } else {
            return "Unknown";
        }
    }

    private static List<Goal> goalsOf(Goal... goals) {
        return Arrays.asList(goals);
    }

    /**
     * Logs only the first goal the achieved set yields, with that goal's non-null values as string
     * properties; a result with no achieved goal writes nothing.
     */
    private void logResult(ScenarioPlan plan, ScenarioResult result) {
        Set<Goal> achievedGoals = result.achievedGoals();

        if (achievedGoals.size() == 0) {
            return;
        }

        Goal achievedGoal = achievedGoals.iterator().next();

        GoalData goalData = result.getGoalData(achievedGoal);

        List<Property2> properties = new ArrayList<Property2>();
        for (String key : goalData.getKeys()) {
            Object value = goalData.get(key);

            if (value != null) {
                properties.add(new Property2.Builder()
                        .setName(key)
                        .setValue(value.toString())
                        .build());
            }
        }

        GoalLog goalLog = GoalLog.builder()
                .setGoalStatus(reasonName(result))
                .setGoalType("Goal")
                .setScenarioName(plan.getName())
                .setScenarioId(plan.getId())
                .setGoalName(achievedGoal.getFullName())
                .setProperties(properties)
                .build();

        AnalysisLogger.log(goalLog);
    }

    /**
     * Marks the node running before starting it, so a revisit of the same node before it finishes
     * is ignored by visitAction or visitScenario. The planning handler and worker pool are handed
     * to the node for scheduling its work.
     */
    private void startNode(final ScenarioPlan plan, final PlanNode node) {
        checkPlanningThread();
        addRunning(node);
        node.start(new PlanNode.ChildFinishedListener() {
            @Override
            public void onChildFinished(PlanNode child, boolean success, ScenarioResult result) {
                // State is updated before the log is written; result may be null on failure, in
                // which case no log is written.
                onChildResult(plan, child, success, result);
                if (result != null) {
                    logResult(plan, result);
                }
            }
        }, planningHandler, workerPool);
    }

    private void onAchieved(ScenarioPlan plan, PlanNode node, ScenarioResult result) {
        checkPlanningThread();
        advance(plan, node);
    }

    private void onChildResult(ScenarioPlan plan, PlanNode node, boolean success, ScenarioResult result) {
        checkPlanningThread();

        // A finish for a node no longer in runningNodes is dropped, for example one removed by
        // clearSubtree after its subtree was canceled, so the same outcome is not handled twice.
        if (!isRunning(node)) {
            return;
        }
        removeRunning(node);

        // A canceled plan skips success and failure handling and only advances, whatever the node
        // reported.
        if (plan.isCanceled()) {
            advance(plan, node);
            return;
        }

        if (success) {
            onAchieved(plan, node, result);
        } else {
            onFailure(plan, node, result);
        }
    }

    /**
     * Restores the scenario's whole subtree, then walks its needs in declared order, invalidating
     * the achievers of each need before goal and stopping at goal. Example: needs A, B, C with
     * goal B invalidates only A's achievers; a null goal matches no need, so achievers of all
     * needs are invalidated.
     */
    private void propagateGoal(ScenarioPlan plan, final Scenario scenario, Goal goal) {
        checkPlanningThread();
        PlanNodes.restoreFrom(plan, scenario);
        for (Goal need : scenario.getNeeds()) {
            if (need.equals(goal)) {
                return;
            }
            List<PlanNode> achievers = scenario.getAchieversFor(need);
            PlanNodes.invalidateAll(plan, achievers);
        }
    }

    private Goal sharedGoal(Scenario scenario, PlanNode node) {
        checkPlanningThread();
        return PlanNodes.commonGoal(scenario, node);
    }

    /**
     * Handles a canceled node: the root subtree is canceled and dropped from runningNodes; for a
     * scenario root the needs before the preceding goal are reset and a subplan for the following
     * goal runs. A non-scenario root just invalidates its achievers and advances.
     */
    private void expand(final ScenarioPlan plan, final PlanNode node) {
        checkPlanningThread();
        PlanNode command = plan.getRoot();
        clearSubtree(plan);

        if (command instanceof Scenario) {
            final Scenario scenario = (Scenario) command;
            Goal shared = findSharedGoal(scenario, node);
            propagateGoal(plan, scenario, scenario.getPrecedingGoal(shared));
            Goal following = scenario.getFollowingGoal(shared);
            final ScenarioPlan subplan =
                    planExecutor.getPlanner().plan(plan.getTrigger(),
                                            plan.getAvailableModes(), goalsOf(following));
            PlanExecutor executor = planExecutor;
            // The subplan runs under planExecutor with its own listener; the original plan
            // advances only after the subplan finishes.
            executor.runPlan(subplan, new ScenarioPlan.Listener() {
                @Override
                public void onFinished() {
                    advance(plan, node);
                }
            });
        } else {
            PlanNodes.invalidateAll(plan, command.getAchievers());
            advance(plan, node);
        }
    }

    private void onFailure(ScenarioPlan plan, PlanNode node, ScenarioResult result) {
        checkPlanningThread();

        // A failure may carry no result; that case, and any reason other than CANCEL or
        // INTERRUPTED, goes to expandFailed.
        ScenarioResult.FailureReason reason = result == null ? null : result.getFailureReason();
        if (reason == null) {
            expandFailed(plan, node);
            return;
        }
        switch (reason) {
            case CANCEL:
                expand(plan, node);
                break;

            case INTERRUPTED:
                abortNode(plan, node);
                break;

            default:
                expandFailed(plan, node);
                break;
        }
    }


    /**
     * Invokes the callback if any has been registered.
     */
    private void invokeCallback(ScenarioPlan.Listener callback) {
        checkPlanningThread();
        if (callback != null) {
            callback.onFinished();
        }
    }

    /**
     * Background actions start at once; foreground ones go through tryStart, which may defer them
     * on the plan.
     */
    private void visitAction(ScenarioPlan plan, ActionNode action) {
        checkPlanningThread();
        if (isRunning(action)) {
            return;
        }
        if (action.isForeground()) {
            tryStart(plan, action);
        } else {
            // Non-blocking action always just runs
            runAction(plan, action);
        }
    }

    /**
     * An interrupted node gets no subplan: the root subtree is canceled, the root's direct
     * achievers are invalidated and the plan advances.
     */
    private void abortNode(ScenarioPlan plan, final PlanNode node) {
        checkPlanningThread();
        PlanNode command = plan.getRoot();
        clearSubtree(plan);
        PlanNodes.invalidateAll(plan, command.getAchievers());
        advance(plan, node);
    }

    private void visitScenario(ScenarioPlan plan, Scenario scenario) {
        checkPlanningThread();
        if (isRunning(scenario)) {
            return;
        }
        startNode(plan, scenario);
    }

    /**
     * Example: while one foreground action runs, a second foreground action of the head plan is
     * added to the plan's deferred actions, and processNext can start it once advance finds no
     * foreground action running.
     */
    private void tryStart(ScenarioPlan plan, ActionNode action) {
        checkPlanningThread();
        if (planExecutor.isHead(plan) && !plan.hasActions() && !hasBlockingAction()) {
            // If head of queue, not deferred and no blocking action running, then start
            startNode(plan, action);
        } else {
            // Not head of queue, deferred, or a blocking action is running
            plan.addAction(action);
        }
    }

    /**
     * Same shape as expand but uses the alternate preceding and following goals, and takes the
     * shared goal straight from the root and the failed node, which works only for a direct
     * achiever. A node not directly related to the root only advances.
     */
    private void expandFailed(ScenarioPlan plan, final PlanNode node) {
        checkPlanningThread();
        if (!isRelated(plan, node)) {
            // The node is no longer related to the plan
            advance(plan, node);
            return;
        }

        PlanNode command = plan.getRoot();
        clearSubtree(plan);

        if (command instanceof Scenario) {
            Scenario scenario = (Scenario) command;
            Goal shared = sharedGoal(scenario, node);
            propagateGoal(plan, scenario, scenario.getAltPrecedingGoal(shared));
            Goal following = scenario.getAltFollowingGoal(shared);
            final ScenarioPlan subplan =
                    planExecutor.getPlanner().plan(plan.getTrigger(),
                                            plan.getAvailableModes(), goalsOf(following));
            PlanExecutor executor = planExecutor;
            executor.runPlan(subplan, new ScenarioPlan.Listener() {
                @Override
                public void onFinished() {
                    advance(plan, node);
                }
            });
        } else {
            PlanNodes.invalidateAll(plan, command.getAchievers());
            advance(plan, node);
        }
    }

    private void runAction(ScenarioPlan plan, ActionNode action) {
        checkPlanningThread();
        startNode(plan, action);
    }

    /**
     * Continuation after every outcome: a finished plan notifies its listener, otherwise the root
     * is visited again so that nodes now ready are started. In both cases one deferred action is
     * pulled unless a foreground action is still running.
     */
    private void advance(ScenarioPlan plan, final PlanNode node) {
        checkPlanningThread();

        if (plan.isFinished()) {
            invokeCallback(plan.getListener());
        } else {
            isRelated(plan, node);

            PlanNode command = plan.getRoot();
            command.accept(plan, visitor);
        }

        if (!hasBlockingAction()) {
            processNext();
        }
    }

    private void addRunning(PlanNode node) {
        checkPlanningThread();
        runningNodes.add(node);
    }

    private void removeRunning(PlanNode node) {
        checkPlanningThread();
        runningNodes.remove(node);
    }

    /**
     * Only a direct achiever or direct child of the root counts; a node deeper in the tree is not
     * related here.
     */
    private boolean isRelated(ScenarioPlan plan, PlanNode node) {
        checkPlanningThread();
        return PlanNodes.areRelated(plan.getRoot(), node);
    }

    private boolean isRunning(PlanNode node) {
        checkPlanningThread();
        return runningNodes.contains(node);
    }

    /**
     * Descendants leave runningNodes before the cancel, so finishes reported by the canceled nodes
     * are dropped by onChildResult rather than handled again; the root itself stays listed.
     */
    private void clearSubtree(ScenarioPlan plan) {
        checkPlanningThread();
        for (PlanNode node : PlanNodes.descendantsOf(plan.getRoot())) {
            removeRunning(node);
        }
        PlanNodes.cancelFrom(plan, plan.getRoot());
    }

    /**
     * Initiate running of the given scenario plan.
     */
    @Override
    public void schedule(final ScenarioPlan plan, ScenarioPlan.Listener callback) {
        // A null plan has nothing to run, so the callback is invoked at once. Otherwise the
        // listener is stored on the plan, where advance reads it once the plan is finished, and
        // the first visit of the root starts the ready nodes.
        checkPlanningThread();
        if (plan == null) {
            invokeCallback(callback);
            return;
        }
        plan.setListener(callback);
        NodeVisitor visitor = this.visitor;
        PlanNode head = plan.getRoot();
        head.accept(plan, visitor);
    }

    @Override
    public void cancel(ScenarioPlan plan) {
        checkPlanningThread();
        // Cancels the nodes from the root down without touching runningNodes; a finish reported
        // afterwards for a listed node still goes through onChildResult, which only advances when
        // the plan reports itself canceled.
        PlanNodes.cancelFrom(plan, plan.getRoot());
    }

}
