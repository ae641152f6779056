/*
 * Carries the events of a prepare interaction. The array reference is stored and returned as is,
 * so later changes to the caller's array show through getEvents.
 */
package jp.co.draratro.agent.client.model.dialog.arbitrator.interaction.request;

import com.google.common.base.MoreObjects;
import com.draratro.csx.sagent.recipe.common.api.event.Event;

public class PrepareRequest extends InteractionRequest {
    private final Event[] mEvents;

    public PrepareRequest(Event[] events) {
        mEvents = events;
    }

    public Event[] getEvents() {
        return mEvents;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(PrepareRequest.class)
                .add("mEvents", mEvents)
                .toString();
    }
}
