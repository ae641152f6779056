package com.draratro.csx.sagent.core.common.recipe_manager;

import com.draratro.csx.sagent.util.common.SAgentErrorCode;
import com.draratro.csx.sagent.util.common.SAgentException;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * SentenceRecord is a record of each sentences and other information.
 * RecipeName is saved in order to know which Recipe generates this sentence.
 * @see SentenceInteraction
 */
public final class SentenceRecord extends SentenceInteraction {
	private List<Integer> mSentenceIndexes = new ArrayList<Integer>();
	private List<String> mSentences = new ArrayList<String>();
	private Calendar mCalendar;        // TimeStamp
	private boolean mEnabled;          // Is this record enabled?
	private final String mRecipeName;

	/**
	 * Initializes SentenceRecord with specified values.
	 * @param calendar is the TimeStamp.
	 */
	public SentenceRecord(List<String> sentences, List<Integer> index, Calendar calendar, boolean enabled,
			String sentenceUniqueId, String recipeName, String interactionId) {
		super(sentenceUniqueId, interactionId);

		// At least one sentence is required because getSentence reads index 0. The index list may
		// be empty but not null.
		if (sentences == null
				|| sentences.size() == 0
				|| index == null) {

			throw new SAgentException(
					SAgentErrorCode.UNKNOWN_ERROR,
					"RecipeManagerSentence() is called illegally");
		}

		// The lists are kept by reference, not copied, so later changes by the caller show up
		// here. This replaces the field initializers.
		mSentences = sentences;
		mSentenceIndexes = index;
		mCalendar = calendar;
		mEnabled = enabled;
		mRecipeName = recipeName;
	}

	public String getRecipeName() {
		return mRecipeName;
	}

	public String getSentence() {
		return mSentences.get(0);
	}

	public List<String> getSentences() {
		return mSentences;
	}

	/**
	 * SentenceRecord is converted into String format.
	 */
	@Override
	public String toString() {
		// Needs a non-null calendar, which the constructor does not check.
		StringBuilder builder = new StringBuilder(super.toString() + ":" +
				mCalendar.toString() + ":" + mEnabled + ":");

		for (int i = 0; i < mSentences.size(); i++) {
			builder.append("[");
			// There may be fewer indexes than sentences, and missing ones print empty. For
			// example, sentences ["a","b"] with index [5] give "[5:a][:b]".
			builder.append(i < mSentenceIndexes.size() ? mSentenceIndexes.get(i) : "");
			builder.append(":");
			builder.append(mSentences.get(i));
			builder.append("]");
		}

		builder.append(":").append(mRecipeName);
		return builder.toString();
	}
}
