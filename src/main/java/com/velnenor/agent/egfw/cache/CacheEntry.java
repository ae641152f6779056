package com.velnenor.agent.egfw.cache;

/**
 * Result returned from a call to {@code CacheStore.lookup()}, used as a data container object.
 */
public final class CacheEntry {

    /**
     * Indicates that no valid data was found.
     */
    public static final CacheEntry EMPTY = builder().build();

    /**
     * An id and dateTime of -1 together with a null goal mark a result with no data, as in EMPTY.
     */
    private final long mId;

    private final CacheGoal goal;

    private final long dateTime;

    private final String mUserId;

    private CacheEntry(Builder builder) {
        mId = builder.mId;
        goal = builder.goal;
        dateTime = builder.dateTime;
        mUserId = builder.mUserId;
    }

    /**
     * Constructs an Builder instance.
     *
     * @return builder
     */
    public static Builder builder() {
        return new Builder();
    }


    /**
     * The {@code CacheGoal} of this result.
     *
     * @return the goal managing this result
     */
    public CacheGoal getGoal() {
        return goal;
    }

    /**
     * Retrieves the insert time of this result.
     *
     * @return time at which this result was added to cache
     */
    public long getDateTime() {
        return dateTime;
    }

    @Override
    public String toString() {
        return "CacheResult{" +
                "mId=" + mId +
                ", mGoal=" + goal +
                ", mDateTime=" + dateTime +
                ", mUserId=" + mUserId +
                "}";
    }

    public static final class Builder {
        private long mId;
        private CacheGoal goal;
        private long dateTime;
        private String mUserId;

        public Builder() {
            // -1 marks "not set". EMPTY relies on these defaults.
            mId = -1;
            dateTime = -1;
        }

        public CacheEntry build() {
            return new CacheEntry(this);
        }

        public Builder setId(long id) {
            this.mId = id;
            return this;
        }

        public Builder setDateTime(long dateTime) {
            this.dateTime = dateTime;
            return this;
        }

        public Builder setGoal(CacheGoal goalValue) {
            // Builds a new goal with the same name but the same property list object, not a copy.
            // A null goalValue throws NullPointerException.
            goal = CacheGoal.builder()
                    .setName(goalValue.getName())
                    .setProperties(goalValue.getProperties()).build();
            return this;
        }
    }
}
