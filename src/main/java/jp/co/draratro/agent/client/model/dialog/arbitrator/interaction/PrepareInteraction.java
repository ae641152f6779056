/*
 * Tracks a batch of background prepare events as one interaction and reports progress to a
 * PrepareListener. The constructor wraps the events in a PrepareRequest for the base Interaction
 * and creates one EventListener per event. The caller fetches a listener with
 * getDialogConductBgListener and hands it to the background task. When a task ends, its listener
 * stores the error code and result and calls onEventResult. That fires a per-event hook and, once
 * every listener has a result, an overall success or failure hook that sets mPrepareState and
 * notifies the PrepareListener. Subclasses change this flow by overriding the protected hooks.
 */
package jp.co.draratro.agent.client.model.dialog.arbitrator.interaction;

import com.google.common.base.Preconditions;
import com.google.common.base.MoreObjects;
import com.draratro.csx.sagent.recipe.common.api.event.Event;
import com.draratro.csx.sagent.util.common.SAgentErrorCode;
import com.draratro.csx.sagent.util.common.ServiceStatus;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jp.co.draratro.agent.client.recipe.execution.result.RecipeResult;
import jp.co.draratro.agent.client.model.dialog.arbitrator.interaction.request.PrepareRequest;
import jp.co.draratro.agent.client.model.dialog.arbitrator.param.InteractionParams;
import jp.co.draratro.agent.client.model.dialog.dialog_conduct.DialogConductBgListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Interaction class (orchestrator domain) for prepare(background task) execution
 */
public class PrepareInteraction extends Interaction {
    private static final Logger mLogger = LoggerFactory.getLogger(PrepareInteraction.class);
    /**
     * The state leaves INITIAL only when every listener has a result or when
     * updatePrepareRecipeResult is called; nothing in this class sets it back to INITIAL.
     */
    public enum PrepareState {
        /**
         * no prepare event started.
         */
        INITIAL,
        /**
         * all prepare event prepared.
         */
        PREPARED,
        /**
         * at least one prepare event failed
         */
        FAILED
    }
    /**
     * Listener for preparing tasks.
     */
    protected class EventListener implements DialogConductBgListener {
        private Event mEvent;
        /**
         * Both result fields stay null until onRecipeBackgroundDialogTaskEnd runs, and a non-null
         * error code is what marks this listener as finished.
         */
        private SAgentErrorCode mErrorCode;
        private RecipeResult mRecipeResult;
        public EventListener(Event event) {
            mEvent = Preconditions.checkNotNull(event);
        }

        public SAgentErrorCode getErrorCode() {
            return mErrorCode;
        }
        public Event getEvent() {
            return mEvent;
        }

        public RecipeResult getRecipeResult() {
            return mRecipeResult;
        }

        /**
         * before onRecipeBackgroundDialogTaskEnd called, recipeResult and errorCode are null.
         * @return boolean
         */
        public boolean hasResult() {
            return mErrorCode != null;
        }
        /**
         * after onRecipeBackgroundDialogTaskEnd called, at the moment, prepare event end.
         * @return boolean
         */
        public boolean isSucceeded() {
            // A listener with no result yet counts as not succeeded, so callers need not check
            // hasResult first.
            return mErrorCode != null && SAgentErrorCode.NO_ERROR.equals(mErrorCode);
        }
        @Override
        public void onRecipeBackgroundDialogTaskEnd(SAgentErrorCode errorCode, ServiceStatus serviceStatus, RecipeResult recipeResult) {
            // The fields are written before onEventResult so that its scan over all listeners
            // counts this one as finished. A null errorCode leaves the listener unfinished, so it
            // triggers no hook and is not counted. A second call overwrites the earlier result and
            // runs the checks again.
            this.mErrorCode = errorCode;
            this.mRecipeResult = recipeResult;
            onEventResult(this);
        }
        /**
         * Task start is ignored; only the end callback changes state.
         */
        @Override
        public void onRecipeBackgroundDialogTaskStart() {
        }
        @Override
        public String toString() {
            return MoreObjects.toStringHelper(EventListener.class)
                    .add("mErrorCode", mErrorCode)
                    .add("mRecipeResult", mRecipeResult)
                    .add("mEvent", mEvent)
                    .toString();
        }
    }

    private PrepareState mPrepareState = PrepareState.INITIAL;
    /**
     * Insertion order is kept, so getRecipeResults and the logged map follow the constructor's
     * event order. Equal events share one key, so duplicates in the varargs yield a single
     * listener, and the completion check counts only distinct events.
     */
    private final Map<Event, EventListener> mEventListeners = new LinkedHashMap<>();
    private final PrepareListener mPrepareListener;
    private final String mPrepareTypeId;

    /**
     * The null and empty checks run after the super call, so the PrepareRequest is already built
     * when they throw. A null prepareTypeId gives NullPointerException and zero events gives
     * IllegalArgumentException. prepareListener is stored as given.
     */
    public PrepareInteraction(InteractionParams interactionParams, String prepareTypeId, PrepareListener prepareListener, Event ... events) {
        super(interactionParams, new PrepareRequest(events));
        mPrepareListener = prepareListener;
        mPrepareTypeId = Preconditions.checkNotNull(prepareTypeId);
        Preconditions.checkNotNull(mPrepareTypeId);
        Preconditions.checkArgument(events.length > 0);
        for (Event event : events) {
            mEventListeners.put(event, new EventListener(event));
        }
    }

    /**
     * Runs on each end callback. Example with three events ending success, failure, success: the
     * hooks send onPreparing(true), onPreparing(false), onPreparing(true). After the third
     * callback finishedCount is 3 and succeedCount is 2, so onFinishedWithFailed sets FAILED.
     * Until the last result arrives, no overall hook runs.
     */
    private void onEventResult(EventListener eventListener) {
        if (eventListener.hasResult()) {
            if (eventListener.isSucceeded()) {
                onFinishedOneEventWithSucceeded(eventListener);
            } else {
                onFinishedOneEventWithFailed(eventListener);
            }
        }
        // The counts are rebuilt from every listener instead of kept incrementally, so a repeated
        // callback does not inflate them. Once all listeners have results, each further callback
        // reaches an overall hook again.
        int finishedCount = 0;
        int succeedCount = 0;
        for (Map.Entry<Event, EventListener> entry : mEventListeners.entrySet()) {
            if (entry.getValue().hasResult()) {
                finishedCount++;
            }
            if (entry.getValue().isSucceeded()) {
                succeedCount++;
            }
        }
        if (finishedCount == mEventListeners.size()) {
            // at the moment, all eventListener result have arrived, check if all successful misson is completed or at least one failed.
            if (succeedCount == mEventListeners.size()) {
                onFinishedWithSucceeded(mEventListeners);
            } else {
                onFinishedWithFailed(mEventListeners);
            }
        }
    }
    public DialogConductBgListener getDialogConductBgListener(Event event) {
        // Returns null for an event that was not passed to the constructor.
        return mEventListeners.get(event);
    }

    public PrepareState getPrepareState() {
        return mPrepareState;
    }

    /**
     * Only succeeded listeners contribute, in constructor order, so the list can be shorter than
     * the event count or empty.
     */
    public List<RecipeResult> getRecipeResults() {
        List<RecipeResult> recipeResults = new ArrayList<>();
        for (EventListener eventListener : mEventListeners.values()) {
            if (eventListener.isSucceeded()) {
                recipeResults.add(eventListener.getRecipeResult());
            }
        }
        return recipeResults;
    }

    public boolean isSamePrepareTypeId(String prepareTypeId) {
        return mPrepareTypeId.equals(prepareTypeId);
    }

    /**
     * Method for override.
     * called when one eventListener is finished with failed
     * @param eventListener eventListener
     */
    protected void onFinishedOneEventWithFailed(EventListener eventListener) {
        mLogger.trace("PrepareInteraction#onFinishedOneEventWithFailed() : eventListener = {}", eventListener);
        // Per-event progress is sent before the overall check in onEventResult, so the listener
        // receives the last onPreparing call ahead of onPreparedSucceeded or onPreparedFailed.
        mPrepareListener.onPreparing(false, mPrepareTypeId);
    }

    /**
     * Method for override.
     * called when one eventListener is finished with success
     * @param eventListener eventListener
     */
    protected void onFinishedOneEventWithSucceeded(EventListener eventListener) {
        mLogger.trace("PrepareInteraction#onFinishedOneEventWithSucceeded() : eventListener = {}", eventListener);
        mPrepareListener.onPreparing(true, mPrepareTypeId);
    }
    /**
     * called if all event has result but at least one failed
     * @param eventListeners eventListeners
     */
    protected void onFinishedWithFailed(Map<Event, EventListener> eventListeners) {
        mLogger.trace("PrepareInteraction#onFinishedWithFailed() : eventListeners = {}", eventListeners);
        // The state is set before the listener is notified, so the listener can read it through
        // getPrepareState.
        mPrepareState = PrepareState.FAILED;
        mPrepareListener.onPreparedFailed(mPrepareTypeId);
    }

    /**
     * called if all event is finished with success
     * @param eventListeners eventListeners
     */
    protected void onFinishedWithSucceeded(Map<Event, EventListener> eventListeners) {
        mLogger.trace("PrepareInteraction#onFinishedWithSucceeded() : eventListeners = {}", eventListeners);
        mPrepareState = PrepareState.PREPARED;
        mPrepareListener.onPreparedSucceeded(mPrepareTypeId);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(PrepareInteraction.class)
                .add("super", super.toString())
                .add("mPrepareState", mPrepareState)
                .add("mPrepareTypeId", mPrepareTypeId)
                .add("mEventListeners", mEventListeners)
                .toString();
    }

    public void updatePrepareRecipeResult(RecipeResult recipeResult, SAgentErrorCode errorCode) {
        // Sets the state directly from a single error code, apart from the per-event tracking; any
        // code other than NO_ERROR, including null, gives FAILED.
        mPrepareState = SAgentErrorCode.NO_ERROR.equals(errorCode) ? PrepareState.PREPARED : PrepareState.FAILED;
        super.updateRecipeResult(recipeResult, errorCode);
    }
}
