/*
 * Immutable value that pairs what to do with the interaction already being handled
 * (CurrentHandling) with what to do with a newly arrived one (NewHandling), plus the interaction
 * to cancel. Instances come only from Builder. The builder needs both handlings up front, while
 * the cancel target is optional.
 */
package jp.co.draratro.agent.client.model.dialog.arbitrator.interaction;

import com.google.common.base.Preconditions;
import com.google.common.base.MoreObjects;

public final class ArbitrationResult {

    public enum CurrentHandling {
        NO_OPERATION,
        TO_CANCEL
    }

    public enum NewHandling {
        TO_DISCARD,
        TO_RUN,
        TO_QUEUE,
        TO_PREPARE
    }

    private final CurrentHandling mCurrentHandling;

    private final Interaction mToCancelInteraction;

    private final NewHandling mNewHandling;

    private ArbitrationResult(final Builder builder) {
        mCurrentHandling = builder.mCurrentHandling;
        mNewHandling = builder.mNewHandling;
        mToCancelInteraction = builder.mToCancelInteraction;
    }

    public CurrentHandling getCurrentHandling() {
        return mCurrentHandling;
    }

    public NewHandling getNewHandling() {
        return mNewHandling;
    }

    public Interaction getToCancelInteraction() {
        return mToCancelInteraction;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(ArbitrationResult.class).add("mCurrentHandling", mCurrentHandling)
                .add("mNewHandling", mNewHandling).add("mToCancelInteraction", mToCancelInteraction)
                .toString();
    }

    public static class Builder {

        /**
         * Set once in the constructor. Unlike the cancel target, there is no default here, because
         * the caller must always decide.
         */
        private final CurrentHandling mCurrentHandling;

        /**
         * Defaults to the shared EMPTY_INTERACTION sentinel, so when no target is appended,
         * Interaction.isEmpty(getToCancelInteraction()) is true rather than the getter returning
         * null.
         */
        private Interaction mToCancelInteraction = Interaction.EMPTY_INTERACTION;

        private final NewHandling mNewHandling;

        /**
         * Either argument being null throws NullPointerException at once, so a built result always
         * carries both handlings.
         */
        public Builder(final CurrentHandling currentHandling, final NewHandling newHandling) {
            mCurrentHandling = Preconditions.checkNotNull(currentHandling);
            mNewHandling = Preconditions.checkNotNull(newHandling);
        }

        /**
         * A later call replaces an earlier one. It returns this so the call can be chained before
         * build().
         */
        public Builder appendToCancelInteraction(final Interaction interaction) {
            mToCancelInteraction = interaction;
            return this;
        }

        public ArbitrationResult build() {
            return new ArbitrationResult(this);
        }
    }
}
