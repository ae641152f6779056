/*
 * Bridges an AwarenessEngine, whose updates run on its own thread, to listeners on a chosen
 * looper. Each engine callback is re-posted to this client's Handler, so the listener map, the
 * running flag and all listener callbacks are touched only on that looper's thread. Registration
 * and removal are posted the same way, so they stay in order with events. connectEngine replaces
 * any current engine, and state updates reach a listener only when its filter lists that state
 * name.
 */
package com.velnenor.eg.xea20.client.contextawaretoolkit;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class AwarenessClient {

    private final Handler mHandler;

    /**
     * Maps each listener to its filter. Because this is a HashMap, registering the same listener
     * again replaces its filter rather than adding a second entry.
     */
    private final Map<AwarenessClientListener, StateUpdateEventFilter> mListenerMap
            = new HashMap<>();

    private final AwarenessEngine.AwarenessEngineListener mEngineListener
            = new AwarenessEngine.AwarenessEngineListener() {
        @Override
        public void onPostUpdate(String eventCode) {
            notifyOnPostUpdateEvent(eventCode);
        }

        @Override
        public void onPreUpdate(String eventCode) {
            notifyOnPreUpdateEvent(eventCode);
        }

        @Override
        public void onStart() {
            notifyOnStartEvent();
        }

        @Override
        public void onStateUpdated(String eventCode, String stateName, Object state) {
            notifyOnStateUpdatedEvent(eventCode, stateName, state);
        }

        @Override
        public void onStop() {
            notifyOnStopEvent();
        }
    };

    private AwarenessEngine mEngine;

    /**
     * Running state as seen from the events already delivered on this client's thread.
     * registerListener reads it so that late joiners still get onStart.
     */
    private boolean mRunning = false;

    public AwarenessClient() {
        // Binds to the calling thread's looper, so this constructor must be called on a thread
        // that has one.
        this(Looper.myLooper());
    }

    public AwarenessClient(Looper looper) {
        mHandler = new Handler(looper);
    }

    private void notifyOnPostUpdateEvent(final String eventCode) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // The engine updates only while it runs, so a pre- or post-update event keeps
                // mRunning set, and a listener registered between updates still gets onStart.
                mRunning = true;

                for (final AwarenessClientListener listener : mListenerMap.keySet()) {
                    listener.onPostUpdate(eventCode);
                }
            }
        });
    }

    private void notifyOnPreUpdateEvent(final String eventCode) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mRunning = true;

                for (final AwarenessClientListener listener : mListenerMap.keySet()) {
                    listener.onPreUpdate(eventCode);
                }
            }
        });
    }

    private void notifyOnStartEvent() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mRunning = true;

                for (final AwarenessClientListener listener : mListenerMap.keySet()) {
                    listener.onStart();
                }
            }
        });
    }

    private void notifyOnStateUpdatedEvent(final String eventCode, final String stateName,
                                           final Object state) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (final AwarenessClientListener listener : mListenerMap.keySet()) {
                    final StateUpdateEventFilter filter = mListenerMap.get(listener);
                    // The filter is consulted at dispatch time, so names added or removed after
                    // registration affect later updates. For example, with a filter holding only
                    // "a", an update that changed "a" and "b" delivers just "a".
                    if (filter.containsStateName(stateName)) {
                        listener.onStateUpdated(eventCode, stateName, state);
                    }
                }
            }
        });
    }

    private void notifyOnStopEvent() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mRunning = false;

                for (final AwarenessClientListener listener : mListenerMap.keySet()) {
                    listener.onStop();
                }
            }
        });
    }

    public void connectEngine() {
        // Stopping any previous engine first keeps a single engine feeding this client.
        disconnectEngine();

        mEngine = new AwarenessEngine();
        // Registering before start works because both calls queue on the engine thread in order:
        // the listener is already in the set when the start message is handled, so onStart is
        // forwarded here.
        mEngine.registerListener(mEngineListener);
        mEngine.start();
    }

    public void disconnectEngine() {
        if (mEngine != null) {
            mEngine.stop();
            mEngine.unregisterListener(mEngineListener);
            mEngine = null;

            // Posted straight to this looper without waiting for the engine thread. Listeners get
            // onStop promptly, and the engine's own stop callbacks, which arrive later, are
            // forwarded as further onStop events.
            notifyOnStopEvent();
        }
    }

    public void post(String eventCode, StateUpdateAction action) {
        // With no connected engine the action is dropped silently. The engine also ignores any
        // action that comes due while it is not started.
        if (mEngine != null) {
            mEngine.post(eventCode, action);
        }
    }

    public void postDelayed(String eventCode, StateUpdateAction action, long delayMillis) {
        if (mEngine != null) {
            mEngine.postDelayed(eventCode, action, delayMillis);
        }
    }

    public void registerListener(final AwarenessClientListener listener,
                                 final StateUpdateEventFilter filter) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mListenerMap.put(listener, filter);

                // A listener added while the engine is running gets onStart at once, so it does
                // not miss a start that happened before it joined.
                if (mRunning) {
                    listener.onStart();
                }
            }
        });
    }

    public void runOnAwarenessClientThread(Runnable runnable) {
        // Runs on the same thread as listener callbacks, in order with them.
        mHandler.post(runnable);
    }

    public void unregisterListener(final AwarenessClientListener listener) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mListenerMap.remove(listener);

                // onStop is sent even if the listener was never registered, unlike the engine's
                // removal, which checks membership first.
                listener.onStop();
            }
        });
    }

    /**
     * An interface for listening the event from {@link AwarenessClient}.
     */
    public interface AwarenessClientListener {
        /**
         * Called when the engine starts working.
         */
        void onStart();

        /**
         * Called when the engine stops working.
         */
        void onStop();

        /**
         * Called when the state is updated.
         *
         * @param eventCode The update event code for this.
         * @param stateName The name of a state that is updated.
         * @param state     The updated state.
         */
        void onStateUpdated(String eventCode, String stateName, Object state);

        /**
         * Called when the engine is about to update states.
         *
         * @param eventCode The update event code for this.
         */
        void onPreUpdate(String eventCode);

        /**
         * Called when the engine has updated states.
         *
         * @param eventCode The update event code for this.
         */
        void onPostUpdate(String eventCode);
    }
}
