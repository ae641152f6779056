package com.velnenor.agent.egfw.cache;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Interface for interacting with a cache.
 */
public interface CacheStore {

    /**
     * Inserts a new entry into the cache.
     *
     * @param input to be added
     * @return the identifier of the cached item
     * @throws CacheException on error
     */
    long insert(CacheInput input) throws CacheException;

    /**
     * Retrieves a {@code CacheEntry} corresponding to the given condition.
     *
     * @param condition containing the goal to check for and the allowed time window
     * @return a {@code CacheEntry} that meets the criteria
     * @throws CacheException on error
     */
    CacheEntry lookup(CacheCondition condition) throws CacheException;

    /**
     * Retrieves a {@code CacheEntry} corresponding to the given condition whose children
     * satisfy the given child conditions.
     *
     * @param condition    for the parent {@code CacheEntry}
     * @param conditions for the children of the desired cache entry
     * @return a {@code CacheEntry} that meets the criteria
     * @throws CacheException on error
     */
    CacheEntry lookupWithChildren(CacheCondition condition,
                                          List<CacheCondition> conditions)
            throws CacheException;


    /**
     * Removes entries older than the given age.
     *
     * @param cutoff age that serves as the entry separator
     * @param unit   unit for which the cutoff represents
     * @throws CacheException on error
     */
    void evict(long cutoff, TimeUnit unit) throws CacheException;

    /**
     * Returns the number of entries contained in this cache.
     *
     * @return the number of entries
     * @throws CacheException on error
     */
    long size() throws CacheException;

    /**
     * Stops the cache.
     */
    void terminate();
}
