/*
 * Abstract application base that, on creation, sets up host-app logging with a tag derived from
 * its own package name.
 */
package com.velnenor.hdl.core;

import android.app.Application;

import com.velnenor.hdl.core.utils.HostAppLog;

public abstract class AccessoryApplication extends Application {

    private static final Class<AccessoryApplication> LOG_TAG = AccessoryApplication.class;

    private String mHostAppLogTag;

    @Override
    public void onCreate() {
        super.onCreate();
        setupHostAppLog();
    }

    protected void setupHostAppLog() {
        if (mHostAppLogTag == null) {
            // The tag keeps only the text after the last dot, so "a.b.host" gives "host"; a name
            // with no dot is used whole.
            mHostAppLogTag = getPackageName().substring(getPackageName().lastIndexOf('.') + 1);
        }
        HostAppLog.initLog(mHostAppLogTag);
    }
}
