package com.velnenor.agent.egfw.cache;

/**
 * Contract for the stores and configuration values used by the cache.
 */
public interface CacheExtensionKey {

    /**
     * The type of cache to query from.
     */
    enum CacheType {
        /**
         * Each constant selects its own store and config. Implementations may return null for
         * either, as NullCacheProvider does and CacheBuilder does for a disabled store.
         */
        CACHE,
        HISTORY
    }

    /**
     * Fetches a store useful for persisting data for the caller.
     *
     * @param type the kind of cache
     * @return the associated cache
     */
    CacheStore getStore(CacheType type);

    /**
     * Fetches configuration attributes needed to operate the cache store.
     *
     * @param type the kind of configuration
     * @return the associated settings
     */
    CacheFactory getConfig(CacheType type);

}
