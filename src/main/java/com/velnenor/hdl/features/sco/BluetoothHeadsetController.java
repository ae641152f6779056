/*
 * Pairs the headset manager with audio-mode handling. startSco records the current AudioManager
 * mode and switches to in-communication mode before starting SCO, and stopSco restores the
 * recorded mode before stopping it. init must run before startSco, stopSco or release, because it
 * creates the manager those calls use.
 */
package com.velnenor.hdl.features.sco;

import android.content.Context;
import android.media.AudioManager;

import com.velnenor.hdl.core.utils.HostAppLog;

/**
 * Update Audio mode correctly in different phone status.
 */
public class BluetoothHeadsetController {

    public static final String FEATURE_NAME = "hdl_feature_sco";

    private static final Class<BluetoothHeadsetController> LOG_TAG = BluetoothHeadsetController.class;

    public enum RequestType {
        NO_REQUEST, START, STOP
    }

    /**
     * Set by startSco and stopSco whatever the manager reports, so it reflects the last call made,
     * not the Bluetooth state.
     */
    private RequestType mLastRequest = RequestType.NO_REQUEST;

    private final AudioManager mAudioManager;

    private final Context mContext;

    private final String[] mDeviceNames;

    private BluetoothHeadsetManager mBluetoothHeadsetManager;

    /**
     * MODE_INVALID means no mode has been recorded, so a stopSco before any startSco leaves the
     * audio mode alone.
     */
    private int mPreviousAudioMode = AudioManager.MODE_INVALID;

    public BluetoothHeadsetController(Context context, String[] deviceNames) {
        super();
        mContext = context;
        // Copied so later edits to the caller's array don't change the names handed to the manager
        // in init.
        mDeviceNames = deviceNames.clone();
        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
    }

    public RequestType getLastRequest() {
        return mLastRequest;
    }

    public void init() {
        HostAppLog.d(LOG_TAG, "init");
        mBluetoothHeadsetManager = new BluetoothHeadsetManager(mContext, mDeviceNames);
    }

    public void release() {
        HostAppLog.d(LOG_TAG, "release");
        mBluetoothHeadsetManager.release();
        // After this, init must run again before another start or stop.
        mBluetoothHeadsetManager = null;
    }

    public void startSco() {
        HostAppLog.d(LOG_TAG, "startSco");
        mLastRequest = RequestType.START;
        mPreviousAudioMode = mAudioManager.getMode();
        mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        mBluetoothHeadsetManager.startSco();
    }

    public void stopSco() {
        mLastRequest = RequestType.STOP;
        HostAppLog.d(LOG_TAG, "stopSco");
        if (mPreviousAudioMode != AudioManager.MODE_INVALID) {
            mAudioManager.setMode(mPreviousAudioMode);
        }
        mBluetoothHeadsetManager.stopSco();
    }
}
