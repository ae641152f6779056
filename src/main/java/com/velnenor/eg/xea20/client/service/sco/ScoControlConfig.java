package com.velnenor.eg.xea20.client.service.sco;

import com.velnenor.eg.xea20.module.util.EgfwLog;

/**
 * Config class of SCO control.
 */
public class ScoControlConfig {
    private static final Class<?> CLASS_TAG = ScoControlConfig.class;

    private static ScoControlConfig sInstance = null;

    /**
     * Starts empty, so until setDeviceNames is called no device name matches and no device is
     * chosen for SCO.
     */
    String[] mDeviceNames = null;

    private ScoControlConfig() {
        mDeviceNames = new String[0];
    }

    /**
     * Gets singleton instance.
     *
     * @return config instance
     */
    public static synchronized ScoControlConfig getInstance() {
        if (sInstance == null) {
            sInstance = new ScoControlConfig();
        }
        return sInstance;
    }

    /**
     * Gets device name.
     *
     * @return device names that is allowed to use SCO
     */
    public String[] getDeviceNames() {
        // Returns a copy so callers cannot change the stored list.
        return mDeviceNames.clone();
    }

    /**
     * Sets device name.
     *
     * @param deviceNames device names that is allowed to use SCO.
     */
    public void setDeviceNames(String[] deviceNames) {
        EgfwLog.d(CLASS_TAG, "setDeviceNames");
        // The array is copied so later changes by the caller have no effect. A null argument
        // throws.
        mDeviceNames = deviceNames.clone();
    }
}
