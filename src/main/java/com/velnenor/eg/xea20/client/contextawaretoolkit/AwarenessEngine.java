/*
 * Runs state update actions on a handler thread that each engine creates when it is constructed,
 * and reports their results to registered listeners. Every public method only enqueues work on
 * that thread. As a result, the state store, the listener set and the running flag are used there
 * alone, in the order the calls were made. start and stop switch the running flag through
 * messages. An update runs in four steps: pre-update callbacks, the action writing into the store,
 * one state callback per name it wrote, and post-update callbacks.
 */
package com.velnenor.eg.xea20.client.contextawaretoolkit;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import java.util.HashSet;
import java.util.Set;

public class AwarenessEngine {

    private static final String TAG = AwarenessEngine.class.getName();

    private HandlerThread mHandlerThread;

    private AwarenessHandler mHandler;

    public AwarenessEngine() {
        mHandlerThread = new HandlerThread(TAG);
        // The thread is started before getLooper so that the handler binds to a live looper.
        mHandlerThread.start();
        mHandler = new AwarenessHandler(mHandlerThread.getLooper());
    }

    public void post(String eventCode, StateUpdateAction action) {
        mHandler.post(eventCode, action);
    }

    public void postDelayed(String eventCode, StateUpdateAction action, long delayMillis) {
        mHandler.postDelayed(eventCode, action, delayMillis);
    }

    public void registerListener(AwarenessEngineListener listener) {
        mHandler.registerListener(listener);
    }

    public void start() {
        mHandler.start();
    }

    public void stop() {
        mHandler.stop();
    }

    public void unregisterListener(AwarenessEngineListener listener) {
        mHandler.unregisterListener(listener);
    }

    /**
     * An interface for listening the event from {@link AwarenessEngine}.
     */
    public interface AwarenessEngineListener {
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

    private class AwarenessHandler extends Handler {

        /**
         * Message codes for handleMessage. Posted Runnables bypass it, so actions and listener
         * changes never reach the switch.
         */
        private static final int MSG_START = 0;

        private static final int MSG_STOP = 1;

        /**
         * One store lasts for the engine's lifetime, so states written by earlier actions stay
         * readable by later ones.
         */
        private StateStore mStateStore;

        private Set<AwarenessEngineListener> mListenerSet;

        private boolean mRunning;

        public AwarenessHandler(Looper looper) {
            super(looper);

            mStateStore = new StateStore();
            mListenerSet = new HashSet<>();

            mRunning = false;
        }

        private void executeStateUpdateAction(String eventCode, StateUpdateAction action) {
            // Checked when the action runs, not when it is posted. An action posted before start,
            // or a delayed one that comes due after stop, does nothing.
            if (!mRunning) {
                return;
            }

            for (AwarenessEngineListener listener : mListenerSet) {
                listener.onPreUpdate(eventCode);
            }

            // update
            mStateStore.clearUpdatedStateNameSet();
            // The updated-name set was cleared just before this, so only names that this action
            // writes are reported. Writing "a" twice and "b" once yields one callback each for "a"
            // and "b", with the last value of "a".
            action.update(mStateStore);

            Set<String> updatedStateNameSet = mStateStore.getUpdatedStateNameSet();

            for (String stateName : updatedStateNameSet) {
                // Every name in the set was put by putState, so this returns the stored value,
                // which may itself be null.
                Object state = mStateStore.getState(stateName, null);

                for (AwarenessEngineListener listener : mListenerSet) {
                    listener.onStateUpdated(eventCode, stateName, state);
                }
            }

            for (AwarenessEngineListener listener : mListenerSet) {
                listener.onPostUpdate(eventCode);
            }
        }

        private void onStart() {
            mRunning = true;

            for (AwarenessEngineListener mListener : mListenerSet) {
                mListener.onStart();
            }
        }

        private void onStop() {
            mRunning = false;

            for (AwarenessEngineListener mListener : mListenerSet) {
                mListener.onStop();
            }
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_START:
                    onStart();
                    break;

                case MSG_STOP:
                    onStop();
                    break;
            }
        }

        public void post(final String eventCode, final StateUpdateAction action) {
            post(new Runnable() {
                @Override
                public void run() {
                    executeStateUpdateAction(eventCode, action);
                }
            });
        }

        public void postDelayed(final String eventCode, final StateUpdateAction action,
                                long delayMillis) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    executeStateUpdateAction(eventCode, action);
                }
            }, delayMillis);
        }

        public void registerListener(final AwarenessEngineListener listener) {
            post(new Runnable() {
                @Override
                public void run() {
                    mListenerSet.add(listener);

                    if (mRunning) {
                        // A listener joining a running engine gets onStart immediately on this
                        // thread. Because the set is a HashSet, adding the same listener twice
                        // keeps one entry.
                        listener.onStart();
                    }
                }
            });
        }

        public void start() {
            Message message = Message.obtain();
            message.what = MSG_START;
            // Start and stop travel in the same queue as posted runnables, so a post that follows
            // start runs while the engine is running.
            sendMessage(message);
        }

        public void stop() {
            Message message = Message.obtain();
            message.what = MSG_STOP;
            sendMessage(message);
        }

        public void unregisterListener(final AwarenessEngineListener listener) {
            post(new Runnable() {
                @Override
                public void run() {
                    // onStop goes only to a listener that was actually in the set.
                    if (mListenerSet.contains(listener)) {
                        mListenerSet.remove(listener);

                        listener.onStop();
                    }
                }
            });
        }
    }
}
