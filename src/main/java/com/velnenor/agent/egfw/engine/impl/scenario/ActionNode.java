/*
 * Runs one action of a scenario plan tree. start checks that the node is unfinished and its needs
 * are met, gathers need values from other nodes' results, and then either reports a cached result
 * at once or hands executeWithRetries to the executor. The worker thread runs the plan and runs
 * the error plan after each failed attempt, retrying up to retryCount more times. It then writes
 * the result to the scenario and goal caches and reports it through finish with the looper
 * handler. The running flag is set before submission and cleared when the task ends or on restore
 * or invalidate, so onCancel reaches only a plan in progress.
 */
package com.velnenor.agent.egfw.engine.impl.scenario;

import com.velnenor.agent.egfw.FrameworkRuntimeException;
import com.velnenor.agent.egfw.engine.ActionPlan;
import com.velnenor.agent.egfw.engine.Goal;
import com.velnenor.agent.egfw.engine.GoalData;
import com.velnenor.agent.egfw.engine.GoalException;
import com.velnenor.agent.egfw.engine.h.LooperHandler;
import com.velnenor.agent.egfw.engine.impl.Execution;
import com.velnenor.agent.egfw.engine.impl.GoalDataImpl;
import com.velnenor.agent.egfw.engine.log.Log;
import com.velnenor.agent.egfw.util.Preconditions;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

class ActionNode extends PlanNode {
    private static final String TAG = "a";
    private final int retryCount;
    /**
     * In milliseconds, as the cache store calls show. Only a positive value counts as a timeout,
     * and it enables both cache lookup and storage for that duration; the builder default of -1
     * means none.
     */
    private final long timeout;
    private final ActionPlan plan;
    private final ActionPlan errorPlan;
    private final boolean foreground;
    /**
     * Written by the caller thread in executeAsync and by the executor thread when the task ends,
     * and read by onCancel, so it is shared across threads.
     */
    private AtomicBoolean running = new AtomicBoolean(false);
    /**
     * Both caches stay null when the builder had no storage, which turns lookup and storing off.
     */
    private GoalCache goalCache;
    private ScenarioCache scenarioCache;

    ActionNode(ActionNodeBuilder builder) {
        super(builder);
        this.plan = builder.plan;
        this.errorPlan = builder.errorPlan;
        this.foreground = builder.foreground;
        this.retryCount = builder.retryCount;
        this.timeout = builder.timeout;
        if (builder.storage != null) {
            this.goalCache = builder.storage.getResultCache();
            this.scenarioCache = builder.storage.getScenarioCache();
        }
    }

    /**
     * Returns null, meaning the plan must run, unless a goal cache exists and this node has its
     * own positive timeout. The lookup then matches the node's goals plus the given need values,
     * and GoalCache.lookup throws unless the node has exactly one goal.
     */
    private ScenarioResult getCachedResult(Map<Goal, GoalData> needs) {
        if (goalCache == null) {
            return null;
        }
        if (!hasTimeout()) {
            return null;
        }
        return goalCache.lookup(getGoals(), needs);
    }

    /**
     * Example with retryCount 2: failures at counter 0, 1 and 2 give three attempts and three
     * error-plan runs, and the loop ends when the counter reaches 3; a success at counter 1 ends
     * it after two attempts. The final result then goes to the scenario cache with the run
     * timestamps.
     */
    private ScenarioResult executeWithRetries(Map<Goal, GoalData> needs) {
        ScenarioResult result;
        int retryCounter = 0;
        do {
            Log.debugCategory(TAG, "ActionNode execution start: " + getName()
                    + ". Retry count -> " + retryCounter);

            result = executeOnce(needs);
            if (result.isFailure()) {
                Log.debugCategory(TAG, "Error occurred at action: " + getName()
                        + ". Executing error action. Retry count -> " + retryCounter);
                runErrorAction(needs);
            }
            retryCounter++;
        } while (result.isFailure() && retryCounter <= retryCount);

        if (result.isFailure()) {
            Log.warnCategory(TAG, "ActionNode execution failed. Could not achieve: " + getGoals());
        }
        if (scenarioCache != null) {
            scenarioCache.cacheResult(result, getRunTimestamps());
        }
        if (goalCache != null) {
            // Without an own timeout the result is only stored when the parent action is timed
            if (!hasTimeout() && isParentTimed()) {
                goalCache.store(result, 0, TimeUnit.MILLISECONDS, Collections.<Long>emptyList());
            } else if (hasTimeout()) {
                goalCache.store(result, timeout, TimeUnit.MILLISECONDS, getRunTimestamps());
            }
        }
        return result;
    }

    /**
     * Runs the plan synchronously on the calling thread, which is the executor thread when reached
     * through executeAsync. Success needs every check in isValidResult to pass, and the need
     * values are attached to the result either way.
     */
    private ScenarioResult executeOnce(Map<Goal, GoalData> needs) {
        Execution.Result result = plan.execute(needs);
        Map<Goal, GoalData> goalData = buildGoalDataMap(result);
        boolean isSuccessful = isValidResult(result, goalData);
        ScenarioResult.FailureReason failureReason = toFailureReason(result, goalData);
        return new ScenarioResult.ResultBuilder(goalData, isSuccessful)
                .addNeeds(needs)
                .setFailureReason(failureReason)
                .build();
    }

    private void runErrorAction(Map<Goal, GoalData> needs) {
        if (errorPlan != null) {
            errorPlan.execute(needs);
        }
    }

    /**
     * start calls this only after needsSatisfied returns true, so each need goal is expected to
     * have a result from findResult; a missing one raises InternalError instead of putting null
     * into the map.
     */
    private Map<Goal, GoalData> buildNeeds() {
        Map<Goal, GoalData> actionNeeds = new HashMap<>();
        for (Goal goal : this.getNeeds()) {
            ScenarioResult containingResult = findResult(goal);
            if (containingResult == null) {
                throw new InternalError("Cache must be stored on local memory!");
            }
            actionNeeds.put(goal, containingResult.getGoalData(goal));
        }
        return actionNeeds;
    }

    private boolean needsSatisfied() {
        return isSatisfied();
    }

    /**
     * Throws FrameworkRuntimeException unless there is exactly one parent. A parent that is not an
     * ActionNode, such as a Scenario, counts as untimed, and so does an action parent whose
     * timeout is 0 or negative.
     */
    private boolean isParentTimed() {
        List<PlanNode> parents = getParents();
        if (parents.size() != 1) {
            throw new FrameworkRuntimeException("parent node size : " + parents.size());
        }
        PlanNode parent = parents.iterator().next();
        if (!(parent instanceof ActionNode)) {
            return false;
        }
        ActionNode parentAction = (ActionNode) parent;
        long parentTimeout = parentAction.timeout;
        return isPositive(parentTimeout);
    }

    private boolean hasTimeout() {
        return isPositive(timeout);
    }

    private void cancelPlan() {
        plan.cancel();
    }

    /**
     * Merges the keys of every returned value into one GoalData for the goal, so each goal of the
     * node receives the same keys. The raw cast assumes every value is a GoalData, and an
     * IllegalArgumentException from the builder becomes a GoalException.
     */
    private GoalData buildGoalData(Goal goal, Execution.Result result) throws GoalException {
        GoalDataImpl.Builder dataBuilder = new GoalDataImpl.Builder(goal);
        try {
            for (GoalData rawData : (List<GoalData>) (List) result.getValues()) {
                for (String key : rawData.getKeys()) {
                    dataBuilder.put(key, rawData.get(key));
                }
            }
        } catch (IllegalArgumentException e) {
            throw new GoalException();
        }
        return dataBuilder.build();
    }

    /**
     * One failing goal discards all of them: the empty map then fails the key-set comparison in
     * isValidResult unless the node has no goals.
     */
    private Map<Goal, GoalData> buildGoalDataMap(Execution.Result result) {
        Map<Goal, GoalData> goalDataMap = new HashMap<>();
        for (Goal goal : getGoals()) {
            try {
                GoalData data = buildGoalData(goal, result);
                goalDataMap.put(goal, data);
            } catch (GoalException e) {
                return Collections.emptyMap();
            }
        }
        return goalDataMap;
    }

    /**
     * When the executor rejects the task, nothing runs and an INTERRUPTED failure carrying the
     * needs is reported at once on the calling thread.
     */
    private void executeAsync(final ChildFinishedListener listener,
            final LooperHandler handler, final Map<Goal, GoalData> needs,
            ExecutorService executor) {

        running.set(true);
        Runnable task = new Runnable() {
            @Override
            public void run() {
                ScenarioResult result = executeWithRetries(needs);
                // Cleared before finish, so once the listener is told, onCancel no longer reaches
                // plan.cancel.
                running.set(false);
                finish(listener, result.isSuccess(), result, handler);
            }
        };
        try {
            executor.execute(task);
        } catch (RejectedExecutionException e) {
            Map<Goal, GoalData> empty = Collections.emptyMap();
            ScenarioResult nodeResults =
                    new ScenarioResult.ResultBuilder(empty, false)
                    .addNeeds(needs)
                    .setFailureReason(ScenarioResult.FailureReason.INTERRUPTED)
                    .build();
            finish(listener, nodeResults.isSuccess(), nodeResults, handler);
        }
    }

    /**
     * Example: goals {A, B} with a data map of only {A}, or with the empty map left by a
     * GoalException, fail the final check even when the plan reported no errors; a null result
     * fails first.
     */
    private boolean isValidResult(Execution.Result result, Map<Goal, GoalData> goalDataMap) {
        if (result == null) {
            return false;
        }
        if (!result.getErrors().isEmpty()) {
            return false;
        }
        if (result.isCanceled()) {
            return false;
        }
        if (!goalDataMap.keySet().equals(this.getGoals())) {
            return false;
        }
        return true;
    }

    private boolean isPositive(long value) {
        return value > 0;
    }

    /**
     * Restore and invalidate only reset the flag; they do not cancel a plan that is still
     * executing.
     */
    @Override
    void onRestore() {
        running.set(false);
    }

    @Override
    void onInvalidate() {
        running.set(false);
    }

    public boolean isForeground() {
        return foreground;
    }

    @Override
    public void accept(ScenarioPlan scenarioPlan, NodeVisitor visitor) {
        visitor.visit(scenarioPlan, this);
    }

    /**
     * Unmet needs end the node at once with an ERROR failure that carries no need values, without
     * touching the executor. A cache hit is reported as success on the calling thread without
     * running the plan, retries or the error plan.
     */
    @Override
    void start(final ChildFinishedListener listener, LooperHandler handler,
            ExecutorService executor) {

        Preconditions.checkStateWithMessage(!isFinished(), "ActionNode is already finished");
        Preconditions.checkNotNull(handler);
        Preconditions.checkNotNull(executor);

        if (!needsSatisfied()) {
            Log.warnCategory(TAG, "Needs are not satisfied. ActionNode failed");
            Map<Goal, GoalData> empty = Collections.emptyMap();
            ScenarioResult result = new ScenarioResult.ResultBuilder(empty, false)
                    .setFailureReason(ScenarioResult.FailureReason.ERROR)
                    .build();

            finish(listener, false, result, handler);
            return;
        }

        Map<Goal, GoalData> goalData = buildNeeds();
        ScenarioResult cachedResult = getCachedResult(goalData);
        if (cachedResult != null) {
            finish(listener, true, cachedResult, handler);
            return;
        }
        executeAsync(listener, handler, goalData, executor);
    }

    /**
     * Only the main plan is cancelled, not an error plan started by runErrorAction, and nothing
     * happens when no run is marked in progress.
     */
    @Override
    void onCancel() {
        if (!running.get()) {
            return;
        }
        cancelPlan();
    }

    /**
     * Defaults: timeout -1 (no own timeout), not foreground, no storage (both caches off), and
     * retryCount 0 (a single attempt).
     */
    static final class ActionNodeBuilder extends NodeBuilder<ActionNodeBuilder> {
        private ActionPlan plan;
        private ActionPlan errorPlan;
        private long timeout = -1;
        private boolean foreground;
        private ScenarioStorage storage;
        private int retryCount;

        ActionNodeBuilder(ActionPlan plan, String name) {
            super(name);
            // The main plan is required; the error plan may stay null, in which case a failed
            // attempt runs nothing extra.
            this.plan = Preconditions.checkNotNull(plan, "ActionNode's plan should not be null");
        }

        ActionNode build() {
            return new ActionNode(this);
        }

        public ActionNodeBuilder setStorage(ScenarioStorage storage) {
            this.storage = storage;
            return this;
        }

        ActionNodeBuilder setTimeout(long timeout) {
            this.timeout = timeout;
            return this;
        }

        ActionNodeBuilder setForeground(boolean foreground) {
            this.foreground = foreground;
            return this;
        }
    }
}
