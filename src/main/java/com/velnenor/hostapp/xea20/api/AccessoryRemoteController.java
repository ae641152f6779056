/*
 * Holds the shared remote-control mode and head-gesture training flags, and sends events to three
 * lists of listeners. Setting the mode notifies the RemoteControlListeners, and starting training
 * asks each RemoteControlRequestListener to stop control. The lists are CopyOnWriteArrayList, so
 * the notify loops iterate over a snapshot while listeners register or unregister.
 */
package com.velnenor.hostapp.xea20.api;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * This is a feature to control accessory remotely.
 */
public class AccessoryRemoteController {

    /**
     * The name of the feature.
     */
    public static final String FEATURE_NAME = "hostapp_feature_remote_control";

    /**
     * Read by the service before starting control or gesture detection; it is changed only by
     * setAccessoryRemoteControlMode.
     */
    private boolean mIsAccessoryRemoteControlMode;

    private boolean mIsHeadGestureTraining;

    private List<RemoteControlListener> mRemoteControlListeners =
            new CopyOnWriteArrayList<RemoteControlListener>();

    private List<InterruptKeyEventListener> mInterruptKeyEventListeners =
            new CopyOnWriteArrayList<InterruptKeyEventListener>();

    private List<RemoteControlRequestListener> mRemoteControlRequestListeners =
            new CopyOnWriteArrayList<RemoteControlRequestListener>();

    private void notifyAccessoryRemoteControlModeChanged(boolean isRemoteControlMode) {
        for (RemoteControlListener listener : mRemoteControlListeners) {
            listener.onAccessoryRemoteControlModeChanged(isRemoteControlMode);
        }
    }

    private void notifyKeyEvent(int event) {
        for (InterruptKeyEventListener listener : mInterruptKeyEventListeners) {
            listener.onKeyEvent(event);
        }
    }

    private void stopAccessoryControlling() {
        for (RemoteControlRequestListener listener : mRemoteControlRequestListeners) {
            listener.onStopAccessoryControlRequest();
        }
    }

    public boolean getHeadGestureTrainingState() {
        return mIsHeadGestureTraining;
    }

    public boolean isAccessoryRemoteControlMode() {
        return mIsAccessoryRemoteControlMode;
    }

    /**
     * The contains check keeps the same listener from being added twice, so it receives each event
     * once.
     */
    void registerKeyEventListener(InterruptKeyEventListener listener) {
        if (!mInterruptKeyEventListeners.contains(listener)) {
            mInterruptKeyEventListeners.add(listener);
        }
    }

    void registerRemoteControlRequestListener(RemoteControlRequestListener listener) {
        if (!mRemoteControlRequestListeners.contains(listener)) {
            mRemoteControlRequestListeners.add(listener);
        }
    }

    /**
     * Listeners are notified on every call, even when the value is unchanged.
     */
    void setAccessoryRemoteControlMode(boolean isRemoteControlMode) {
        mIsAccessoryRemoteControlMode = isRemoteControlMode;
        notifyAccessoryRemoteControlModeChanged(isRemoteControlMode);
    }

    /**
     * Only entering training triggers a stop request; for example, true leads to the service's
     * onStopAccessoryControlRequest, which turns the mode off, while false just clears the flag.
     */
    public void setHeadGestureTrainingState(boolean isTraining) {
        mIsHeadGestureTraining = isTraining;
        if (mIsHeadGestureTraining) {
            stopAccessoryControlling();
        }
    }

    void unregisterKeyEventListener(InterruptKeyEventListener listener) {
        if (mInterruptKeyEventListeners.contains(listener)) {
            mInterruptKeyEventListeners.remove(listener);
        }
    }

    void unregisterRemoteControlRequestListener(RemoteControlRequestListener listener) {
        if (mRemoteControlRequestListeners.contains(listener)) {
            mRemoteControlRequestListeners.remove(listener);
        }
    }

}
