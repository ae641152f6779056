package com.draratro.csx.sagent.core.common.recipe_manager;

import com.draratro.csx.sagent.recipe.common.api.event.Event;

/**
 * EventRecord is a record representing an event.
 * @see SentenceInteraction
 * @see Event
 */
public final class EventRecord extends SentenceInteraction {
	private final Event mEvent;

	/**
	 * @param event
	 * @param sentenceUniqueId
	 * @param interactionId
	 */
	public EventRecord(Event event, String sentenceUniqueId, String interactionId) {
		// The sentence and interaction IDs live in the base class and are printed by its toString.
		super(sentenceUniqueId, interactionId);
		mEvent = event;
	}

	public Event getEvent() {
		return mEvent;
	}

	/**
	 * EventRecord is converted into String format.
	 */
	@Override
    public String toString() {
		// Appends ':' and the event's text to the base form. A null event prints as "null".
		return new StringBuilder(super.toString()).append(':').append(mEvent).toString();
	}
}
