package com.velnenor.agent.egfw.engine.impl.scenario;

import com.velnenor.agent.egfw.cache.CacheExtensionKey;
import com.velnenor.agent.egfw.cache.NullCacheProvider;

/**
 * Holds the result cache and the scenario cache that are used while
 * executing scenarios.
 */
public class ScenarioStorage {
    private final GoalCache resultCache;
    private final ScenarioCache scenarioCache;


    private ScenarioStorage(Builder builder) {
        // Both caches take the persistent flag from the builder, but each uses its own storage
        // type from the key: CACHE for results, HISTORY for scenarios. Persistent stores keep
        // their entries across runs, so they get the periodic cleanup of past entries.
        resultCache = GoalCache.builder(builder.cacheKey.getStore(CacheExtensionKey.CacheType.CACHE))
                .setCacheFactory(builder.cacheKey.getConfig(CacheExtensionKey.CacheType.CACHE))
                .setCleanupEnabled(builder.persistent)
                .build();
        scenarioCache = ScenarioCache.builder(builder.cacheKey.getStore(CacheExtensionKey.CacheType.HISTORY))
                .setPolicy(builder.cacheKey.getConfig(CacheExtensionKey.CacheType.HISTORY))
                .setCleanupEnabled(builder.persistent)
                .build();
    }

    /**
     * Creates a builder. Builder can be modified to create {@link ScenarioStorage}.
     *
     * @return builder for {@link ScenarioStorage}
     */
    public static Builder builder() {
        return new Builder();
    }

    public GoalCache getResultCache() {
        return resultCache;
    }

    public ScenarioCache getScenarioCache() {
        return scenarioCache;
    }

    /**
     * Stops cache and history
     */
    public void terminate() {
        resultCache.terminate();
        scenarioCache.terminate();
    }

    /**
     * Builder to configure ScenarioStorage
     */
    public static final class Builder {
        /**
         * Used unless setCacheKey is called; setting null is accepted here and fails later in
         * build.
         */
        private CacheExtensionKey cacheKey = new NullCacheProvider();
        private boolean persistent;

        /**
         * Creates {@link ScenarioStorage} using current builder
         *
         * @return created {@link ScenarioStorage}
         */
        public ScenarioStorage build() {
            return new ScenarioStorage(this);
        }

        /**
         * Sets the cache key that provides the storages and their locations.
         *
         * @param cacheKey key to use
         * @return instance of current builder with changed field
         */
        public Builder setCacheKey(CacheExtensionKey cacheKey) {
            this.cacheKey = cacheKey;
            return this;
        }

        /**
         * Sets if storages persist its data
         *
         * @param persistent true if persist
         * @return instance of current builder with changed field
         */
        public Builder setPersistent(boolean persistent) {
            this.persistent = persistent;
            return this;
        }
    }
}
