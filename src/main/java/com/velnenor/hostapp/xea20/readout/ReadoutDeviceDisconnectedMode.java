/*
 * A readout mode that is active while the device is disconnected. It leaves for ReadoutIdleMode
 * when the device is connected and worn, and for ReadoutInactiveMode when it is connected but not
 * worn. start applies this rule at once to the current state, and onEvent applies it again when
 * connection or wearing events arrive. initialize must run first, because both start and onEvent
 * read the device module that it fetches.
 */
package com.velnenor.hostapp.xea20.readout;

import android.content.Context;

import com.velnenor.hdl.core.utils.HostAppLog;
import com.velnenor.hostapp.xea20.connection.ConnectionController;

/**
 * Xeara is disconnected.
 */
public class ReadoutDeviceDisconnectedMode extends ReadoutMode {
    public static final String MODE_NAME = "ReadoutDeviceDisconnectedMode";

    private static final Class<?> LOG_TAG = ReadoutDeviceDisconnectedMode.class;

    private ReadoutDeviceModule mReadoutDeviceModule;

    public ReadoutDeviceDisconnectedMode(Context context, ReadoutManager readoutManager) {
        super(context, readoutManager);
    }

    @Override
    public void dispose() {
        HostAppLog.d(LOG_TAG, "dispose");
    }

    @Override
    public String getModeName() {
        return MODE_NAME;
    }

    @Override
    public void initialize() {
        // Looked up by name from the manager. start and onEvent dereference it without a check.
        mReadoutDeviceModule = (ReadoutDeviceModule) mReadoutManager.getModule("ReadoutDeviceModule");
    }

    @Override
    public void onEvent(ReadoutEvent event) {
        HostAppLog.d(LOG_TAG, "onEvent");
        // Only connection and wearing events are handled. Any other event type leaves the mode
        // unchanged.
        if (event.mType == ReadoutEvent.Types.ConnectionStateChanged) {
            ConnectionStateChangedEvent events = event.getTyped();
            // Any state other than CONNECTED keeps this mode. On CONNECTED, wearing decides the
            // target: worn goes to Idle, not worn goes to Inactive.
            if (events.mConnectionState == ConnectionController.ConnectionState.CONNECTED) {
                if (mReadoutDeviceModule.isWearing()) {
                    mReadoutManager.changeMode(this, "ReadoutIdleMode", null);
                } else {
                    mReadoutManager.changeMode(this, "ReadoutInactiveMode", null);
                }
            }
        } else if (event.mType == ReadoutEvent.Types.WearingStateChanged) {
            WearingStateChangedEvent events = event.getTyped();
            // Taking the device off does nothing here. Putting it on moves to Idle only if it is
            // already connected; otherwise the mode waits for the connection event.
            if (events.mIsWearing) {
                if (mReadoutDeviceModule.isConnected()) {
                    mReadoutManager.changeMode(this, "ReadoutIdleMode", null);
                }
            }
        }
    }

    @Override
    public void start(ReadoutEvent event) {
        HostAppLog.d(LOG_TAG, "start");
        // Checking at start covers a device that connected before this mode began, since no later
        // connection event would arrive to trigger the switch.
        if (mReadoutDeviceModule.isConnected()) {
            if (mReadoutDeviceModule.isWearing()) {
                mReadoutManager.changeMode(this, "ReadoutIdleMode", null);
            } else {
                mReadoutManager.changeMode(this, "ReadoutInactiveMode", null);
            }
        }
    }

    @Override
    public void stop() {
        HostAppLog.d(LOG_TAG, "stop");
    }
}
