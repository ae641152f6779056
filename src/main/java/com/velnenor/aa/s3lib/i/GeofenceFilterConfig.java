/*
 * A process-wide holder for geofence filter settings. install must run before i(), which throws
 * otherwise. install passes this class and a fully qualified class name to ConfigUtils.install and
 * keeps whatever object it returns. The defaults defined here are an empty version, null
 * parameters, and low-latency and bypass modes turned off.
 */
package com.velnenor.aa.s3lib.i;

import android.content.Context;

import com.velnenor.aa.s3lib.ConfigUtils;
import com.velnenor.aa.s3lib.util.S3Log;

public class GeofenceFilterConfig {
    private static GeofenceFilterConfig instance = null;

    protected GeofenceFilterConfig(Context context) {
    }

    /**
     * Throws IllegalStateException until install has set the instance.
     */
    public static GeofenceFilterConfig i() {
        if (instance == null) {
            S3Log.i("Config", "GeofenceFilterConfig.instance is not initialized");
            throw new IllegalStateException();
        }
        return instance;
    }


    public static void install(Context context) {
        // Once an instance is set, later calls have no effect, even with a different context.
        if (instance == null) {
            instance = ConfigUtils.install(context,
                    GeofenceFilterConfig.class,
                    "com.velnenor.aa.s3lib.user.GeofenceFilterConfig");
        }
    }

    public String geofenceFilterVersion() {
        return "";
    }

    public double[] geofenceFilterParameters() {
        return null;
    }

    public boolean lowLatencyMode() {
        return false;
    }

    public boolean bypassMode() {
        return false;
    }
}
