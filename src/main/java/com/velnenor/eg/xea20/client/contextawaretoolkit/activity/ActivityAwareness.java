/*
 * Derives four linked activity states from raw activity reports and from a periodic clock, and
 * passes each new state to registered listeners. An activity report runs the full chain in one
 * posted action: raw, then rounded, then short term, then middle term, with each stage reading the
 * state its predecessor just stored. The clock path re-runs only the short-term and middle-term
 * stages. A Handler loop, gated by a locked flag, repeats the clock path every 5000 ms between
 * resumeCurrentTimeUpdate and pauseCurrentTimeUpdate. Listener additions and removals are deferred
 * to the awareness client thread.
 */
package com.velnenor.eg.xea20.client.contextawaretoolkit.activity;

import static com.velnenor.eg.xea20.client.contextawaretoolkit.activity.ActivityAwarenessStateName.MIDDLE_TERM_ACTIVITY_STATE;
import static com.velnenor.eg.xea20.client.contextawaretoolkit.activity.ActivityAwarenessStateName.RAW_ACTIVITY_STATE;
import static com.velnenor.eg.xea20.client.contextawaretoolkit.activity.ActivityAwarenessStateName.ROUNDED_ACTIVITY_STATE;
import static com.velnenor.eg.xea20.client.contextawaretoolkit.activity.ActivityAwarenessStateName.SHORT_TERM_ACTIVITY_STATE;

import android.os.Handler;

import com.velnenor.eg.xea20.client.contextawaretoolkit.AwarenessClient;
import com.velnenor.eg.xea20.client.contextawaretoolkit.AwarenessComponent;
import com.velnenor.eg.xea20.client.contextawaretoolkit.StateStore;
import com.velnenor.eg.xea20.client.contextawaretoolkit.StateUpdateAction;
import com.velnenor.eg.xea20.client.contextawaretoolkit.StateUpdateEventFilter;
import com.velnenor.eg.xea20.client.contextawaretoolkit.activity.middleterm.MiddleTermActivityState;
import com.velnenor.eg.xea20.client.contextawaretoolkit.activity.raw.RawActivityState;
import com.velnenor.eg.xea20.client.contextawaretoolkit.activity.raw.RawActivityType;
import com.velnenor.eg.xea20.client.contextawaretoolkit.activity.rounded.RoundedActivityState;
import com.velnenor.eg.xea20.client.contextawaretoolkit.activity.shortterm.ShortTermActivityState;

import java.util.HashSet;
import java.util.Set;

/**
 * Activity awareness implementation.
 */
public class ActivityAwareness extends AwarenessComponent {
    /**
     * Trigger name passed to post for an activity report; listeners receive it in onPreUpdate and
     * onPostUpdate, which tells them which path produced the states.
     */
    public static final String UPDATE_TRIGGER_ACTIVITY_UPDATE = "ActivityUpdate";
    /**
     * Trigger name for the clock path, used both by onStart and by each tick of the periodic
     * runnable.
     */
    public static final String UPDATE_TRIGGER_TIME_UPDATE = "TimeUpdate";

    /**
     * Delay in milliseconds between ticks of the clock path, so while it runs the short-term state
     * is re-evaluated about every 5 seconds even with no new activity report.
     */
    private static final long UPDATE_CURRENT_TIME_DURATION = 5000;

    /**
     * Shared by every instance and filled once by the static block with the four state names; the
     * constructor hands it to the base class, and onStateUpdated dispatches exactly these four
     * tags.
     */
    private static final StateUpdateEventFilter FILTER = new StateUpdateEventFilter();

    static {
        FILTER.addStateName(RAW_ACTIVITY_STATE);
        FILTER.addStateName(ROUNDED_ACTIVITY_STATE);
        FILTER.addStateName(SHORT_TERM_ACTIVITY_STATE);
        FILTER.addStateName(MIDDLE_TERM_ACTIVITY_STATE);
    }

    private final Object mCurrentTimeUpdateRunningLock = new Object();
    /**
     * A HashSet keeps each listener once by equals and hashCode, so registering the same listener
     * twice still gives one callback per update.
     */
    private final Set<ActivityAwarenessListener> mListenerSet = new HashSet<>();
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this object, so
     * construction needs a thread with a Looper, and the periodic runnable runs on that thread.
     */
    private final Handler mHandler = new Handler();

    /**
     * True only between resumeCurrentTimeUpdate and pauseCurrentTimeUpdate; the runnable reads it
     * under the lock to decide whether to keep repeating.
     */
    private boolean mCurrentTimeUpdateRunning = false;
    private Runnable mCurrentTimeUpdateRunnable = new Runnable() {

        @Override
        public void run() {
            // Checking the flag first lets a copy that was already queued when pause was called
            // exit without posting work or rescheduling itself.
            synchronized (mCurrentTimeUpdateRunningLock) {
                if (!mCurrentTimeUpdateRunning) {
                    return;
                }
            }
            // Removing any other queued copy before reposting keeps at most one tick pending. For
            // example, two resume calls queue two copies; the first to run removes the second, so
            // ticks stay 5000 ms apart instead of doubling.
            mHandler.removeCallbacks(this);
            requestCurrentTimeUpdate();
            mHandler.postDelayed(this, UPDATE_CURRENT_TIME_DURATION);
        }
    };

    /**
     * Creates a component with the given client and event filter.
     *
     * @param awarenessClient The client to wrap up.
     */
    public ActivityAwareness(final AwarenessClient awarenessClient) {
        super(awarenessClient, FILTER);
    }

    private void onMiddleTermActivityUpdated(final MiddleTermActivityState middleTermActivityState) {
        for (ActivityAwarenessListener listener : mListenerSet) {
            listener.onMiddleTermActivityUpdated(middleTermActivityState);
        }
    }

    private void onRawActivityUpdated(final RawActivityState rawActivityState) {
        for (ActivityAwarenessListener listener : mListenerSet) {
            listener.onRawActivityUpdated(rawActivityState);
        }
    }

    private void onRoundedActivityUpdated(final RoundedActivityState roundedActivityState) {
        for (ActivityAwarenessListener listener : mListenerSet) {
            listener.onRoundedActivityUpdated(roundedActivityState);
        }
    }

    private void onShortTermActivityUpdated(final ShortTermActivityState shortTermActivityState) {
        for (ActivityAwarenessListener listener : mListenerSet) {
            listener.onShortTermActivityUpdated(shortTermActivityState);
        }
    }

    /**
     * Posts a clock-triggered action that recomputes the short-term state against the current
     * wall-clock time and then the middle-term state. The order matters because the middle-term
     * step reads the short-term state just stored.
     */
    private void requestCurrentTimeUpdate() {
        getAwarenessClient().post(UPDATE_TRIGGER_TIME_UPDATE, new StateUpdateAction() {

            @Override
            public void update(final StateStore stateStore) {
                updateShortTermActivityState(stateStore, System.currentTimeMillis());
                updateMiddleTermActivityState(stateStore);
            }
        });
    }

    /**
     * Reads the previous middle-term state and the current short-term state from the store (null
     * if never stored) and writes back the result of nextState. The other three update helpers
     * follow the same read-previous, compute, put pattern.
     */
    private static void updateMiddleTermActivityState(final StateStore store) {
        store.putState(
                MIDDLE_TERM_ACTIVITY_STATE,
                MiddleTermActivityState.nextState((MiddleTermActivityState)store.getState(
                        MIDDLE_TERM_ACTIVITY_STATE, null),
                        (ShortTermActivityState)store.getState(SHORT_TERM_ACTIVITY_STATE, null)));
    }

    private static void updateRawActivityState(final StateStore store,
            final RawActivityType rawActivityType,
            final long activityTimeStamp) {
        store.putState(
                RAW_ACTIVITY_STATE,
                RawActivityState.nextState((RawActivityState)store.getState(RAW_ACTIVITY_STATE,
                        null), rawActivityType, activityTimeStamp));
    }

    /**
     * The rounded stage reads only its own previous state and the raw state, so it must run after
     * updateRawActivityState in the same action.
     */
    private static void updateRoundedActivityState(final StateStore store) {
        store.putState(
                ROUNDED_ACTIVITY_STATE,
                RoundedActivityState.nextState((RoundedActivityState)store.getState(
                        ROUNDED_ACTIVITY_STATE, null),
                        (RawActivityState)store.getState(RAW_ACTIVITY_STATE, null)));
    }

    /**
     * The timestamp is passed separately from the rounded state, so the clock path can advance
     * this stage without a new rounded state.
     */
    private static void updateShortTermActivityState(final StateStore store, final long timestamp) {
        store.putState(
                SHORT_TERM_ACTIVITY_STATE,
                ShortTermActivityState.nextState((ShortTermActivityState)store.getState(
                        SHORT_TERM_ACTIVITY_STATE, null),
                        (RoundedActivityState)store.getState(ROUNDED_ACTIVITY_STATE, null),
                        timestamp));
    }

    /**
     * Relays the trigger name to every listener; for actions posted here it is one of the two
     * UPDATE_TRIGGER constants.
     */
    @Override
    public void onPostUpdate(final String updateTriggerName) {
        for (ActivityAwarenessListener listener : mListenerSet) {
            listener.onPostUpdate(updateTriggerName);
        }
    }

    @Override
    public void onPreUpdate(final String updateTriggerName) {
        for (ActivityAwarenessListener listener : mListenerSet) {
            listener.onPreUpdate(updateTriggerName);
        }
    }

    /**
     * Starting the component runs the clock path once right away. It does not set the running
     * flag, so the periodic loop begins only with resumeCurrentTimeUpdate.
     */
    @Override
    public void onStart() {
        requestCurrentTimeUpdate();
    }

    @Override
    public void onStateUpdated(final String updateTriggerName,
            final String tag,
            final Object state) {
        // Switching on a null tag throws NullPointerException, and any tag other than the four
        // state names is ignored. Each cast requires the state object to be the class that matches
        // its tag, otherwise it throws ClassCastException.
        switch (tag) {
            case RAW_ACTIVITY_STATE:
                onRawActivityUpdated((RawActivityState)state);
                break;
            case ROUNDED_ACTIVITY_STATE:
                onRoundedActivityUpdated((RoundedActivityState)state);
                break;
            case SHORT_TERM_ACTIVITY_STATE:
                onShortTermActivityUpdated((ShortTermActivityState)state);
                break;
            case MIDDLE_TERM_ACTIVITY_STATE:
                onMiddleTermActivityUpdated((MiddleTermActivityState)state);
                break;
            default:
                break;
        }
    }

    @Override
    public void onStop() {
    }

    /**
     * Pauses the periodic current time update.
     */
    public void pauseCurrentTimeUpdate() {
        // Clearing the flag before removing callbacks means any copy that escapes removal still
        // returns at its flag check.
        synchronized (mCurrentTimeUpdateRunningLock) {
            mCurrentTimeUpdateRunning = false;
        }
        mHandler.removeCallbacks(mCurrentTimeUpdateRunnable);
    }

    /**
     * Register a listener for the purpose of getting updates.
     *
     * @param listener The listener to register.
     */
    public void registerListener(final ActivityAwarenessListener listener) {
        // The add runs later on the awareness client thread, not on the caller's thread, so the
        // listener takes effect only once that task has run.
        getAwarenessClient().runOnAwarenessClientThread(new Runnable() {
            @Override
            public void run() {
                mListenerSet.add(listener);
            }
        });
    }

    /**
     * Requests an activity type update.
     *
     * @param rawActivityType     The raw activity type.
     * @param updateTimeTimeStamp The update time stamp.
     */
    public void requestActivityTypeUpdate(final RawActivityType rawActivityType,
            final long updateTimeTimeStamp) {
        // The caller's timestamp stamps both the raw and the short-term stage of this report.
        getAwarenessClient().post(UPDATE_TRIGGER_ACTIVITY_UPDATE, new StateUpdateAction() {
            @Override
            public void update(final StateStore store) {
                // The order is required: each step reads from the store the state that the
                // previous line just put.
                updateRawActivityState(store, rawActivityType, updateTimeTimeStamp);
                updateRoundedActivityState(store);
                updateShortTermActivityState(store, updateTimeTimeStamp);
                updateMiddleTermActivityState(store);
            }
        });
    }

    /**
     * Resume current time update.
     */
    public void resumeCurrentTimeUpdate() {
        synchronized (mCurrentTimeUpdateRunningLock) {
            mCurrentTimeUpdateRunning = true;
        }
        // Posting while already running adds no extra ticks, because each tick removes duplicate
        // copies before rescheduling.
        mHandler.post(mCurrentTimeUpdateRunnable);
    }

    /**
     * Unregister a listener.
     *
     * @param listener The listener to unregister.
     */
    public void unregisterListener(final ActivityAwarenessListener listener) {
        getAwarenessClient().runOnAwarenessClientThread(new Runnable() {
            @Override
            public void run() {
                // The contains check only skips remove for absent listeners; removing an absent
                // element from a HashSet already does nothing.
                if (mListenerSet.contains(listener)) {
                    mListenerSet.remove(listener);
                }
            }
        });
    }

    /**
     * Listener for activity awareness.
     */
    public interface ActivityAwarenessListener {

        /**
         * Triggered whenever a new middle-term activity state is calculated.
         *
         * @param state The new state.
         */
        void onMiddleTermActivityUpdated(final MiddleTermActivityState state);

        /**
         * Triggered whenever the updates are done on the client queue.
         *
         * @param updateTrigger The update trigger name.
         */
        void onPostUpdate(final String updateTrigger);

        /**
         * Triggered whenever new updates are send to the client queue.
         *
         * @param updateTrigger The update trigger name.
         */
        void onPreUpdate(final String updateTrigger);

        /**
         * Triggered whenever a new raw-activity state is calculated.
         *
         * @param state The new state.
         */
        void onRawActivityUpdated(final RawActivityState state);

        /**
         * Triggered whenever a new rounded activity state is calculated.
         *
         * @param state The new state.
         */
        void onRoundedActivityUpdated(final RoundedActivityState state);

        /**
         * Triggered whenever a new short-term activity state is calculated.
         *
         * @param state The new state.
         */
        void onShortTermActivityUpdated(final ShortTermActivityState state);
    }
}
