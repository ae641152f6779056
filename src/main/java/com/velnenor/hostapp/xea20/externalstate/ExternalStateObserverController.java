/*
 * Keeps the last known music-playing flag and telephony call state, and pushes each real change to
 * registered listeners. Callers feed state in through setMusicPlaying and setTelephonyCallState,
 * which compare against the stored value, update it, and then call every listener synchronously on
 * the caller's thread. Because the field is updated before the callbacks run, a listener that
 * queries the getters during its callback already sees the new value.
 */
package com.velnenor.hostapp.xea20.externalstate;

import android.telephony.TelephonyManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ExternalStateObserverController {

    public interface ExternalStateListener {

        void onMusicPlaying(boolean isPlaying);

        void onTelephonyCallStateChanged(int previousState, int currentState);
    }

    public final static String FEATURE_NAME = "hostapp_feature_external_state";

    private static final Class<ExternalStateObserverController> LOG_TAG = ExternalStateObserverController.class;

    private boolean mIsMusicPlaying = false;

    private int mTelephonyCallState = TelephonyManager.CALL_STATE_IDLE;

    /**
     * Copy-on-write list: a listener may register or unregister from inside a callback, because
     * the loop that is delivering the change iterates over a snapshot of the list.
     */
    private List<ExternalStateListener> mExternalStateListeners;

    public ExternalStateObserverController() {
        mExternalStateListeners = new CopyOnWriteArrayList<>();
    }

    private void notifyMusicStateChanged() {
        for (ExternalStateListener listener : mExternalStateListeners) {
            listener.onMusicPlaying(mIsMusicPlaying);
        }
    }

    private void notifyTelephonyCallStateChanged(int previousState, int currentState) {
        for (ExternalStateListener listener : mExternalStateListeners) {
            listener.onTelephonyCallStateChanged(previousState, currentState);
        }
    }

    public int getTelephonyCallState() {
        return mTelephonyCallState;
    }

    public boolean isMusicPlaying() {
        return mIsMusicPlaying;
    }

    public boolean isRinging() {
        return (mTelephonyCallState == TelephonyManager.CALL_STATE_RINGING);
    }

    /**
     * Duplicate registrations are ignored, so each listener gets at most one callback per change.
     */
    public void registerExternalStateListener(ExternalStateListener listener) {
        if (!mExternalStateListeners.contains(listener)) {
            mExternalStateListeners.add(listener);
        }
    }

    public void setMusicPlaying(boolean isPlaying) {
        if (mIsMusicPlaying != isPlaying) {
            mIsMusicPlaying = isPlaying;
            notifyMusicStateChanged();
        }
    }

    /**
     * Setting the same value produces no callback. The previous value is saved before it is
     * overwritten so both can be passed on; for example, going from CALL_STATE_IDLE to
     * CALL_STATE_RINGING reports (IDLE, RINGING).
     */
    public void setTelephonyCallState(int state) {
        if (mTelephonyCallState != state) {
            int previousState = mTelephonyCallState;
            mTelephonyCallState = state;
            notifyTelephonyCallStateChanged(previousState, mTelephonyCallState);
        }
    }

    public void unregisterExternalStateListener(ExternalStateListener listener) {
        if (mExternalStateListeners.contains(listener)) {
            mExternalStateListeners.remove(listener);
        }
    }
}
