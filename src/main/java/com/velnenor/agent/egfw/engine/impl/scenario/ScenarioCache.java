package com.velnenor.agent.egfw.engine.impl.scenario;

import com.velnenor.agent.egfw.FrameworkRuntimeException;
import com.velnenor.agent.egfw.cache.Cache;
import com.velnenor.agent.egfw.cache.CacheData;
import com.velnenor.agent.egfw.cache.CacheEntry;
import com.velnenor.agent.egfw.cache.CacheException;
import com.velnenor.agent.egfw.cache.CacheFactory;
import com.velnenor.agent.egfw.cache.CacheKey;
import com.velnenor.agent.egfw.cache.CacheQuery;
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

public class ScenarioCache extends ScenarioBase {

    /**
     * Logging category for this cache's messages.
     */
    private static final String TAG = "i";

    private Cache cache;
    private CacheFactory cachePolicy;
    private ExecutorService cacheExecutor;
    private ScheduledExecutorService cleanupScheduler;

    public static Builder builder(Cache cache) {
        return new Builder(cache);
    };

    private ScenarioCache(Builder builder) {
        this.cache = builder.cache;
        // Cleanup needs a policy, so enabling cleanup without one fails here with a
        // NullPointerException. Without cleanup the executors stay null and removePastCache is
        // never run on a schedule.
        if(builder.cleanupEnabled) {
            this.cachePolicy = Objects.requireNonNull(builder.cachePolicy);
            cacheExecutor = Executors.newSingleThreadScheduledExecutor();
            cleanupScheduler = new ScheduledThreadPoolExecutor(1);
            // The first cleanup runs at once, then once per policy period. The work runs on
            // cacheExecutor, and the scheduler thread waits until each run ends.
            cleanupScheduler.scheduleAtFixedRate(new CacheCleanupTask(cacheExecutor),
                    0, cachePolicy.getCleanupPeriod(), cachePolicy.getCleanupPeriodUnit());
        }
    }

    private boolean isDisabled() {
        return cache == null;
    }

    private void recordHistory(long cacheSize) {
        AnalysisLogger.log(CacheLog.builder()
                .setCategory("History")
                .setCacheSize(cacheSize)
                .build());
    }


    /**
     * Runs removePastCache on the given executor and blocks until it finishes, so cleanups never
     * overlap.
     */
    class CacheCleanupTask implements Runnable {
        private ExecutorService executor;

        CacheCleanupTask(ExecutorService executor) {
            this.executor = executor;
        }

        @Override
        public void run() {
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
                // Cancels the task if the wait was interrupted; a finished task is not affected.
                future.cancel(true);
            }
        }
    }

    public void removePastCache() {
        if (isDisabled()) {
            return;
        }
        try {
            // When cleanup is disabled, cachePolicy can be null, so calling this directly with a
            // cache present would throw a NullPointerException.
            cache.removeOlderThan(cachePolicy.getMaxAge(), cachePolicy.getMaxAgeUnit());
            recordHistory(cache.size());
        } catch (CacheException ignored) {

        }
    }

    public void cacheResult(ScenarioResult result, List<Long> params) {
        if (isDisabled()) {
            return;
        }
        Set<Goal> achieves = result.achievedGoals();
        // The cache key is a single goal name, so a result must achieve exactly one goal.
        if (achieves.size() != 1) {
            throw new FrameworkRuntimeException("achieves size : " + achieves.size());
        }
        Goal goal = achieves.iterator().next();
        CacheData entry = CacheData.builder()
                .setKey(CacheKey.builder()
                        .setName(goal.getFullName())
                        .build())
                .setValues(params)
                .build();
        try {
            cache.put(entry);
        } catch (CacheException ignored) {

        }
    }

    public CacheEntry findCached(String goalName) {
        if (isDisabled()) {
            return null;
        }
        Objects.requireNonNull(goalName);
        CacheKey key = CacheKey.builder()
                .setName(goalName)
                .build();
        CacheQuery query = CacheQuery.builder()
                .setKey(key)
                .build();
        try {
            // Cache errors show up to the caller as a miss, which is a null return.
            return cache.find(query);
        } catch (CacheException ignored) {

        }
        return null;
    }

    /**
     * Executors are shut down before the cache ends so no cleanup runs against a terminated cache.
     * Afterwards the cache is null and every call becomes a no-op.
     */
    public void terminate() {
        shutdownExecutor(cacheExecutor, 2L);
        shutdownExecutor(cleanupScheduler, 2L);

        if (cache != null) {
            cache.terminate();
            cache = null;
        }
    }

    public static final class Builder {
        private boolean cleanupEnabled;
        private Cache cache;
        private CacheFactory cachePolicy;

        public Builder(Cache cache) {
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
