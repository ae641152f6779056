package com.velnenor.agent.egfw.cache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

/**
 * {@code CacheInput} is used to encapsulate a parameter object when adding to the cache.
 */
public final class CacheInput {

    private final CacheGoal goal;

    private final List<Long> childIds;

    private final long mDuration;

    private final TimeUnit unit;

    private final String mUserId;

    private CacheInput(Builder builder) {
        goal = Objects.requireNonNull(builder.goal);
        // childIds may be null after setChildIds(null). toEntry maps that to an empty list.
        childIds = builder.childIds;
        mDuration = builder.mDuration;
        unit = builder.unit;
        mUserId = builder.mUserId;
    }

    /**
     * Builder method for {@code CacheInput}.
     *
     * @return the builder for {@code CacheInput}
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * Constructs a {@code CacheEntry2} from {@code CacheInput}.
     *
     * @param timeout      default timeout in case it is not specified by the input
     * @param timeoutUnits default time unit in case the unit is not specified
     * @return CacheEntry2
     */
    public CacheEntry2 toEntry(long timeout, TimeUnit timeoutUnits) {
        // The new entry's timestamp is the time toEntry runs, taken from the CacheEntry2.Builder
        // constructor, not the time this input was built.
        CacheEntry2.Builder builder = CacheEntry2.builder()
                                               .setGoal(goal)
                                               .setUserId(mUserId);
        // The own duration applies only if it is non-negative and a unit is set. With the builder
        // defaults (0, null), the caller's timeout is used. A duration of 0 with a unit set gives
        // an entry that is already expired.
        if (mDuration >= 0 && unit != null) {
            builder.setDuration(mDuration)
                    .setUnit(unit);
        } else {
            builder.setDuration(timeout)
                    .setUnit(timeoutUnits);
        }
        // Required because CacheEntry2 rejects a null child list.
        builder.setChildIds(childIds != null ? childIds : Collections.<Long>emptyList());
        return builder.build();
    }

    @Override
    public String toString() {
        return "CacheInput{" +
                "mGoal=" + goal +
                ", mChildIds=" + childIds +
                ", mDuration=" + mDuration +
                ", mUnit=" + unit +
                ", mUserId=" + mUserId +
                "}";
    }

    public static final class Builder {
        private CacheGoal goal;
        private List<Long> childIds;
        private long mDuration;
        private TimeUnit unit;
        private String mUserId;

        public Builder() {
            // Starts with an empty list so an input without children needs no setChildIds call.
            childIds = new ArrayList<>();
        }

        public CacheInput build() {
            return new CacheInput(this);
        }

        public Builder setGoal(CacheGoal goal) {
            this.goal = goal;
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
    }
}
