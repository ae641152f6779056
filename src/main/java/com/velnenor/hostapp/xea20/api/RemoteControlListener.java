package com.velnenor.hostapp.xea20.api;

/**
 * An interface that is used to notify that the accessory state become one of the remote control mode.
 */
public interface RemoteControlListener {
    /**
     * Callback used to notify that the accessory state become one of the remote control mode.
     * @param isRemoteControlMode on-force remote control mode if true, off-force remote control mode if false.
     */
    void onAccessoryRemoteControlModeChanged(boolean isRemoteControlMode);
}
