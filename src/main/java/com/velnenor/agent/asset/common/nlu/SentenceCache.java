/*
 * Size-bounded Guava cache of NluResult objects keyed by their NluId; store indexes a result under
 * its own ID and lookup returns it as an Optional, absent when never stored or already evicted.
 */
package com.velnenor.agent.asset.common.nlu;

import com.google.common.base.Optional;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.velnenor.agent.asset.common.nlu.result.NluId;
import com.velnenor.agent.asset.common.nlu.result.NluResult;

class SentenceCache {
    private final Cache<NluId, NluResult> cache;

    SentenceCache() {
        // By default up to 512 results are kept; beyond that Guava evicts entries.
        this(512);
    }

    SentenceCache(int cacheSize) {
        this.cache = CacheBuilder.newBuilder().maximumSize(cacheSize).build();
    }

    Optional<NluResult> lookup(NluId nluId) {
        final NluResult result = this.cache.getIfPresent(nluId);
        return Optional.fromNullable(result);
    }

    void store(NluResult result) {
        this.cache.put(result.getNluId(), result);
    }
}
