/*
 * Fetches the application map keyed by package name off the main thread through
 * NotificationReadoutSettings.getApplications and hands the result to the loader callbacks.
 */
package com.velnenor.hostapp.xea20.activities.fragments.notification;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.velnenor.hostapp.xea20.readout.notification.NotificationReadoutSettings;

import java.util.Map;

public class ApplicationDataLoader
        extends AsyncTaskLoader<Map<String, NotificationReadoutSettings.AppItem>> {
    public ApplicationDataLoader(Context context) {
        super(context);
    }

    @Override
    public Map<String, NotificationReadoutSettings.AppItem> loadInBackground() {
        return NotificationReadoutSettings.getApplications(getContext());
    }
}
