package com.draratro.csx.sagent.core.common.recipe_manager;

/**
 * Base of the parts of a recipe request that belong to one interaction: the interaction id and
 * the unique id of the sentence.
 */
public abstract class InteractionRequest {

    private final String mInteractionId;

    private final String mSentenceUniqueId;

    InteractionRequest(final String interactionId, final String sentenceUniqueId) {
        mInteractionId = interactionId;
        mSentenceUniqueId = sentenceUniqueId;
    }

    public String getInteractionId() {
        return mInteractionId;
    }

    public String getSentenceUniqueId() {
        return mSentenceUniqueId;
    }
}
