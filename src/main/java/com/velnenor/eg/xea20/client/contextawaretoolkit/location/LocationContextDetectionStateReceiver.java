/*
 * Re-sends every broadcast it receives through LocalBroadcastManager, so in-app receivers such as
 * LocationContextDetectionClient's can observe it.
 */
package com.velnenor.eg.xea20.client.contextawaretoolkit.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Forwards received broadcasts to the local broadcast manager.
 */
public class LocationContextDetectionStateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
