package com.velnenor.agent.egfw.cache;

import java.util.Objects;
import java.util.concurrent.TimeUnit;

/**
 * Configuration settings for a cache.
 */
public final class CacheFactory {

    /**
     * These units pair with the builder defaults below: a lifetime in days and a timeout in
     * minutes.
     */
    private static final TimeUnit DEFAULT_LIFETIME_UNIT = TimeUnit.DAYS;
    private static final TimeUnit DEFAULT_TIMEOUT_UNIT = TimeUnit.MINUTES;

    /**
     * lifetime is counted in lifetimeUnit and timeout in timeoutUnit. The numbers mean nothing
     * without their units.
     */
    private final long lifetime;

    private final TimeUnit lifetimeUnit;

    private final long timeout;

    private final TimeUnit timeoutUnit;


    private CacheFactory(Builder builder) {
        lifetime = builder.lifetime;
        // Both units must be non-null. requireNonNull throws NullPointerException otherwise.
        lifetimeUnit = Objects.requireNonNull(builder.lifetimeUnit);
        timeout = builder.timeout;
        timeoutUnit = Objects.requireNonNull(builder.timeoutUnit);
    }

    /**
     * Instantiates a default CacheFactory builder.
     *
     * @return a {@link CacheFactory.Builder}
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * Lifetime as configured.
     *
     * @return lifetime
     */
    public long getLifetime() {
        return lifetime;
    }

    /**
     * Lifetime unit to use when calculating expiration.
     *
     * @return lifetimeUnit
     */
    public TimeUnit getLifetimeUnit() {
        return lifetimeUnit;
    }

    /**
     * Timeout as configured.
     *
     * @return timeout
     */
    public long getTimeout() {
        return timeout;
    }

    /**
     * Timeout unit.
     *
     * @return timeoutUnit
     */
    public TimeUnit getTimeoutUnit() {
        return timeoutUnit;
    }


    /**
     * Builder for a CacheFactory.
     */
    public static final class Builder {
        private long lifetime;
        private TimeUnit lifetimeUnit;
        private long timeout;
        private TimeUnit timeoutUnit;

        public Builder() {
            // Defaults: a lifetime of 10 days and a timeout of 5 minutes.
            lifetime = 10;
            lifetimeUnit = DEFAULT_LIFETIME_UNIT;
            timeout = 5;
            timeoutUnit = DEFAULT_TIMEOUT_UNIT;
        }

        public CacheFactory build() {
            return new CacheFactory(this);
        }
    }
}
