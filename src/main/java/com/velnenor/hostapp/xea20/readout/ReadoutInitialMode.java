/*
 * Starting readout mode that only logs each lifecycle call. It holds no module, reacts to no event
 * type and requests no mode change, so it is left only when code outside this class calls
 * ReadoutManager.changeMode.
 */
package com.velnenor.hostapp.xea20.readout;

import android.content.Context;

import com.velnenor.hdl.core.utils.HostAppLog;

public class ReadoutInitialMode extends ReadoutMode {

    private static final Class<?> LOG_TAG = ReadoutInitialMode.class;
    public static final String MODE_NAME = "ReadoutInitialMode";


    public ReadoutInitialMode(Context context, ReadoutManager manager)
    {
        super(context, manager);
    }

    @Override
    public void initialize() {
        HostAppLog.d(LOG_TAG, "initialize");
    }

    @Override
    public void dispose() {
        HostAppLog.d(LOG_TAG, "dispose");
    }

    @Override
    public void start(ReadoutEvent event) {
        HostAppLog.d(LOG_TAG, "start");
    }

    /**
     * Every event is logged and dropped, whatever its type.
     */
    @Override
    public void onEvent(ReadoutEvent event) {
        HostAppLog.d(LOG_TAG, "onEvent");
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
