/*
 * Turns telephony call-state changes into CallStateChangedEvent objects fired on the readout
 * manager. initialize looks up the external-state feature controller and registers the listener;
 * dispose unregisters it and does nothing if initialize never ran. pause and resume are empty, so
 * events keep flowing from initialize until dispose.
 */
package com.velnenor.hostapp.xea20.readout;

import android.content.Context;

import com.velnenor.eg.xea20.pfservice.telephony.TelephonyService;
import com.velnenor.hdl.core.feature.Feature;
import com.velnenor.hostapp.xea20.externalstate.ExternalStateObserverController;

public class ReadoutTelephonyModule implements ReadoutModule {
    public static final String MODULE_NAME = "ReadoutTelephonyModule";
    private static final Class<?> LOG_TAG = ReadoutTelephonyModule.class;
    private ExternalStateObserverController mExternalStateObserverController;

    /**
     * Forwards every call-state change, and drops it when no manager was supplied.
     */
    private TelephonyService.PfsCallStateListener mCallStateListener =
            new TelephonyService.PfsCallStateListener() {
                @Override
                public void onCallStateChanged(TelephonyService.CallStateInfo state) {
                    if (null != mManager) {
                        mManager.fireEvent(new CallStateChangedEvent(state));
                    }
                }
            };
    private Context mContext;
    private ReadoutManager mManager;


    public ReadoutTelephonyModule(Context context, ReadoutManager manager)
    {
        mContext = context;
        mManager = manager;
    }

    @Override
    public void initialize() {
        // The cast relies on the feature registry returning an ExternalStateObserverController for
        // this key; any other type throws ClassCastException here.
        mExternalStateObserverController = (ExternalStateObserverController) Feature.get("hostapp_feature_external_state", mContext);
        mExternalStateObserverController.registerStateListener(mCallStateListener);
    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void dispose() {
        if (null != mExternalStateObserverController) {
            mExternalStateObserverController.unregisterStateListener(mCallStateListener);
        }
    }
}
