/*
 * Adapts the AccessoryServiceStarter interface to Xea20AccessoryService: it keeps the given
 * context and hands it to the service's static start call each time a start is requested.
 */
package com.velnenor.hostapp.xea20.features.anytimetalk;

import android.content.Context;

import com.velnenor.hdl.features.anytimetalk.voice.AccessoryServiceStarter;
import com.velnenor.hostapp.xea20.accessory.connection.Xea20AccessoryService;

/**
 * Implementation of interface {@link AccessoryServiceStarter} to start accessory service.
 */
public class Xer10AccessoryServiceStarter implements AccessoryServiceStarter {

    /**
     * Held for the whole life of this starter and used on every call to startAccessoryService.
     */
    private final Context mContext;

    /**
     * @param context
     *            the context
     */
    public Xer10AccessoryServiceStarter(Context context) {
        mContext = context;
    }

    @Override
    public void startAccessoryService() {
        Xea20AccessoryService.startAccessoryService(mContext, true);
    }
}
