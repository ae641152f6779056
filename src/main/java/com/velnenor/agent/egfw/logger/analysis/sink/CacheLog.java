package com.velnenor.agent.egfw.logger.analysis.sink;

/**
 * Defines a logging for cache.
 */
public final class CacheLog extends AnalysisLog {
    /**
     * The detail is built here, so a null cacheType throws NullPointerException from CacheDetail
     * when build() is called, not when the setter runs.
     */
    private CacheLog(Builder builder) {
        super("Cache",
                CacheDetail.builder()
                        .setCacheType(builder.cacheType)
                        .setRecordCount(builder.recordCount)
                        .build());
    }

    /**
     * Returns a CacheLog builder.
     *
     * @return A {@link CacheLog.Builder}
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * Collect informations and build a {@link CacheLog} instance.
     */
    public static final class Builder {
        /**
         * Left unset this stays 0 and is logged as a record count of 0.
         */
        private long recordCount;
        private String cacheType;

        /**
         * Build a CacheLog.
         *
         * @return A CacheLog instance.
         */
        public CacheLog build() {
            return new CacheLog(this);
        }

        /**
         * Set a cache record count.
         *
         * @param cacheCount A record count.
         * @return A {@link CacheLog.Builder}
         */
        public Builder setRecordCount(long cacheCount) {
            this.recordCount = cacheCount;
            return this;
        }

        /**
         * Set a cache type.
         *
         * @param cacheType A cache type.
         * @return A {@link CacheLog.Builder}
         */
        public Builder setCacheType(String cacheType) {
            this.cacheType = cacheType;
            return this;
        }
    }
}
