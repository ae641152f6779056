package com.velnenor.hostapp.xea20.api;

/**
 * An interface that is used to from xea-20 host-app.
 */
public interface RemoteControlRequestListener {
    /**
     * Callback used when Xea-20 host-app request to stop accessory control.
     */
    void onStopAccessoryControlRequest();
}
