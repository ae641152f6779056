package com.velnenor.agent.egfw.cache;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

/**
 * A stored cache entry, created from a {@link CacheInput}.
 */
public final class CacheEntry2 {

    private final CacheGoal goal;

    private final long dateTime;

    private final List<Long> childIds;

    private final long mDuration;

    private final TimeUnit unit;

    private final String mUserId;

    private CacheEntry2(Builder builder) {
        // The goal, child ids and unit are required. The duration may be 0 and the user id may be
        // null.
        this.goal = Objects.requireNonNull(builder.goal);
        this.dateTime = builder.dateTime;
        this.childIds = Objects.requireNonNull(builder.childIds);
        this.mDuration = builder.mDuration;
        this.unit = Objects.requireNonNull(builder.unit);
        this.mUserId = builder.mUserId;
    }

    /**
     * Constructs a Builder instance.
     *
     * @return builder
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * The {@code CacheGoal} of this entry.
     *
     * @return the goal
     */
    public CacheGoal getGoal() {
        return goal;
    }

    /**
     * The {@link TimeUnit} used when calculating the expiration date.
     *
     * @return the time unit used by entry
     */
    public TimeUnit getUnit() {
        return unit;
    }

    /**
     * Retrieves the insert time of this entry.
     *
     * @return time at which this entry was added to cache
     */
    public long getDateTime() {
        return dateTime;
    }

    /**
     * Retrieves the IDs of this entry's children.
     *
     * @return list of child IDs
     */
    public List<Long> getChildIds() {
        // Returns the same list handed to the builder, so changes made through either reference
        // show in both.
        return childIds;
    }

    /**
     * Returns whether this entry is no longer valid.
     *
     * @param time to use for comparison (usually retrieved from
     * {@code System.currentTimeMillis()})
     * @return true if the entry's date is after {@code time} or its expiration date is not after
     * {@code time}
     */
    public boolean isExpired(long time) {
        // An entry stamped later than the given time counts as expired rather than fresh.
        if (dateTime > time) {
            return true;
        }

        // Example: dateTime 1000 with 5 SECONDS expires at 6000, and counts as expired at exactly
        // 6000. A zero duration is expired from its own timestamp on. toMillis saturates at
        // Long.MAX_VALUE, so a huge duration makes the sum wrap negative and the entry reads as
        // expired.
        long expiryDate = dateTime + unit.toMillis(mDuration);
        return expiryDate <= time;
    }

    /**
     * Retrieves the duration of an entry. Usage is dependent on the {@link
     * #getUnit()} to assign the correct physical value.
     *
     * @return number of time units for this entry to be valid
     */
    public long getDuration() {
        return mDuration;
    }

    /**
     * Gets the user ID associated with this entry.
     *
     * @return the user.
     */
    public String getUserId() {
        return mUserId;
    }

    @Override
    public String toString() {
        return "CacheEntry{" +
                "mGoal=" + goal +
                ", mDateTime=" + dateTime +
                ", mChildIds=" + childIds +
                ", mDuration=" + mDuration +
                ", mUnit=" + unit +
                ", mUserId=" + mUserId +
                "}";
    }

    public static final class Builder {
        private CacheGoal goal;
        private long dateTime;
        private List<Long> childIds;
        private long mDuration;
        private TimeUnit unit;
        private String mUserId;

        public Builder() {
            // Defaults to the builder's creation time in milliseconds unless setDateTime overrides
            // it.
            dateTime = System.currentTimeMillis();
        }

        public CacheEntry2 build() {
            return new CacheEntry2(this);
        }

        public Builder setGoal(CacheGoal goal) {
            this.goal = goal;
            return this;
        }

        public Builder setDateTime(long dateTime) {
            this.dateTime = dateTime;
            return this;
        }

        public Builder setChildIds(List<Long> childIds) {
            this.childIds = childIds;
            return this;
        }

        public Builder setDuration(long duration) {
            this.mDuration = duration;
            return this;
        }

        public Builder setUnit(TimeUnit unit) {
            this.unit = unit;
            return this;
        }

        public Builder setUserId(String userId) {
            this.mUserId = userId;
            return this;
        }
    }
}
