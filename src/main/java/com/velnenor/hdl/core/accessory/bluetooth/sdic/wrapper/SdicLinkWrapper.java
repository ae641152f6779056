/*
 * Forwards the host app's headset requests to one HeadsetManager and logs each call at debug
 * level. Each request method passes the inner sdicCallback of the wrapper callback it receives,
 * and each register or unregister method passes the wrapper listener's inner listener, so the
 * manager only ever sees those inner objects. When the callback or listener is null, the manager
 * is not called and only a warning is logged. Connection state and NFMI status are read and
 * returned directly. The other requests return nothing, and their results arrive through the
 * callback passed in. Firmware update sessions are built over the manager's file manager.
 */
package com.velnenor.hdl.core.accessory.bluetooth.sdic.wrapper;

import android.bluetooth.BluetoothDevice;

import com.velnenor.device.AudioCodec;
import com.velnenor.device.AudioSource2;
import com.velnenor.device.ConnectivityState;
import com.velnenor.device.GestureMode;
import com.velnenor.device.HeadsetManager;
import com.velnenor.device.Language;
import com.velnenor.device.SyncMode;
import com.velnenor.device.TramModel;
import com.velnenor.device.UserMode;
import com.velnenor.hdl.core.utils.HostAppLog;

/**
 * A class that wraps the Host Device Link SDIC HeadsetManager.
 */
public class SdicLinkWrapper {

    /**
     * Passed as the tag for every log line this class writes.
     */
    private static final Class<SdicLinkWrapper> LOG_TAG = SdicLinkWrapper.class;

    /**
     * This is the only manager the wrapper talks to; it is set once in the constructor and never
     * replaced.
     */
    private final HeadsetManager mSdicLink;

    /**
     * The constructor is private, so wrappers are created only through getInstance.
     */
    private SdicLinkWrapper(HeadsetManager sdicLink) {
        mSdicLink = sdicLink;
    }

    /**
     * Get a new instance of the SdicLinkWrapper.
     */
    public static SdicLinkWrapper getInstance() {
        // Each call builds a new wrapper. Whether two wrappers share a manager depends on what
        // HeadsetManager.getInstance returns.
        return new SdicLinkWrapper(HeadsetManager.getInstance());
    }

    /**
     * This method has no callback and no null check on the headset. Callers learn the outcome by
     * reading getSdicConnectionState or through a listener added with
     * registerSdicConnectionStateListener.
     */
    public void connect(BluetoothDevice headset) {
        HostAppLog.d(LOG_TAG, "connect");

        mSdicLink.connect(headset);
    }

    /**
     * @return The current connection state of the headset
     */
    public ConnectivityState getSdicConnectionState() {
        HostAppLog.d(LOG_TAG, "getSdicConnectionState");

        // The state is read synchronously from the manager, and it is logged after the call so
        // traces show the value returned.
        ConnectivityState state = mSdicLink.getState();

        HostAppLog.d(LOG_TAG, "getSdicConnectionState: state=" + state);

        return state;
    }

    /**
     * @return New instance of SdicFirmwareUpdateSession
     */
    public SdicFirmwareUpdateSession createFirmwareUpdateSession() {
        HostAppLog.d(LOG_TAG, "createFirmwareUpdateSession");

        // Each call creates a fresh session over the manager's file manager; the wrapper keeps no
        // reference to it.
        return new SdicFirmwareUpdateSession(mSdicLink.getFileManager());
    }

    /**
     * Like connect, this takes no callback, so completion is visible only through the connection
     * state.
     */
    public void disconnect() {
        HostAppLog.d(LOG_TAG, "disconnect");

        mSdicLink.disconnect();
    }

    /**
     * A null callback skips the request entirely: the manager is never called, the headset setting
     * stays as it was, and only a warning is logged. Every callback-taking method below follows
     * this same guard.
     */
    public void enableCallGestureControl(boolean enable, SdicGenericRequestCallback callback) {
        HostAppLog.d(LOG_TAG, "enableCallGestureControl: enable=" + enable);

        if (callback != null) {
            // The manager receives the wrapper's inner sdicCallback, not the wrapper itself. That
            // inner object then forwards the result to the subclass's own method.
            mSdicLink.enableCallGestureControl(enable, callback.sdicCallback);
        } else {
            HostAppLog.w(LOG_TAG, "enableCallGestureControl: callback is null.");
        }
    }

    public void enableMusicGestureControl(boolean enable, SdicGenericRequestCallback callback) {
        HostAppLog.d(LOG_TAG, "enableMusicGestureControl: enable=" + enable);

        if (callback != null) {
            mSdicLink.enableMusicGestureControl(enable, callback.sdicCallback);
        } else {
            HostAppLog.w(LOG_TAG, "enableMusicGestureControl: callback is null.");
        }
    }

    /**
     * Unlike the neighbouring methods, this one does not log the mode, so traces show only that
     * the call happened.
     */
    public void enableVolumeSync(SyncMode mode, SdicGenericRequestCallback callback) {
        HostAppLog.d(LOG_TAG, "enableVolumeSync");

        if (callback != null) {
            mSdicLink.enableVolumeSync(mode, callback.sdicCallback);
        } else {
            HostAppLog.w(LOG_TAG, "enableVolumeSync: callback is null.");
        }
    }

    /**
     * The request goes to the manager's getBatteryLevels. The levels come back only through the
     * callback's inner sdicCallback, not as a return value.
     */
    public void getBatteryLevel(SdicBatteryLevelsRequestCallback callback) {
        HostAppLog.d(LOG_TAG, "getBatteryLevel");

        if (callback != null) {
            mSdicLink.getBatteryLevels(callback.sdicCallback);
        } else {
            HostAppLog.w(LOG_TAG, "getBatteryLevel: callback is null.");
        }
    }

    public void getFirmwareVersion(SdicFirmwareVersionRequestCallback callback) {
        HostAppLog.d(LOG_TAG, "getFirmwareVersion");

        if (callback != null) {
            mSdicLink.getFirmwareVersion(callback.sdicCallback);
        } else {
            HostAppLog.w(LOG_TAG, "getFirmwareVersion: callback is null.");
        }
    }

    public void getLanguage(SdicLanguageRequestCallback callback) {
        HostAppLog.d(LOG_TAG, "getLanguage");

        if (callback != null) {
            mSdicLink.getLanguage(callback.sdicCallback);
        } else {
            HostAppLog.w(LOG_TAG, "getLanguage: callback is null.");
        }
    }

    /**
     * The crash log is delivered asynchronously through the callback. A null callback means no
     * request is made at all.
     */
    public void getLastCrashLog(SdicGetLastCrashLogRequestCallback callback) {
        HostAppLog.d(LOG_TAG, "getLastCrashLog");

        if (callback != null) {
            mSdicLink.getLastCrashLog(callback.sdicCallback);
        } else {
            HostAppLog.w(LOG_TAG, "getLastCrashLog: callback is null.");
        }
    }

    /**
     * Left and right wear flags arrive together in one callback invocation; see
     * SdicWearStatusRequestCallback.
     */
    public void getWearStatus(SdicWearStatusRequestCallback callback) {
        HostAppLog.d(LOG_TAG, "getWearStatus");

        if (callback != null) {
            mSdicLink.getWearStatus(callback.sdicCallback);
        } else {
            HostAppLog.w(LOG_TAG, "getWearStatus: callback is null.");
        }
    }

    /**
     * Check whether the Headset is connected over NearField Magnetic Induction.
     * @return True if connected, false if not connected
     */
    public Boolean isNfmiConnected() {
        HostAppLog.d(LOG_TAG, "isNfmiConnected");

        // The primitive result is boxed into Boolean on return, so this method never returns null.
        boolean isConnected = mSdicLink.isNfmiConnected();

        HostAppLog.d(LOG_TAG, "isNfmiConnected: isConnected=" + isConnected);

        return isConnected;

    }

    /**
     * Registration uses the wrapper's sducListener field, the inner listener of the activity
     * recognition wrapper.
     */
    public void registerActivityRecognitionListener(SdicActivityRecognitionListener listener) {
        HostAppLog.d(LOG_TAG, "registerActivityRecognitionListener");

        if (listener != null) {
            // Only the inner listener is added. To remove it later, the caller must pass the same
            // wrapper instance to unregisterActivityRecognitionListener.
            mSdicLink.addActivityListener(listener.sducListener);
        } else {
            HostAppLog.w(LOG_TAG, "registerActivityRecognitionListener: listener is null.");
        }
    }

    /**
     * Battery state listeners are registered through the manager's general addEventListener rather
     * than a battery-specific method.
     */
    public void registerBatteryStateListener(SdicBatteryStateListener listener) {
        HostAppLog.d(LOG_TAG, "registerBatteryStateListener");

        if (listener != null) {
            mSdicLink.addEventListener(listener.sdicListener);
        } else {
            HostAppLog.w(LOG_TAG, "registerBatteryStateListener: listener is null.");
        }
    }

    public void registerGestureListener(SdicGestureListener listener) {
        HostAppLog.d(LOG_TAG, "registerGestureListener");

        if (listener != null) {
            mSdicLink.addGestureListener(listener.sdicListener);
        } else {
            HostAppLog.w(LOG_TAG, "registerGestureListener: listener is null.");
        }
    }

    public void registerSdicConnectionStateListener(SdicConnectionStateListener listener) {
        HostAppLog.d(LOG_TAG, "registerSdicConnectionStateListener");

        if (listener != null) {
            mSdicLink.addConnectionStateListener(listener.sdicListener);
        } else {
            HostAppLog.w(LOG_TAG, "registerSdicConnectionStateListener: listener is null.");
        }
    }

    public void registerSdicUserActionListener(SdicUserActionListener listener) {
        HostAppLog.d(LOG_TAG, "registerSdicUserActionListener");

        if (listener != null) {
            // The inner listener added here calls the wrapper subclass's onAction for each touch
            // action.
            mSdicLink.addActionListener(listener.sdicListener);
        } else {
            HostAppLog.w(LOG_TAG, "registerSdicUserActionListener: listener is null.");
        }
    }

    /**
     * The path string is handed to the manager unchanged, and it is logged under the label
     * fileName.
     */
    public void sendCallerNameReadoutFile(String filePath,
            SdicGenericRequestCallback callback) {
        HostAppLog.d(LOG_TAG, "sendCallerNameReadoutFile: fileName=" + filePath);

        if (callback != null) {
            mSdicLink.sendCallerNameFile(filePath, callback.sdicCallback);
        } else {
            HostAppLog.w(LOG_TAG, "sendCallerNameReadoutFile: callback is null.");
        }
    }

    public void setA2dpCodec(AudioCodec audioCodec, SdicGenericRequestCallback callback) {
        HostAppLog.d(LOG_TAG, "setA2dpCodec: type=" + audioCodec);

        if (callback != null) {
            mSdicLink.setA2dpCodec(audioCodec, callback.sdicCallback);
        } else {
            HostAppLog.w(LOG_TAG, "setA2dpCodec: callback is null.");
        }
    }

    public void setEnableClearPhase(boolean enable, SdicGenericRequestCallback callback) {
        HostAppLog.d(LOG_TAG, "setEnableClearPhase: enable=" + enable);

        if (callback != null) {
            // Maps to the manager's clearPhaseControl. The enable flag is passed through as given.
            mSdicLink.clearPhaseControl(enable, callback.sdicCallback);
        } else {
            HostAppLog.w(LOG_TAG, "setEnableClearPhase: callback is null.");
        }
    }

    public void setEnableDynamicRangeControl(boolean enable, SdicGenericRequestCallback callback) {
        HostAppLog.d(LOG_TAG, "setEnableDynamicRangeControl: enable=" + enable);

        if (callback != null) {
            // Maps to the manager's enableDrc, with the same null-callback guard as the other
            // setters.
            mSdicLink.enableDrc(enable, callback.sdicCallback);
        } else {
            HostAppLog.w(LOG_TAG, "setEnableDynamicRangeControl: callback is null.");
        }
    }

    public void setLanguage(Language lang,
            SdicGenericRequestCallback callback) {
        HostAppLog.d(LOG_TAG, "setLanguage: langId=" + lang);

        if (callback != null) {
            mSdicLink.setLanguage(lang, callback.sdicCallback);
        } else {
            HostAppLog.w(LOG_TAG, "setLanguage: callback is null.");
        }
    }

    public void setSoundMode(UserMode mode, SdicGenericRequestCallback callback) {
        HostAppLog.d(LOG_TAG, "setSoundMode: mode=" + mode);

        if (callback != null) {
            mSdicLink.setSoundMode(mode, callback.sdicCallback);
        } else {
            HostAppLog.w(LOG_TAG, "setSoundMode: callback is null.");
        }
    }

    public void setVrScoAudioParam(AudioSource2 audioSrc,
            SdicGenericRequestCallback callback) {
        HostAppLog.d(LOG_TAG, "setVrScoAudioParam: param=" + audioSrc);

        if (callback != null) {
            // The audio source value is passed to the manager unchanged. Its effect depends on the
            // manager.
            mSdicLink.setVrScoAudioParam(audioSrc, callback.sdicCallback);
        } else {
            HostAppLog.w(LOG_TAG, "setVrScoAudioParam: callback is null.");
        }
    }

    public void startActivityRecognition(TramModel engineType,
            SdicGenericRequestCallback callback) {
        HostAppLog.d(LOG_TAG, "startActivityRecognition: engineType=" + engineType);

        if (callback != null) {
            // Starting is paired with stopActivityRecognition. Each of the two reports its own
            // request result only through the callback given to it.
            mSdicLink.startActivityRecognition(engineType, callback.sdicCallback);
        } else {
            HostAppLog.w(LOG_TAG, "startActivityRecognition: callback is null.");
        }
    }

    public void startGestureDetection(GestureMode engineType,
            SdicGenericRequestCallback callback) {
        HostAppLog.d(LOG_TAG, "startGestureDetection: engineType=" + engineType);

        if (callback != null) {
            // Gesture detection starts in the given mode and is ended with stopGestureDetection.
            // Gesture events reach listeners registered through registerGestureListener.
            mSdicLink.startGestureDetection(engineType, callback.sdicCallback);
        } else {
            HostAppLog.w(LOG_TAG, "startGestureDetection: callback is null.");
        }
    }

    public void stopActivityRecognition(SdicGenericRequestCallback callback) {
        HostAppLog.d(LOG_TAG, "stopActivityRecognition");

        if (callback != null) {
            mSdicLink.stopActivityRecognition(callback.sdicCallback);
        } else {
            HostAppLog.w(LOG_TAG, "stopActivityRecognition: callback is null.");
        }
    }

    public void stopGestureDetection(SdicGenericRequestCallback callback) {
        HostAppLog.d(LOG_TAG, "stopGestureDetection");

        if (callback != null) {
            mSdicLink.stopGestureDetection(callback.sdicCallback);
        } else {
            HostAppLog.w(LOG_TAG, "stopGestureDetection: callback is null.");
        }
    }

    public void unregisterActivityRecognitionListener(SdicActivityRecognitionListener listener) {
        HostAppLog.d(LOG_TAG, "unregisterActivityRecognitionListener");

        if (listener != null) {
            // This removes the same inner field that registration added. Because each wrapper owns
            // its own inner listener, the instance passed here must be the one that was
            // registered.
            mSdicLink.removeActivityListener(listener.sducListener);
        } else {
            HostAppLog.w(LOG_TAG, "unregisterActivityRecognitionListener: listener is null.");
        }
    }

    public void unregisterBatteryStateListener(SdicBatteryStateListener listener) {
        HostAppLog.d(LOG_TAG, "unregisterBatteryStateListener");

        if (listener != null) {
            mSdicLink.removeEventListener(listener.sdicListener);
        } else {
            HostAppLog.w(LOG_TAG, "unregisterBatteryStateListener: listener is null.");
        }
    }

    public void unregisterGestureListener(SdicGestureListener listener) {
        HostAppLog.d(LOG_TAG, "unregisterGestureListener");

        if (listener != null) {
            mSdicLink.removeGestureListener(listener.sdicListener);
        } else {
            HostAppLog.w(LOG_TAG, "unregisterGestureListener: listener is null.");
        }
    }

    public void unregisterSdicConnectionStateListener(SdicConnectionStateListener listener) {
        HostAppLog.d(LOG_TAG, "unregisterSdicConnectionStateListener");

        if (listener != null) {
            // This mirrors registerSdicConnectionStateListener. A different wrapper instance
            // carries a different inner listener, so passing one here would not match the
            // registered listener.
            mSdicLink.removeConnectionStateListener(listener.sdicListener);
        } else {
            HostAppLog.w(LOG_TAG, "unregisterSdicConnectionStateListener: listener is null.");
        }
    }

    public void unregisterSdicUserActionListener(SdicUserActionListener listener) {
        HostAppLog.d(LOG_TAG, "unregisterSdicUserActionListener");

        if (listener != null) {
            // This removes the inner touch listener. After removal, onAction is no longer called
            // for that wrapper.
            mSdicLink.removeActionListener(listener.sdicListener);
        } else {
            HostAppLog.w(LOG_TAG, "unregisterSdicUserActionListener: listener is null.");
        }
    }
}
