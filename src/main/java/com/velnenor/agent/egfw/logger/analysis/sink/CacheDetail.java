package com.velnenor.agent.egfw.logger.analysis.sink;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * Collect informations and build a {@link CacheLog}'s detail part instance.
 */
public final class CacheDetail extends LogDetail {
    private final String cacheType;

    private final long recordCount;

    private CacheDetail(Builder builder) {
        // A null cache type is rejected here, so build() throws if setCacheType was never called.
        this.cacheType = Objects.requireNonNull(builder.cacheType);
        // requireNonNull boxes the long and never fails; a count left unset is stored as 0.
        this.recordCount = Objects.requireNonNull(builder.recordCount);
    }

    /**
     * An entry point for getting cache record informations.
     *
     * @return a {@link Builder}
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * Convert informations to a map.
     *
     * @return a map that has informations.
     */
    @Override
    public Map<String, Object> toMap() {
        // Both keys are always present; cacheType is never null after construction.
        Map<String, Object> map = new HashMap<>();
        map.put("cacheType", cacheType);
        map.put("recordCount", recordCount);

        return map;
    }

    /**
     * Collect informations and build a CacheDetail instance.
     */
    public static final class Builder {
        private long recordCount;
        private String cacheType;

        /**
         * Build a CacheDetail.
         *
         * @return A CacheDetail instance.
         */
        public CacheDetail build() {
            return new CacheDetail(this);
        }

        /**
         * Set a cache record count.
         *
         * @param recordCount A record count.
         * @return A {@link Builder}
         */
        public Builder setRecordCount(long recordCount) {
            this.recordCount = recordCount;
            return this;
        }

        /**
         * Set a cache type.
         *
         * @param cacheType A cache type.
         * @return A {@link Builder}
         */
        public Builder setCacheType(String cacheType) {
            this.cacheType = cacheType;
            return this;
        }
    }
}
