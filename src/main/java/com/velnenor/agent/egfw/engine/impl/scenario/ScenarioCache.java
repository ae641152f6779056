/*
 * Records goal results in a CacheStore, looks them up by goal name and evicts old entries. A null
 * store disables everything: calls return early and findCached returns null. With cleanup enabled,
 * a one-thread scheduler runs CacheCleanupTask at a fixed rate, which runs removePastCache on a
 * separate one-thread executor and waits for it. Store failures are swallowed, so they show only
 * as missing entries or skipped inserts. terminate shuts down both executors and the store and
 * nulls it, leaving the instance disabled.
 */
package com.velnenor.agent.egfw.engine.impl.scenario;

import com.velnenor.agent.egfw.FrameworkRuntimeException;
import com.velnenor.agent.egfw.cache.CacheEntry;
import com.velnenor.agent.egfw.cache.CacheException;
import com.velnenor.agent.egfw.cache.CacheFactory;
import com.velnenor.agent.egfw.cache.CacheCondition;
import com.velnenor.agent.egfw.cache.CacheGoal;
import com.velnenor.agent.egfw.cache.CacheInput;
import com.velnenor.agent.egfw.cache.CacheStore;
import com.velnenor.agent.egfw.engine.Goal;
import com.velnenor.agent.egfw.engine.log.Log;
import com.velnenor.agent.egfw.logger.analysis.AnalysisLogger;
import com.velnenor.agent.egfw.logger.analysis.sink.CacheLog;

import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;

public class ScenarioCache extends ExecutorShutdownHelper {

    private static final String TAG = "i";

    private CacheStore cache;
    private CacheFactory cachePolicy;
    private ExecutorService cacheExecutor;
    private ScheduledExecutorService cleanupScheduler;

    public static Builder builder(CacheStore cache) {
        return new Builder(cache);
    };

    private ScenarioCache(Builder builder) {
        this.cache = builder.cache;
        this.cachePolicy = builder.cachePolicy;
        if(builder.cleanupEnabled) {
            // The policy is required only here, since it gives the cleanup period; the first
            // eviction runs at once with delay 0.
            Objects.requireNonNull(cachePolicy);
            cacheExecutor = Executors.newSingleThreadScheduledExecutor();
            cleanupScheduler = new ScheduledThreadPoolExecutor(1);
            cleanupScheduler.scheduleAtFixedRate(new CacheCleanupTask(cacheExecutor),
                    0, cachePolicy.getTimeout(), cachePolicy.getTimeoutUnit());
        }
    }

    private boolean isDisabled() {
        return cache == null;
    }

    /**
     * Logs the store's record count under the History cache type.
     */
    private void recordHistory(long cacheSize) {
        AnalysisLogger.log(CacheLog.builder()
                .setCacheType("History")
                .setRecordCount(cacheSize)
                .build());
    }


    class CacheCleanupTask implements Runnable {
        private ExecutorService executor;

        CacheCleanupTask(ExecutorService executor) {
            this.executor = executor;
        }

        @Override
        public void run() {
            // Blocks the scheduler thread until eviction ends, so a run longer than the period
            // delays the next one rather than overlapping it.
            Future<Object> future = executor.submit(new Callable<Object>() {
                @Override
                public Object call() {
                    System.currentTimeMillis();
                    removePastCache();
                    System.currentTimeMillis();
                    Log.isDebugEnabled();
                    return null;
                }
            });
            try {
                future.get();
            } catch (InterruptedException e) {
                Log.warnCategory(TAG, "Remove past cache interrupted." + e);
            } catch (ExecutionException ignored) {
            } finally {
                // Has no effect once get returned; after an interrupt it interrupts the eviction
                // still running.
                future.cancel(true);
            }
        }
    }

    public void removePastCache() {
        if (isDisabled()) {
            return;
        }
        try {
            // cachePolicy is the builder's policy, kept whether or not cleanup is enabled.
            cache.evict(cachePolicy.getLifetime(), cachePolicy.getLifetimeUnit());
            recordHistory(cache.size());
        } catch (CacheException ignored) {

        }
    }

    public void cacheResult(ScenarioResult result, List<Long> params) {
        if (isDisabled()) {
            return;
        }
        Set<Goal> achieves = result.achievedGoals();
        // Exactly one achieved goal is required and checked before any store call; a result
        // achieving two goals throws with "achieves size : 2".
        if (achieves.size() != 1) {
            throw new FrameworkRuntimeException("achieves size : " + achieves.size());
        }
        Goal goal = achieves.iterator().next();
        // The entry is keyed by the goal's full name, with params as its child ids.
        CacheInput entry = CacheInput.builder()
                .setGoal(CacheGoal.builder()
                        .setName(goal.getFullName())
                        .build())
                .setChildIds(params)
                .build();
        try {
            cache.insert(entry);
        } catch (CacheException ignored) {

        }
    }

    public CacheEntry findCached(String goalName) {
        if (isDisabled()) {
            return null;
        }
        // Checked after the disabled test, so a null name only throws while a store is set.
        Objects.requireNonNull(goalName);
        CacheGoal key = CacheGoal.builder()
                .setName(goalName)
                .build();
        CacheCondition query = CacheCondition.builder()
                .setGoal(key)
                .build();
        try {
            // Returns null when disabled or when the lookup throws CacheException.
            return cache.lookup(query);
        } catch (CacheException ignored) {

        }
        return null;
    }

    public void terminate() {
        shutdown(cacheExecutor, 2L);
        shutdown(cleanupScheduler, 2L);

        // Nulling the store turns every later call into the disabled no-op path.
        if (cache != null) {
            cache.terminate();
            cache = null;
        }
    }

    /**
     * Cleanup is off and the policy null unless set.
     */
    public static final class Builder {
        private boolean cleanupEnabled;
        private CacheStore cache;
        private CacheFactory cachePolicy;

        public Builder(CacheStore cache) {
            this.cache = cache;
        }

        public Builder setCleanupEnabled(boolean cleanupEnabled) {
            this.cleanupEnabled = cleanupEnabled;
            return this;
        }

        public Builder setPolicy(CacheFactory policy) {
            this.cachePolicy = policy;
            return this;
        }

        public ScenarioCache build() {
            return new ScenarioCache(this);
        }
    }

}
