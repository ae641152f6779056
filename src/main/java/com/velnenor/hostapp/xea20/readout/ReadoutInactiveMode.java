/*
 * Readout state for a connected device that is not being worn. start leaves at once for the
 * disconnected mode if the connection is gone, or for the idle mode if the device is already worn.
 * After that, onEvent acts only on connection loss and on wearing becoming true. Notification,
 * call, key and gesture events are ignored in this mode.
 */
package com.velnenor.hostapp.xea20.readout;

import android.content.Context;

import com.velnenor.hdl.core.utils.HostAppLog;
import com.velnenor.hostapp.xea20.connection.ConnectionController;

public class ReadoutInactiveMode extends ReadoutMode {

    private static final Class<?> LOG_TAG = ReadoutInactiveMode.class;
    public static final String MODE_NAME = "ReadoutInactiveMode";
    private ReadoutDeviceModule mReadoutDeviceModule;


    public ReadoutInactiveMode(Context context, ReadoutManager manager)
    {
        super(context, manager);
    }

    @Override
    public void initialize() {
        HostAppLog.d(LOG_TAG, "initialize");
        mReadoutDeviceModule = (ReadoutDeviceModule) mReadoutManager.getModule(ReadoutDeviceModule.MODULE_NAME);
    }

    @Override
    public void dispose() {
        HostAppLog.d(LOG_TAG, "dispose");
    }

    @Override
    public void start(ReadoutEvent event) {
        HostAppLog.d(LOG_TAG, "start");
        // Connection is checked first, so a device that is both disconnected and worn goes to the
        // disconnected mode.
        if(!mReadoutDeviceModule.isConnected()){
            mReadoutManager.changeMode(this, "ReadoutDeviceDisconnectedMode", null);
        } else if(mReadoutDeviceModule.isWearing()) {
            mReadoutManager.changeMode(this, ReadoutIdleMode.MODE_NAME, null);
        }
    }

    @Override
    public void onEvent(ReadoutEvent event) {
        HostAppLog.d(LOG_TAG, "onEvent");
        if (event.mType == ReadoutEvent.Types.ConnectionStateChanged) {
            if ( ((ConnectionStateChangedEvent)event.getTyped()).mConnectionState != ConnectionController.ConnectionState.CONNECTED ) {
                mReadoutManager.changeMode(this, "ReadoutDeviceDisconnectedMode", null);
            }
        } else if (event.mType == ReadoutEvent.Types.WearingStateChanged) {
            // Null is passed instead of the event; ReadoutIdleMode.start does not read its
            // argument and re-checks connection and wearing itself.
            if ( ((WearingStateChangedEvent)event.getTyped()).mIsWearing == true) {
                mReadoutManager.changeMode(this, ReadoutIdleMode.MODE_NAME, null);
            }
        }
    }

    @Override
    public void stop() {
        HostAppLog.d(LOG_TAG, "stop");
    }

    @Override
    public String getModeName() {
        return MODE_NAME;
    }

}
