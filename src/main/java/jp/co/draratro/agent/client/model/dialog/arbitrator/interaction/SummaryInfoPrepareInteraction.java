/*
 * Prepares events like PrepareInteraction but releases successful results in the order the events
 * were given, matching them by event type. mPrepareEvents holds the expected order. A success
 * whose type matches the head of that order is released; others wait in mPendingEventListeners
 * until the head reaches their type. Released listeners collect in mCurrentEventListeners, which
 * pollRecipeResults drains. Failures and overall completion go through the base class unchanged.
 */
package jp.co.draratro.agent.client.model.dialog.arbitrator.interaction;

import com.google.common.base.MoreObjects;
import com.draratro.csx.sagent.recipe.common.api.event.Event;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import jp.co.draratro.agent.client.recipe.execution.result.RecipeResult;
import jp.co.draratro.agent.client.model.dialog.arbitrator.param.InteractionParams;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SummaryInfoPrepareInteraction extends PrepareInteraction {
    private static final Logger mLogger = LoggerFactory.getLogger(SummaryInfoPrepareInteraction.class);

    private final Queue<Event> mPrepareEvents = new ConcurrentLinkedQueue<>();
    private final Queue<EventListener> mCurrentEventListeners = new ConcurrentLinkedQueue<>();
    /**
     * Successes that arrived ahead of their turn; each leaves this queue when it is released.
     */
    private final Queue<EventListener> mPendingEventListeners = new ConcurrentLinkedQueue<>();

    public SummaryInfoPrepareInteraction(InteractionParams interactionParams, String prepareTypeId, PrepareListener prepareListener, Event ... events) {
        super(interactionParams, prepareTypeId, prepareListener, events);
        Collections.addAll(mPrepareEvents, events);
    }

    /**
     * Releases one listener: it joins the current queue, the head of the expected order is
     * dropped, and only then is onPreparing(true) sent through the base hook. Example with types
     * A, B, C where B succeeds first: B waits. When A succeeds, A is released, runPendingEvent
     * finds B for the new head and releases it, then stops because C has not arrived.
     */
    private void runEvent(EventListener eventListener) {
        // With nothing left to expect, the listener is neither released nor kept.
        if (mPrepareEvents.isEmpty()) {
            return;
        }
        mCurrentEventListeners.add(eventListener);
        mPrepareEvents.remove();
        super.onFinishedOneEventWithSucceeded(eventListener);
        runPendingEvent();
    }
    private void runPendingEvent() {
        if (mPrepareEvents.isEmpty()) {
            return;
        }
        Event nextEvent = mPrepareEvents.peek();
        // runEvent recurses from here, so several pending listeners can be released in a chain;
        // a released listener is removed from this queue.
        for (EventListener eventListener : mPendingEventListeners) {
            if (nextEvent.getEventType().equals(eventListener.getEvent().getEventType())) {
                mLogger.trace("SummaryInfoPrepareInteraction#runPendingEvent() : execute pending Event = {}", eventListener.getEvent());
                mPendingEventListeners.remove(eventListener);
                // Returning right after the recursive call ends this scan, because the recursion
                // has already searched for the next head.
                runEvent(eventListener);
                return;
            }
        }
    }

    @Override
    protected void onFinishedOneEventWithSucceeded(EventListener eventListener) {
        mLogger.trace("SummaryInfoPrepareInteraction#onFinished() : eventListener = {}", eventListener);
        // Only successes arrive here. A failed event is not removed from the expected order, so
        // successes of other types behind it stay pending until an event of the failed type
        // succeeds.
        Event nextExpectedEvent = mPrepareEvents.peek();
        if (nextExpectedEvent == null) {
            mLogger.warn("SummaryInfoPrepareInteraction#onFinished() : PrepareEvents is Empty!");
        } else {
            // Types are compared, not events, so two events of the same type can take each other's
            // place.
            if (nextExpectedEvent.getEventType().equals(eventListener.getEvent().getEventType())) {
                mLogger.trace("SummaryInfoPrepareInteraction#onFinished() : execute Event = {}", eventListener.getEvent());
                runEvent(eventListener);
            } else {
                mLogger.trace("SummaryInfoPrepareInteraction#onFinished() : pending Event = {}", eventListener.getEvent());
                mPendingEventListeners.add(eventListener);
            }
        }
    }
    @Override
    protected void onFinishedWithFailed(Map<Event, EventListener> eventListeners) {
        super.onFinishedWithFailed(eventListeners);
    }

    /**
     * Returns the released results in release order and empties the queue, so each result is
     * handed out once. A call with nothing newly released returns an empty list.
     */
    public synchronized List<RecipeResult> pollRecipeResults() {
        mLogger.trace("pollRecipeResults()");
        List<RecipeResult> recipeResults = new ArrayList<>();
        for (EventListener eventListener : mCurrentEventListeners) {
            mLogger.trace("pollRecipeResults() EventType = {}", eventListener.getEvent().getEventType());
            recipeResults.add(eventListener.getRecipeResult());
        }
        mCurrentEventListeners.clear();
        return recipeResults;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(SummaryInfoPrepareInteraction.class)
                .add("super", super.toString())
                .add("mPrepareEvents", mPrepareEvents)
                .add("mCurrentEventListeners", mCurrentEventListeners)
                .add("mPendingEventListeners", mPendingEventListeners)
                .toString();
    }

}
