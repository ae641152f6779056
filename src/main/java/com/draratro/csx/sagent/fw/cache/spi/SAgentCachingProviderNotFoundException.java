/*
 * Unchecked exception, extending the cache package's runtime exception, with no added members.
 */
package com.draratro.csx.sagent.fw.cache.spi;

import com.draratro.csx.sagent.fw.cache.SAgentCacheException;

public class SAgentCachingProviderNotFoundException extends SAgentCacheException {
}
