/*
 * Base for interaction records, holding a sentence unique ID and an interaction ID fixed at
 * construction.
 */
package com.draratro.csx.sagent.core.common.recipe_manager;

import com.google.common.base.MoreObjects;

/**
 * Base class of SentenceRecord, EventRecord and ObjectRecord
 */
public abstract class SentenceInteraction {
	private final String mSentenceUniqueId;

	private final String mInteractionId;

	/**
	 * Package-private, so only classes in this package can extend it.
	 */
	SentenceInteraction(String sentenceUniqueId, String interactionId) {
		mSentenceUniqueId = sentenceUniqueId;
		mInteractionId = interactionId;
	}

	public String getInteractionId() {
		return mInteractionId;
	}

	public String getSentenceUniqueId() {
		return mSentenceUniqueId;
	}

	/**
	 * SentenceInteraction is converted into String format.
	 */
	@Override
	public String toString() {
		// Always names the base class, not the subclass, e.g.
		// SentenceInteraction{mSentenceUniqueId=s1, mInteractionId=i1}.
		return MoreObjects.toStringHelper(SentenceInteraction.class)
				.add("mSentenceUniqueId", mSentenceUniqueId)
				.add("mInteractionId", mInteractionId)
				.toString();
	}
}
