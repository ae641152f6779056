/*
 * Readout state for a connected, worn device with nothing in progress. start leaves at once for
 * the disconnected or inactive mode if the device module reports no connection or no wearing.
 * onEvent moves to the notification mode on NotificationReadout, passing the event along. It moves
 * to the disconnected or inactive mode on loss of connection or wearing, and to the phone-call
 * mode on any non-idle call state. Other event types are ignored.
 */
package com.velnenor.hostapp.xea20.readout;

import android.content.Context;

import com.velnenor.eg.xea20.pfservice.telephony.TelephonyService;
import com.velnenor.hostapp.xea20.connection.ConnectionController;

public class ReadoutIdleMode extends ReadoutMode {

    private static final Class<?> LOG_TAG = ReadoutFeatureBridge.class;
    public static final String MODE_NAME = "ReadoutIdleMode";
    private ReadoutDeviceModule mReadoutDeviceModule;



    public ReadoutIdleMode(Context context, ReadoutManager manager)
    {
        super(context, manager);
    }

    @Override
    public void initialize() {
        // initialize must run before start or onEvent, because the device module reference is only
        // looked up here.
        mReadoutDeviceModule = (ReadoutDeviceModule) mReadoutManager.getModule(ReadoutDeviceModule.MODULE_NAME);
    }

    @Override
    public void dispose() {

    }

    @Override
    public void start(ReadoutEvent event) {

        // Connection is checked first, so a device that is both disconnected and not worn goes to
        // the disconnected mode.
        if(!mReadoutDeviceModule.isConnected()){
            mReadoutManager.changeMode(this, "ReadoutDeviceDisconnectedMode", null);
        } else if(!mReadoutDeviceModule.isWearing()) {
            mReadoutManager.changeMode(this, ReadoutInactiveMode.MODE_NAME, null);
        }
    }

    @Override
    public void onEvent(ReadoutEvent event) {
        if(event.mType == ReadoutEvent.Types.NotificationReadout){
            mReadoutManager.changeMode(this, "NotificationReadoutMode", event);
        } else if (event.mType == ReadoutEvent.Types.ConnectionStateChanged) {
            // Any state other than CONNECTED leaves this mode; a change to CONNECTED keeps it.
            if ( ((ConnectionStateChangedEvent)event.getTyped()).mConnectionState != ConnectionController.ConnectionState.CONNECTED ) {
                mReadoutManager.changeMode(this, "ReadoutDeviceDisconnectedMode", null);
            }
        } else if (event.mType == ReadoutEvent.Types.WearingStateChanged) {
            if ( ((WearingStateChangedEvent)event.getTyped()).mIsWearing == false) {
                mReadoutManager.changeMode(this, ReadoutInactiveMode.MODE_NAME, null);
            }
        } else if (event.mType == ReadoutEvent.Types.CallStateChanged) {
            // The triggering event is handed on so the phone-call mode receives the call state; a
            // change to CALL_STATE_IDLE keeps this mode.
            if(((CallStateChangedEvent)event).mCallStateInfo.mCallState != TelephonyService.CallState.CALL_STATE_IDLE)
                mReadoutManager.changeMode(this, "ReadoutPhoneCallMode", event);
        }

    }



    @Override
    public void stop() {

    }


    @Override
    public String getModeName() {
        return MODE_NAME;
    }

}
