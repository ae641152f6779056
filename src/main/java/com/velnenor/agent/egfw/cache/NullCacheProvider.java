/*
 * Implements the provider contract with no stores: getStore and getConfig return null for every
 * type.
 */
package com.velnenor.agent.egfw.cache;

/**
 * Provider that does nothing.
 */
public final class NullCacheProvider implements CacheExtensionKey {
    @Override
    public CacheStore getStore(CacheType type) {
        return null;
    }

    @Override
    public CacheFactory getConfig(CacheType type) {
        return null;
    }

}
