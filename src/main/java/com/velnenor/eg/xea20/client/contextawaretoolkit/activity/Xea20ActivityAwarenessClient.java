/*
 * Connects the platform's activity recognition service to an ActivityAwareness component and
 * relays its results, with verbose logging, to this class's own listeners. Each recognized
 * activity becomes an activity type update stamped with the time it was received. Each recognition
 * state change records the state, feeds an UNKNOWN raw activity, turns the periodic clock updates
 * on only for Started, and then tells listeners the new state. start() subscribes to the service,
 * enables the component and subscribes to it; stop() reverses these steps and pauses the clock
 * updates.
 */
package com.velnenor.eg.xea20.client.contextawaretoolkit.activity;

import com.velnenor.agent.egfw.spi.platform.Platform;
import com.velnenor.agent.egfw.spi.platform.PlatformException;
import com.velnenor.eg.xea20.client.contextawaretoolkit.AwarenessClient;
import com.velnenor.eg.xea20.client.contextawaretoolkit.activity.middleterm.MiddleTermActivityState;
import com.velnenor.eg.xea20.client.contextawaretoolkit.activity.raw.RawActivityState;
import com.velnenor.eg.xea20.client.contextawaretoolkit.activity.raw.RawActivityType;
import com.velnenor.eg.xea20.client.contextawaretoolkit.activity.rounded.RoundedActivityState;
import com.velnenor.eg.xea20.client.contextawaretoolkit.activity.shortterm.ShortTermActivityState;
import com.velnenor.eg.xea20.module.util.EgfwLog;
import com.velnenor.eg.xea20.pfservice.activityrecognition.ActivityRecognitionService;
import com.velnenor.eg.xea20.pfservice.activityrecognition.ActivityRecognitionState;

import java.util.HashSet;
import java.util.Set;

/**
 * Xea20 specific implementation of the activity awareness client.
 */
public class Xea20ActivityAwarenessClient {

    /**
     * Log tag for every EgfwLog call in this class.
     */
    private static final Class CLASS_TAG = Xea20ActivityAwarenessClient.class;

    /**
     * Holds each listener once and is changed only through tasks run on the awareness client
     * thread.
     */
    private final Set<Xea20ActivityAwarenessClientListener> mListenerSet = new HashSet<>();
    private final ActivityAwareness mActivityAwareness;
    /**
     * Subscribed to the component in start() and removed in stop(). Each callback logs the new
     * activity type name, or the trigger name, and then forwards the same object to every client
     * listener.
     */
    private final ActivityAwareness.ActivityAwarenessListener mActivityAwarenessListener =
            new ActivityAwareness.ActivityAwarenessListener() {
                @Override
                public void onMiddleTermActivityUpdated(
                        final MiddleTermActivityState middleTermActivityState) {
                    EgfwLog.v(CLASS_TAG, "MiddleTermActivity: "
                            + middleTermActivityState.getActivityType()
                            .name());
                    for (Xea20ActivityAwarenessClientListener listener : mListenerSet) {
                        listener.onMiddleTermActivityUpdated(middleTermActivityState);
                    }
                }

                @Override
                public void onPostUpdate(final String updateTriggerName) {
                    EgfwLog.v(CLASS_TAG, "onPostUpdate: " + updateTriggerName);
                    for (Xea20ActivityAwarenessClientListener listener : mListenerSet) {
                        listener.onPostUpdate(updateTriggerName);
                    }
                }

                @Override
                public void onPreUpdate(final String updateTriggerName) {
                    EgfwLog.v(CLASS_TAG, "onPreUpdate: " + updateTriggerName);
                    for (Xea20ActivityAwarenessClientListener listener : mListenerSet) {
                        listener.onPreUpdate(updateTriggerName);
                    }
                }

                @Override
                public void onRawActivityUpdated(final RawActivityState rawActivityState) {
                    EgfwLog.v(CLASS_TAG, "RawActivity: "
                            + rawActivityState.getActivityType()
                            .name());
                    for (Xea20ActivityAwarenessClientListener listener : mListenerSet) {
                        listener.onRawActivityUpdated(rawActivityState);
                    }
                }

                @Override
                public void onRoundedActivityUpdated(
                        final RoundedActivityState roundedActivityState) {
                    EgfwLog.v(CLASS_TAG, "RoundedActivity: "
                            + roundedActivityState.getActivityType()
                            .name());
                    for (Xea20ActivityAwarenessClientListener listener : mListenerSet) {
                        listener.onRoundedActivityUpdated(roundedActivityState);
                    }
                }

                @Override
                public void onShortTermActivityUpdated(
                        final ShortTermActivityState shortTermActivityState) {
                    EgfwLog.v(CLASS_TAG, "ShortTermActivity: "
                            + shortTermActivityState.getActivityType().name());
                    for (Xea20ActivityAwarenessClientListener listener : mListenerSet) {
                        listener.onShortTermActivityUpdated(shortTermActivityState);
                    }
                }
            };

    /**
     * Starts as Stopped, so until the service reports a state change, start() pauses the clock
     * updates instead of resuming them.
     */
    private ActivityRecognitionState mActivityRecognitionState =
            ActivityRecognitionState.Stopped;
    private final ActivityRecognitionService.OnActivityChangeEventListener
            mOnActivityChangeEventListener =
            new ActivityRecognitionService.OnActivityChangeEventListener() {
                @Override
                public void onActivityChanged(final String type, final long timestamp) {
                    EgfwLog.v(CLASS_TAG, "onActivityChanged:" + type);
                    final long currentTime = System.currentTimeMillis();
                    mActivityAwareness
                            .requestActivityTypeUpdate(RawActivityType.valueOf(type), currentTime);
                }

                @Override
                public void onRecognitionStateChanged(final ActivityRecognitionState state) {
                    EgfwLog.d(CLASS_TAG, "onRecognitionStateChanged: " + state.name());
                    // Stored before the steps below, because isActivityRecognitionActivated reads
                    // this field.
                    mActivityRecognitionState = state;

                    // Reset the raw activity to UNKNOWN on state change.
                    final long currentTime = System.currentTimeMillis();
                    mActivityAwareness.requestActivityTypeUpdate(RawActivityType.UNKNOWN,
                            currentTime);

                    // Started resumes the 5-second clock updates and any other state pauses them,
                    // so the short-term and middle-term states stop advancing on the clock while
                    // recognition is not Started.
                    setCurrentTimeUpdateEnable(isActivityRecognitionActivated());
                    mActivityAwareness
                            .getAwarenessClient().runOnAwarenessClientThread(new Runnable() {
                        @Override
                        public void run() {
                            for (Xea20ActivityAwarenessClientListener listener : mListenerSet) {
                                listener.onRecognitionStateChanged(state);
                            }
                        }
                    });

                }
            };
    /**
     * Used only to look up the recognition service on each start and stop.
     */
    private final Platform mPlatform;

    /**
     * Instantiates a new xea20 activity awareness client.
     *
     * @param platform        the platform
     * @param awarenessClient the awareness client
     */
    public Xea20ActivityAwarenessClient(final Platform platform,
            final AwarenessClient awarenessClient) {
        mPlatform = platform;
        mActivityAwareness = new ActivityAwareness(awarenessClient);
    }

    /**
     * Looked up on every call rather than cached. On a platform without the service, the
     * PlatformException becomes an IllegalStateException, so start() or stop() fails at its first
     * step before changing anything else.
     */
    private ActivityRecognitionService getActivityRecognitionService() {
        try {
            return mPlatform.findService(ActivityRecognitionService.class);
        } catch (PlatformException e) {
            throw new IllegalStateException(
                    "ActivityRecognitionService must be contain in platform");
        }
    }

    /**
     * Only Started counts as active; every other state counts as inactive.
     */
    private boolean isActivityRecognitionActivated() {
        return mActivityRecognitionState == ActivityRecognitionState.Started;
    }

    private void setCurrentTimeUpdateEnable(final boolean enable) {
        if (enable) {
            mActivityAwareness.resumeCurrentTimeUpdate();
        } else {
            mActivityAwareness.pauseCurrentTimeUpdate();
        }
    }

    /**
     * Register.
     *
     * @param listener the updateListener
     */
    public void registerListener(final Xea20ActivityAwarenessClientListener listener) {
        // Deferred to the awareness client thread, so the listener receives callbacks only after
        // that task runs; a listener added twice is kept once.
        mActivityAwareness.getAwarenessClient().runOnAwarenessClientThread(new Runnable() {
            @Override
            public void run() {
                mListenerSet.add(listener);
            }
        });
    }

    /**
     * Start.
     */
    public void start() {
        // Registers with the service before enabling the component and subscribing to it. The last
        // step applies the recorded recognition state to the clock updates; for example, the
        // initial Stopped state pauses them.
        getActivityRecognitionService().registerListener(mOnActivityChangeEventListener);
        mActivityAwareness.enable();
        mActivityAwareness.registerListener(mActivityAwarenessListener);
        setCurrentTimeUpdateEnable(isActivityRecognitionActivated());
    }

    /**
     * Stop.
     */
    public void stop() {
        // Periodic time updates are paused here; start() resumes them if recognition is Started.
        getActivityRecognitionService().unregisterListener(mOnActivityChangeEventListener);
        setCurrentTimeUpdateEnable(false);
        // The component is disabled before this class unsubscribes; the unsubscribe itself runs
        // later on the awareness client thread.
        mActivityAwareness.disable();
        mActivityAwareness.unregisterListener(mActivityAwarenessListener);
    }

    /**
     * Unregister.
     *
     * @param listener the updateListener
     */
    public void unregisterListener(final Xea20ActivityAwarenessClientListener listener) {
        mActivityAwareness.getAwarenessClient().runOnAwarenessClientThread(new Runnable() {
            @Override
            public void run() {
                // Removing a listener that is not present does nothing.
                if (mListenerSet.contains(listener)) {
                    mListenerSet.remove(listener);
                }
            }
        });
    }

    /**
     * API for update-listener.
     */
    public interface Xea20ActivityAwarenessClientListener {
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
         * On recognition state changed. Activated state means
         * {@link ActivityRecognitionState#Started}
         *
         * @param recognitionState the recognition state
         */
        void onRecognitionStateChanged(final ActivityRecognitionState recognitionState);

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
