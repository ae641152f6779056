package com.draratro.csx.sagent.fw.cache.integration;

import com.draratro.csx.sagent.fw.cache.Cache;

/**
 * Distributed variant of {@link Cache}.
 *
 */
public interface DistributedCache extends Cache { // NOPMD
}
