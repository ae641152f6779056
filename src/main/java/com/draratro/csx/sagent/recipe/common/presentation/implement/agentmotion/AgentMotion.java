package com.draratro.csx.sagent.recipe.common.presentation.implement.agentmotion;

import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.common.util.common.Transportable;

/**
 * This class represents agent's motion.
 */
public class AgentMotion implements Transportable {
    /**
     * Never null; the constructor rejects a null id.
     */
    private final String mMotionId;
    private final long mStartDelayMillis;
    private final String mMovieId;
    private final long mMovieStartDelayMillis;

    /**
     * Motion that starts at once with no movie.
     */
    public AgentMotion(String motionId) {
        this(motionId, 0, null, 0);
    }

    public AgentMotion(String motionId, long startDelayMillis) {
        this(motionId, startDelayMillis, null, 0);
    }

    /**
     * @param motionId
     *            Motion id. It can be retrieved by {@link AgentMotion#getMotionId()}.
     * @param startDelayMillis
     *            the amount of time agent's motion should be delayed before it starts moving [msec].
     */
    public AgentMotion(String motionId, long startDelayMillis, String movieId, long movieStartDelayMillis) {
        // A null motion id throws NullPointerException here, before any field is set.
        this.mMotionId = Preconditions.checkNotNull(motionId);
        this.mStartDelayMillis = startDelayMillis;
        // May be null when the motion has no movie; equals and hashCode accept null.
        this.mMovieId = movieId;
        // Only has meaning when a movie id is given; the short constructors set it to 0.
        this.mMovieStartDelayMillis = movieStartDelayMillis;
    }

    /**
     * @param motionId
     *            Motion id. It can be retrieved by {@link AgentMotion#getMotionId()}.
     * @param movieId
     *            Movie id. It can be retrieved by {@link AgentMotion#getMovieId()}.
     * @see AgentMotion#getMovieId()
     * @see AgentMotion#getMovieStartDelayMillis()
     */
    public AgentMotion(String motionId, String movieId) {
        // Motion and movie both start at once, with both delays 0.
        this(motionId, 0, movieId, 0);
    }

    /**
     * Two motions are equal only when id, movie id and both delays all match, e.g. a start delay
     * of 0 and one of 100 differ.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof AgentMotion)) {
            return false;
        }
        AgentMotion another = (AgentMotion) obj;
        return Objects.equal(mMotionId, another.mMotionId)
                && Objects.equal(mStartDelayMillis, another.mStartDelayMillis)
                && Objects.equal(mMovieId, another.mMovieId)
                && Objects.equal(mMovieStartDelayMillis, another.mMovieStartDelayMillis);
    }

    /**
     * @return Motion id
     */
    public String getMotionId() {
        return mMotionId;
    }

    /**
     * @return Movie id
     */
    public String getMovieId() {
        return mMovieId;
    }

    /**
     * @return the amount of time movie should be delayed before it starts [msec].
     */
    public long getMovieStartDelayMillis() {
        return mMovieStartDelayMillis;
    }

    /**
     * @return the amount of time agent's motion should be delayed before it starts moving [msec].
     */
    public long getStartDelayMillis() {
        return mStartDelayMillis;
    }

    /**
     * Built from the same four fields as equals, so equal motions share a hash code.
     */
    @Override
    public int hashCode() {
        return Objects.hashCode(mMotionId, mStartDelayMillis, mMovieId, mMovieStartDelayMillis);
    }

    @Override
    public String toString() {
        return com.google.common.base.MoreObjects.toStringHelper(this)
                .addValue(mMotionId)
                .addValue(mStartDelayMillis)
                .addValue(mMovieId)
                .addValue(mMovieStartDelayMillis)
                .toString();
    }
}
