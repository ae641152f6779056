package com.velnenor.agent.egfw.cache;

import java.util.Objects;
import java.util.concurrent.TimeUnit;

/**
 * A condition used by {@code CacheStore.lookup(CacheCondition)} and
 * {@code CacheStore.lookupWithChildren(CacheCondition, List<CacheCondition>)}.
 *
 * <p> It will match {@code CacheEntry}s whose goals match the {@code CacheGoal} of this class, and
 * have a difference between the current time and the {@code CacheEntry}s time that is less than the
 * {@code duration} and {@code unit} of this class. A shorter {@code duration} will result in a
 * {@code CacheEntry} being matched that is older than if a longer {@code duration} was used.
 */
public final class CacheCondition {

    private final CacheGoal goal;

    private final long mDuration;

    private final TimeUnit unit;

    private final String mUserId;

    private CacheCondition(Builder builder) {
        // The goal is required, so build() throws NullPointerException if setGoal was never called
        // or was given null.
        goal = Objects.requireNonNull(builder.goal);
        // The duration is counted in unit. AbstractCache skips the age window entirely when unit
        // is null.
        mDuration = builder.mDuration;
        unit = builder.unit;
        // A null user id matches entries of any user, including entries without one.
        mUserId = builder.mUserId;
    }

    /**
     * Constructs a Builder instance.
     *
     * @return builder that can be used to to construct the CacheCondition
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * The {@code CacheGoal} that
     * {@code CacheEntry}s are matched against.
     *
     * @return the goal
     */
    public CacheGoal getGoal() {
        return goal;
    }

    /**
     * Duration unit for this condition, {@code TimeUnit.SECONDS}, {@code TimeUnit.MILLISECONDS},
     * etc...
     *
     * @return the time-unit for duration
     */
    public TimeUnit getUnit() {
        return unit;
    }

    /**
     * Checks whether the given goal matches the goal of this {@code CacheCondition}.
     *
     * @param goal is the goal added to a {@code CacheEntry}
     * @return true if goals match.
     */
    public boolean matches(CacheGoal goal) {
        // Direction matters: this condition's goal must hold every property of the given goal, and
        // names must be equal.
        return this.goal.matches(goal);
    }

    /**
     * Duration for which the CacheEntry will be matched according to the
     * {@link #getUnit() unit}
     * @return duration: number of unit
     */
    public long getDuration() {
        return mDuration;
    }

    /**
     * The user id that matched entries must have, or {@code null} to match any user.
     * @return the user id
     */
    public String getUserId() {
        return mUserId;
    }


    @Override
    public String toString() {
        return "CacheCondition{" +
                "mGoal=" + goal +
                ", mDuration=" + mDuration +
                ", mUnit=" + unit +
                ", mUserId=" + mUserId +
                "}";
    }

    public static final class Builder {
        private CacheGoal goal;
        private long mDuration;
        private TimeUnit unit;
        private String mUserId;

        public CacheCondition build() {
            return new CacheCondition(this);
        }

        public Builder setGoal(CacheGoal goal) {
            // No null check here. Null is rejected only when build() runs.
            this.goal = goal;
            return this;
        }

    }

}
