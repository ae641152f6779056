package com.velnenor.agent.egfw.engine.impl.scenario;

import com.velnenor.agent.egfw.cache.CacheExtensionKey;
import com.velnenor.agent.egfw.cache.DefaultCacheExtensionKey;

/**
 * Holds the result cache and the scenario cache that are used while
 * executing scenarios.
 */
public class ScenarioStorage {
    private final ResultCache resultCache;
    private final ScenarioCache scenarioCache;


    private ScenarioStorage(Builder builder) {
        // Both caches take the persistent flag from the builder, but each uses its own storage
        // type from the key: CACHE for results, HISTORY for scenarios.
        resultCache = ResultCache.builder(builder.cacheKey.getStorage(CacheExtensionKey.Type.CACHE))
                .setLocation(builder.cacheKey.getLocation(CacheExtensionKey.Type.CACHE))
                .setPersistent(builder.persistent)
                .build();
        scenarioCache = ScenarioCache.builder(builder.cacheKey.getStorage(CacheExtensionKey.Type.HISTORY))
                .setLocation(builder.cacheKey.getLocation(CacheExtensionKey.Type.HISTORY))
                .setPersistent(builder.persistent)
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

    public ResultCache getResultCache() {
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
        private CacheExtensionKey cacheKey = new DefaultCacheExtensionKey();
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
