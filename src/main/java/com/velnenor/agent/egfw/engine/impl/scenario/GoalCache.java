package com.velnenor.agent.egfw.engine.impl.scenario;

import com.velnenor.agent.egfw.FrameworkRuntimeException;
import com.velnenor.agent.egfw.cache.CacheCondition;
import com.velnenor.agent.egfw.cache.CacheEntry;
import com.velnenor.agent.egfw.cache.CacheException;
import com.velnenor.agent.egfw.cache.CacheFactory;
import com.velnenor.agent.egfw.cache.CacheGoal;
import com.velnenor.agent.egfw.cache.CacheInput;
import com.velnenor.agent.egfw.cache.CacheProperty;
import com.velnenor.agent.egfw.cache.CacheStore;
import com.velnenor.agent.egfw.engine.Goal;
import com.velnenor.agent.egfw.engine.GoalData;
import com.velnenor.agent.egfw.engine.Property;
import com.velnenor.agent.egfw.engine.impl.GoalDataImpl;
import com.velnenor.agent.egfw.engine.log.Log;
import com.velnenor.agent.egfw.logger.analysis.AnalysisLogger;
import com.velnenor.agent.egfw.logger.analysis.sink.CacheLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * This cache is limited to one level: a single achieved goal and its needs.
 * It can handle only caches that do not have children.
 */
public class GoalCache extends ExecutorShutdownHelper {
    private static final String TAG = "b";

    private ScheduledExecutorService cleanupScheduler;
    private ExecutorService cacheExecutor;
    private CacheFactory cacheFactory;
    private CacheStore store;

    /**
     * The cache factory is always taken from the builder. Both executors are only created when
     * cleanup is enabled; otherwise they stay null.
     */
    private GoalCache(Builder builder) {
        store = builder.store;
        cacheFactory = builder.cacheFactory;
        if (builder.cleanupEnabled) {
            Objects.requireNonNull(cacheFactory);
            cacheExecutor = Executors.newSingleThreadScheduledExecutor();

            cleanupScheduler = new ScheduledThreadPoolExecutor(1);
            // Cleanup runs at once and then every factory timeout period. The scheduler thread
            // hands the eviction to cacheExecutor and waits for it.
            cleanupScheduler.scheduleAtFixedRate(
                    new CleanupTask(cacheExecutor),
                    0,
                    cacheFactory.getTimeout(),
                    cacheFactory.getTimeoutUnit());
        }
    }

    /**
     * A null store, whether given to the builder or cleared by terminate, turns every operation
     * into a no-op.
     */
    private boolean isDisabled() {
        return store == null;
    }

    /**
     * One cache property per declared goal property. The value is read by short name, then by full
     * name, and stays null if neither is present.
     */
    private CacheGoal buildCacheGoal(Goal g, GoalData gd) {
        CacheGoal.Builder goalBuilder = CacheGoal.builder()
                .setName(g.getFullName());
        for (Property p : g.getProperties()) {
            Object value = gd.get(p.getName());
            if (value == null) {
                // Fall back to the fully qualified property name
                value = gd.get(p.getFullName());
            }
            goalBuilder.addProperty(p.getType().getFullName(), p.getFullName(), value);
        }
        return goalBuilder.build();
    }

    /**
     * Creates a new builder with a given store.
     *
     * @param store store to use.
     * @return a new instance of builder.
     */
    public static Builder builder(CacheStore store) {
        return new Builder(store);
    }

    /**
     * Rebuilds a single-goal, successful result from the cached properties, keyed by their stored
     * names.
     */
    private ScenarioResult toResult(CacheEntry entry, Goal goal) {
        GoalDataImpl.Builder resultBuilder = new GoalDataImpl.Builder(goal);
        for (CacheProperty p : entry.getGoal().getProperties()) {
            resultBuilder.put(p.getName(), p.getValue());
        }
        Map<Goal, GoalData> resultData = new HashMap<>(1);
        resultData.put(goal, resultBuilder.build());
        return new ScenarioResult.ResultBuilder(resultData, true).build();
    }

    private void logSize(long records) {
        AnalysisLogger.log(CacheLog.builder()
                .setCacheType("Cache")
                .setRecordCount(records)
                .build());
    }

    /**
     * Removes all past caches that are older than the configured lifetime.
     */
    public void removePastCache() {
        if (isDisabled()) {
            return;
        }
        // Cache failures during eviction are ignored. The size is only logged after a successful
        // eviction.
        try {
            store.evict(cacheFactory.getLifetime(), cacheFactory.getLifetimeUnit());
            logSize(store.size());
        } catch (CacheException e) {
        }
    }

    /**
     * Looks up a cached result which fulfills the given goal and needs.
     * If disabled or there is no cached result, it simply returns null.
     *
     * <p>The given goal structure should be as follows.
     * Only a one level structure is supported.
     *
     * <pre>
     * e.g.)
     * {@literal
     *      Goal(A)
     *           +------------+------------+
     *           |            |            |
     *       Goal(B)      Goal(C)      Goal(D)
     * }
     * </pre>
     *
     * @param achieves The target goals
     * @param needs The needed goals to satisfy the target goal
     * @return A cached result, or null
     */
    public ScenarioResult lookup(Set<Goal> achieves, Map<Goal, GoalData> needs) {
        if (isDisabled()) {
            return null;
        }

        if (achieves.size() != 1) {
            // Only one level cache is supported
            throw new FrameworkRuntimeException("achieves size : " + achieves.size());
        }
        // The target condition carries only the goal name; the needs' data go into the child
        // conditions.
        Goal target = achieves.iterator().next();
        CacheGoal goal = CacheGoal.builder().setName(target.getFullName()).build();
        CacheCondition condition = CacheCondition.builder().setGoal(goal).build();

        // Each need's goal data becomes one child condition; an empty needs map gives no child
        // conditions.
        List<CacheCondition> subConditions = new ArrayList<>(needs.size());
        for (Map.Entry<Goal, GoalData> entry : needs.entrySet()) {
            subConditions.add(CacheCondition
                    .builder()
                    .setGoal(buildCacheGoal(entry.getKey(), entry.getValue())).build());
        }

        CacheEntry entry;
        try {
            entry = store.lookupWithChildren(condition, subConditions);
        } catch (CacheException e) {
            return null;
        }

        // Identity comparison with the EMPTY sentinel marks a miss.
        if (CacheEntry.EMPTY == entry) {
            return null;
        }

        return toResult(entry, target);
    }

    /**
     * Stores the given result. If disabled, does nothing.
     *
     * @param nodeResult result data
     * @param timeout timeout
     * @param unit time unit
     * @param durations durations to store
     */
    public void store(ScenarioResult nodeResult, long timeout, TimeUnit unit,
            List<Long> durations) {

        if (isDisabled()) {
            return;
        }

        Set<Goal> goals = nodeResult.achievedGoals();
        if (goals.size() != 1) {
            // Only one level cache is supported
            throw new FrameworkRuntimeException("achieves size : " + goals.size());
        }
        Goal goal = goals.iterator().next();
        CacheInput input = CacheInput.builder()
                .setGoal(buildCacheGoal(goal, nodeResult.getGoalData(goal)))
                .setDuration(timeout)
                .setUnit(unit)
                .setChildIds(durations)
                .build();

        // On success the value returned by insert becomes the result's timestamp. On failure the
        // result is left unchanged.
        try {
            long result = store.insert(input);
            nodeResult.setTimestamp(result);
        } catch (CacheException e) {
        }
    }

    /**
     * terminates all store access.
     */
    public void terminate() {
        // Executors are stopped first, then the store. Clearing the field makes later calls
        // no-ops.
        shutdown(cacheExecutor, 2);
        shutdown(cleanupScheduler, 2);
        if (store != null) {
            store.terminate();
            store = null;
        }
    }

    /**
     * Runs on the scheduler thread and performs the eviction on the given executor.
     */
    class CleanupTask implements Runnable {
        private ExecutorService executor;

        CleanupTask(ExecutorService executor) {
            this.executor = executor;
        }

        @Override
        public void run() {
            Callable<Void> task = new Callable<Void>() {
                @Override
                public Void call() {
                    System.currentTimeMillis();
                    GoalCache.this.removePastCache();
                    System.currentTimeMillis();
                    Log.isDebugEnabled();
                    return null;
                }
            };

            // Waits for the eviction to finish. The cancel in finally only matters when this wait
            // was interrupted.
            Future<Void> future = executor.submit(task);
            try {
                future.get();
            } catch (InterruptedException e) {
                Log.warnCategory(TAG, "Remove past cache interrupted." + e);
            } catch (ExecutionException e) {
                // removePastCache() absorbs CacheException, so ExecutionException is not handled.
            } finally {
                future.cancel(true);
            }
        }
    }

    /**
     * The builder for GoalCache.
     */
    public static final class Builder {
        private CacheFactory cacheFactory;
        private CacheStore store;
        private boolean cleanupEnabled;

        /**
         * Defines a new instance for a Builder.
         *
         * @param store a store to use.
         */
        public Builder(CacheStore store) {
            this.store = store;
            // A default factory is set, so a builder always holds a non-null factory unless it is
            // replaced with null.
            setCacheFactory(CacheFactory.builder().build());
        }

        /**
         * Build and return a GoalCache.
         *
         * @return a GoalCache
         */
        public GoalCache build() {
            return new GoalCache(this);
        }

        /**
         * Sets the CacheFactory to use.
         *
         * @param cacheFactory a CacheFactory
         * @return builder
         */
        public Builder setCacheFactory(CacheFactory cacheFactory) {
            this.cacheFactory = cacheFactory;
            return this;
        }

        /**
         * Sets whether to enable a scheduled task of cleanup.
         *
         * @param enable enabled or not
         * @return builder
         */
        public Builder setCleanupEnabled(boolean enable) {
            this.cleanupEnabled = enable;
            return this;
        }

    }
}
