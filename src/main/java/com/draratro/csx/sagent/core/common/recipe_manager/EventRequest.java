package com.draratro.csx.sagent.core.common.recipe_manager;

import com.draratro.csx.sagent.recipe.common.api.event.Event;

/**
 * An event sent to the recipes.
 */
public final class EventRequest extends InteractionRequest {

    private final Event mEvent;

    public EventRequest(final Event event, final String interactionId, final String sentenceUniqueId) {
        super(interactionId, sentenceUniqueId);
        mEvent = event;
    }

    public Event getEvent() {
        return mEvent;
    }
}
