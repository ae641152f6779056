/*
 * Builds the cache service's two stores and keeps a configuration for each, handing them out by
 * CacheType. Callers go through builder(context), may replace either CacheFactory, then call
 * build(); the constructor opens a store for each enabled flag, and the two getters map CACHE and
 * HISTORY to the matching field.
 */
package com.velnenor.agent.egfw.cache;

import android.content.Context;

import java.util.Objects;

/**
 * Top level factory for the cache API. It provides access to data stored.
 */
public final class CacheBuilder implements CacheExtensionKey {

    /**
     * Stays null when the cache flag is off, so getStore(CacheType.CACHE) then returns null.
     */
    private CacheStore cacheStore;

    private CacheStore historyStore;

    private final CacheFactory cacheConfig;

    private final CacheFactory historyConfig;

    private CacheBuilder(Builder builder) {
        // The context is checked even when no store is opened, and a null config passed to a
        // setter fails here with a NullPointerException rather than later in getConfig.
        Objects.requireNonNull(builder.mContext);
        cacheConfig = Objects.requireNonNull(builder.cacheConfig);
        historyConfig = Objects.requireNonNull(builder.historyConfig);
        if (builder.cacheEnabled) {
            cacheStore = TimedCache.builder(builder.mContext, "cache.db").build();
        }
        if (builder.historyEnabled) {
            historyStore = BasicCache.builder(builder.mContext, "history.db").build();
        }
    }

    /**
     * Constructs a {@link Builder}. Use to configure individual stores for the caching framework.
     *
     * @param context to be associated with this builder
     * @return a new builder
     */
    public static Builder builder(Context context) {
        return new Builder(context);
    }

    @Override
    public CacheStore getStore(CacheType type) {
        // A null type, or any value other than CACHE and HISTORY, falls through and yields null.
        CacheStore result = null;
        if (CacheType.CACHE == type) {
            result = cacheStore;
        } else if (CacheType.HISTORY == type) {
            result = historyStore;
        }
        return result;
    }

    @Override
    public CacheFactory getConfig(CacheType type) {
        CacheFactory config = null;
        if (CacheType.CACHE == type) {
            config = cacheConfig;
        } else if (CacheType.HISTORY == type) {
            config = historyConfig;
        }
        return config;
    }

    /**
     * Allows for creation and configuration of individual caches for the service.
     */
    public static final class Builder {
        private Context mContext;
        private boolean cacheEnabled = true;
        private boolean historyEnabled = true;
        private CacheFactory cacheConfig;
        private CacheFactory historyConfig;

        /**
         * Both configs start as CacheFactory defaults (lifetime 10 days, timeout 5 minutes), so
         * build() succeeds without any setter call.
         */
        public Builder(Context context) {
            this.mContext = context;
            setCacheConfig(CacheFactory.builder().build());
            setHistoryConfig(CacheFactory.builder().build());
        }

        public CacheBuilder build() {
            return new CacheBuilder(this);
        }

        public Builder setCacheConfig(CacheFactory cacheConfig) {
            this.cacheConfig = cacheConfig;
            return this;
        }

        public Builder setHistoryConfig(CacheFactory historyConfig) {
            this.historyConfig = historyConfig;
            return this;
        }
    }


}
