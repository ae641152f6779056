/*
 * Takes part in the readout module lifecycle with empty hooks. Its one behavior,
 * disableAllReadout, turns off both caller-name readout and notification readout in their settings
 * stores.
 */
package com.velnenor.hostapp.xea20.readout;

import android.content.Context;

import com.velnenor.hostapp.xea20.readout.notification.NotificationReadoutSettings;
import com.velnenor.hostapp.xea20.settings.ReadOutCallerNameSettings;

public class ReadoutSettingsModule implements ReadoutModule {
    public static final String MODULE_NAME = "ReadoutSettingsModule";


    private static final Class<?> LOG_TAG = ReadoutSettingsModule.class;

    private Context mContext;
    private ReadoutManager mManager;

    public ReadoutSettingsModule(Context context, ReadoutManager manager)
    {
        mContext = context;
        mManager = manager;
    }

    @Override
    public void initialize() {

    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void dispose() {

    }

    /**
     * The caller-name setting is written through the context, while the notification setting is
     * changed through a static call.
     */
    public void disableAllReadout() {
        ReadOutCallerNameSettings.setEnable(mContext, false);
        NotificationReadoutSettings.setNotificationReadoutEnabled(false);
    }
}
