package com.velnenor.eg.xea20.client.service.sco;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.velnenor.eg.xea20.module.util.EgfwLog;

import java.util.Set;

/**
 * ScoManager helps you handling SCO.
 */
public class ScoManager {
    private static final Class<ScoManager> CLASS_TAG = ScoManager.class;
    /**
     * The maximum time of waiting for SCO to be connected.
     */
    private static final long WAIT_FOR_CONNECTED_TIMEOUT_MS = 3 * 1000;

    /**
     * The interval of loop when waiting for SCO to be connected.
     */
    private static final long WAIT_FOR_CONNECTED_CHECK_INTERVAL_MS = 100;

    /**
     * The maximum time of waiting for SCO to be disconnected.
     */
    private static final long WAIT_FOR_DISCONNECTED_TIMEOUT_MS = 3 * 1000;

    /**
     * The interval of loop when waiting for SCO to be disconnected.
     */
    private static final long WAIT_FOR_DISCONNECTED_CHECK_INTERVAL_MS = 100;

    /**
     * ScoManager request type
     */
    public enum RequestType {
        /**
         * No request.
         */
        NO_REQUEST,
        /**
         * Start request.
         */
        START,
        /**
         * Stop request.
         */
        STOP
    }

    public enum ScoManagerResult {
        Success,
        Error
    }

    /**
     * ScoManager request callback.
     */
    public interface ScoManagerCallback {
        /**
         * @param result Indicate the processing result,
         * and if the processing result is Error, Sco could not be started.
         */
        void onResult(ScoManagerResult result);
    }

    /**
     * The interface called back when ScoManager needs a request.
     */
    public interface RequestHandler {
        enum AudioParam {
            VoiceRecognition, // VR is requested.
            Call // Mic to VoiceCall is requested.
        }

        interface RequestCallback {
            /**
             * @param result the processing result
             */
            void onResult(ScoManagerResult result);
        }

        /**
         * Called when SCO is needed for VR.
         * the authority results related to VR must be reflected.
         *
         * @param audioParam
         *               Param is {@link RequestHandler.AudioParam#VoiceRecognition}
         *               when client should start VR,
         *               and {@link RequestHandler.AudioParam#Call} when someone
         *               (Communication app etc.) starts a call.
         */
        void setVrScoAudioParam(AudioParam audioParam, RequestCallback callback);
    }

    private static ScoManager sInstance = null;
    private final Object mBluetoothHeadsetLock = new Object();
    private ScoControlConfig mScoControlConfig;
    private AudioManager mAudioManager;
    private RequestType mLastRequest = RequestType.NO_REQUEST;
    private RequestHandler mRequestHandler;
    private BluetoothDevice mBluetoothHeadsetDevice;
    private BluetoothHeadset mBluetoothHeadset;
    /**
     * -2 means no mode has been recorded yet, and stopSco then leaves the audio mode unchanged.
     */
    private int mPreviousAudioMode = -2;
    private boolean mVrScoSupported;
    /**
     * Once true, every public operation returns false or null. The flag is never cleared.
     */
    private boolean mIsReleased = false;

    private final BluetoothProfile.ServiceListener mHeadsetProfileListener
            = new BluetoothProfile.ServiceListener() {
        @Override
        public void onServiceConnected(int profile, BluetoothProfile proxy) {
            if (profile != BluetoothProfile.HEADSET) {
                return;
            }
            synchronized (mBluetoothHeadsetLock) {
                // The proxy arrives asynchronously after getProfileProxy, so calls made before
                // this return false or null.
                mBluetoothHeadset = (BluetoothHeadset) proxy;
            }
        }

        @Override
        public void onServiceDisconnected(int profile) {
            if (profile != BluetoothProfile.HEADSET) {
                return;
            }
            synchronized (mBluetoothHeadsetLock) {
                mBluetoothHeadset = null;
            }
        }
    };

    private final AudioManager.OnAudioFocusChangeListener mOnAudioFocusChangeListener =
            new AudioManager.OnAudioFocusChangeListener() {
                @Override
                public void onAudioFocusChange(int focusChange) {
                    EgfwLog.d(CLASS_TAG, "onAudioFocusChange focusChange=%s", focusChange);
                }
            };

    private ScoManager(Context context) {
        mScoControlConfig = ScoControlConfig.getInstance();
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Connects to the HEADSET profile. The proxy is delivered later through
        // mHeadsetProfileListener.
        BluetoothAdapter.getDefaultAdapter().getProfileProxy(
                context,
                mHeadsetProfileListener,
                BluetoothProfile.HEADSET);
    }

    /**
     * Obtains a ScoManager instance.
     *
     * @return the ScoManager instance
     */
    public static synchronized ScoManager getInstance(Context context) {
        // The first caller's context is kept. Later contexts are ignored until release clears the
        // instance.
        if (sInstance == null) {
            sInstance = new ScoManager(context);
        }
        return sInstance;
    }

    private static synchronized void setInstance(ScoManager scoManager) {
        // Cleared by release so that the next getInstance builds a fresh manager.
        sInstance = scoManager;
    }

    private void startScoWithCallback(ScoManagerCallback callback) {
        if (startSco()) {
            callback.onResult(ScoManagerResult.Success);
        } else {
            callback.onResult(ScoManagerResult.Error);
        }
    }

    /**
     * Waits for SCO connection.
     *
     * @return true when SCO connection is successful, otherwise false
     */
    private boolean waitForConnected()
            throws InterruptedException {
        long startTime = SystemClock.uptimeMillis();
        long elapsedTime = 0;

        // Elapsed time is measured with uptimeMillis, so a change to the wall clock does not
        // affect the timeout.
        while (elapsedTime < WAIT_FOR_CONNECTED_TIMEOUT_MS) {
            // The link counts as connected once the headset reports audio connected for the
            // selected device.
            if (isScoConnecting()) {
                return true;
            }

            Thread.sleep(WAIT_FOR_CONNECTED_CHECK_INTERVAL_MS);
            elapsedTime = SystemClock.uptimeMillis() - startTime;
        }

        return false;
    }

    /**
     * Waits for SCO disconnection.
     *
     * @return true when SCO disconnection is successful, otherwise false
     */
    private boolean waitForDisconnected()
            throws InterruptedException {
        long startTime = SystemClock.uptimeMillis();
        long elapsedTime = 0;

        while (elapsedTime < WAIT_FOR_DISCONNECTED_TIMEOUT_MS) {
            if (!isScoConnecting()) {
                return true;
            }

            Thread.sleep(WAIT_FOR_DISCONNECTED_CHECK_INTERVAL_MS);
            elapsedTime = SystemClock.uptimeMillis() - startTime;
        }

        return false;
    }

    /**
     * Abandons AudioFocus.
     */
    public void abandonAudioFocusByStreamVoiceCall() {
        mAudioManager.abandonAudioFocus(mOnAudioFocusChangeListener);
    }

    /**
     * Gets bluetooth device.
     * <p>
     * This method is thread safe.
     *
     * @return a bluetooth device
     */
    public BluetoothDevice getBluetoothDeviceLocked() {
        synchronized (mBluetoothHeadsetLock) {
            if (mIsReleased) {
                return null;
            }
            String[] deviceNames = mScoControlConfig.getDeviceNames();
            if (mBluetoothHeadset != null) {
                // Returns the first connected headset whose name exactly matches any configured
                // name. Devices with a null name never match.
                for (BluetoothDevice device : mBluetoothHeadset.getConnectedDevices()) {
                    for (String name : deviceNames) {
                        if (name.equals(device.getName())) {
                            return device;
                        }
                    }
                }
            }
            EgfwLog.d(CLASS_TAG, "getBluetoothDeviceLocked ret=null");
            return null;
        }
    }

    /**
     * Gets last SCO request type.
     *
     * @return the request type
     */
    public RequestType getLastRequest() {
        EgfwLog.d(CLASS_TAG, "getLastRequest: " + mLastRequest);
        return mLastRequest;
    }

    /**
     * Checks bluetooth accessory connection state.
     *
     * @return true when Bluetooth accessory is connected, otherwise false
     */
    public boolean isAccessoryConnected() {
        String[] deviceNames = mScoControlConfig.getDeviceNames();
        BluetoothAdapter defBtAdapter = BluetoothAdapter.getDefaultAdapter();
        Set<BluetoothDevice> pairedDevices = defBtAdapter.getBondedDevices();

        if (pairedDevices != null) {
            for (BluetoothDevice device : pairedDevices) {
                for (String name : deviceNames) {
                    // The HEADSET profile state is adapter-wide, not tied to this device, so any
                    // connected headset satisfies it once a bonded device's name matches.
                    if (name.equals(device.getName())
                            && device.getBondState() == BluetoothDevice.BOND_BONDED
                            && BluetoothProfile.STATE_CONNECTED
                            == defBtAdapter.getProfileConnectionState(BluetoothProfile.HEADSET)) {
                        EgfwLog.d(CLASS_TAG, "isAccessoryConnected: true");
                        return true;
                    }
                }
            }
        }
        EgfwLog.d(CLASS_TAG, "isAccessoryConnected: false");
        return false;
    }

    /**
     * Checks whether SCO is connected unexpectedly or not.
     *
     * @return true when SCO is connected unexpectedly, otherwise false
     */
    public boolean isScoConnectedUnexpectedly() {
        boolean ret;

        // SCO is on but the last request was not START, so another party turned it on.
        ret = isScoOn() && mLastRequest != RequestType.START;

        EgfwLog.d(CLASS_TAG, "isScoConnectedUnexpectedly: " + ret);
        return ret;
    }

    /**
     * Checks SCO is currently being connected or not.
     * <p>
     * This method is thread safe.
     *
     * @return true when SCO is being connected, otherwise false
     */
    public boolean isScoConnecting() {
        synchronized (mBluetoothHeadsetLock) {
            if (mIsReleased) {
                return false;
            }

            // The lock is reentrant, so the nested acquisition inside getBluetoothDeviceLocked is
            // allowed.
            BluetoothDevice device = getBluetoothDeviceLocked();
            if (device == null) {
                return false;
            }
            return mBluetoothHeadset != null && mBluetoothHeadset.isAudioConnected(device);
        }
    }

    /**
     * Checks whether SCO is disconnected unexpectedly or not.
     *
     * @return true when SCO is disconnected unexpectedly, otherwise false
     */
    public boolean isScoDisconnectedUnexpectedly() {
        boolean ret;

        // SCO is off but the last request was not STOP, so the link dropped without being asked to
        // stop.
        ret = !isScoOn() && mLastRequest != RequestType.STOP;

        EgfwLog.d(CLASS_TAG, "isScoDisconnectedUnexpectedly: " + ret);
        return ret;
    }

    /**
     * Checks whether SCO audio is on.
     * <p>
     * This method is thread safe.
     *
     * @return true when SCO is active, otherwise false
     */
    public boolean isScoOn() {
        synchronized (mBluetoothHeadsetLock) {
            return mAudioManager.isBluetoothScoOn();
        }
    }

    /**
     * Releases ScoManager.
     * <p>
     * This method is thread safe.
     */
    public void release() {
        synchronized (mBluetoothHeadsetLock) {
            mIsReleased = true;
            // Runs under the lock so that no start or stop can use the proxy while it is being
            // closed.
            BluetoothAdapter.getDefaultAdapter().closeProfileProxy(
                    BluetoothProfile.HEADSET, mBluetoothHeadset);
            mBluetoothHeadset = null;
        }
        setInstance(null);
    }

    /**
     * Requests transient exclusive audio focus on the voice call stream.
     */
    public void requestAudioFocusByStreamVoiceCall() {
        mAudioManager.requestAudioFocus(
                mOnAudioFocusChangeListener, AudioManager.STREAM_VOICE_CALL,
                AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE);
    }

    /**
     * Sets request handler.
     * This set a handler that must respond to SCO request immediately.
     *
     * @param requestHandler request handler
     */
    public void setRequestHandler(RequestHandler requestHandler) {
        mRequestHandler = requestHandler;
    }

    /**
     * Starts SCO without waiting for the connection.
     *
     * @return true when SCO starting request has been accepted.
     * Note that this does not guarantee SCO connection.
     */
    public boolean startSco() {
        return startSco(false);
    }

    /**
     * Starts SCO.
     * Note that this method may block the calling thread when waitForConnected is true.
     * Thread gets blocking until connected or timeout.
     *
     * @param waitForConnected set true when you want to block the calling thread.
     * @return true when SCO starting request has been accepted.
     * Note that this does not guarantee SCO connection.
     */
    public boolean startSco(boolean waitForConnected) {
        synchronized (mBluetoothHeadsetLock) {
            EgfwLog.d(CLASS_TAG, "startSco");
            if (mIsReleased) {
                EgfwLog.d(CLASS_TAG, "startSco failed ScoManager is released");
                return false;
            }
            mLastRequest = RequestType.START;
            // The mode is read before switching to communication mode, so stopSco can restore it.
            int audioMode = mAudioManager.getMode();
            mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            boolean ret = startVoiceRecognition();
            if (!ret) {
                mAudioManager.setMode(audioMode);
            }
            // Overwrites the value set inside startVoiceRecognition, which would otherwise already
            // be MODE_IN_COMMUNICATION.
            mPreviousAudioMode = audioMode;
            // The wait is done only when the request was accepted. The lock is held during the
            // wait, for up to about 3 s.
            if (waitForConnected && ret) {
                try {
                    ret = waitForConnected();
                } catch (InterruptedException ex) {
                    EgfwLog.e(CLASS_TAG, "Interrupted.", ex);
                    ret = false;
                }
            }
            return ret;
        }
    }

    /**
     * Starts SCO for Phone Calling.
     * <p>
     * Since this call non-blocking, The processing of {@link ScoManagerCallback#onResult(ScoManagerResult)}
     * will be called with unknown thread.
     *
     * @param callback callback
     */
    public void startScoForCall(final ScoManagerCallback callback) {
        if (mRequestHandler != null) {
            EgfwLog.d(CLASS_TAG, "startScoForCall RequestHandler is not null");
            mRequestHandler.setVrScoAudioParam(
                    RequestHandler.AudioParam.Call,
                    new RequestHandler.RequestCallback() {
                        @Override
                        public void onResult(final ScoManagerResult result) {
                            EgfwLog.d(CLASS_TAG, "startScoForCall setVrScoAudioParam result=" + result);
                            // SCO starts after the handler answers, whatever result it gives, and
                            // runs on the handler's callback thread.
                            startScoWithCallback(callback);
                        }
                    });
        } else {
            EgfwLog.d(CLASS_TAG, "startScoForCall RequestHandler is null");
            startScoWithCallback(callback);
        }
    }

    /**
     * Starts voice recognition.
     * <p>
     * This method is thread safe.
     *
     * @return start result of voice recognition. true when start/stop request has been accepted.
     * Note that this does not guarantee status of voice recognition on headset
     * <code>BluetoothDevice</code>.
     */
    public boolean startVoiceRecognition() {
        synchronized (mBluetoothHeadsetLock) {
            if (mIsReleased) {
                EgfwLog.d(CLASS_TAG, "startVoiceRecognition failed ScoManager is released");
                return false;
            }

            mPreviousAudioMode = mAudioManager.getMode();
            mLastRequest = RequestType.START;
            boolean ret = false;
            // Skipped when audio is already connected, and ret then stays false.
            if (!isScoConnecting()) {
                BluetoothDevice bluetoothHeadsetDevice = getBluetoothDeviceLocked();
                if ((mBluetoothHeadset != null) && (bluetoothHeadsetDevice != null)) {
                    ret = mBluetoothHeadset.startVoiceRecognition(bluetoothHeadsetDevice);
                    // Remembers which mechanism started SCO, so stopVoiceRecognition uses the
                    // matching stop call.
                    mVrScoSupported = ret;
                    if (!mVrScoSupported) {
                        EgfwLog.d(CLASS_TAG, "BluetoothHeadset#startVoiceRecognition "
                                + "may not be supported. use AudioManager#startBluetoothSco instead.");
                        // Fallback path. The call always reports success because its outcome is
                        // not known here.
                        mAudioManager.startBluetoothSco();
                        ret = true;
                    }
                    mBluetoothHeadsetDevice = bluetoothHeadsetDevice;
                }
            }
            EgfwLog.d(CLASS_TAG, "startVoiceRecognition: " + ret);
            return ret;
        }
    }

    /**
     * Stops SCO without waiting for the disconnection.
     *
     * @return true when SCO stopping request has been accepted.
     * Note that this does not guarantee SCO disconnection.
     */
    public boolean stopSco() {
        return stopSco(false);
    }

    /**
     * Stops SCO.
     *
     * @param waitForDisconnected set true when you want to block the calling thread.
     * @return true when SCO stopping request has been accepted.
     * Note that this does not guarantee SCO disconnection.
     */
    public boolean stopSco(boolean waitForDisconnected) {
        synchronized (mBluetoothHeadsetLock) {
            EgfwLog.d(CLASS_TAG, "stopSco");
            if (mIsReleased) {
                EgfwLog.d(CLASS_TAG, "stopSco failed ScoManager is released");
                return false;
            }
            boolean ret = stopVoiceRecognition();
            EgfwLog.d(CLASS_TAG, "stopSco previousAudioMode : " + mPreviousAudioMode);
            // Communication mode is reset to normal rather than kept, since startSco itself sets
            // communication mode.
            if (mPreviousAudioMode == AudioManager.MODE_IN_COMMUNICATION) {
                mAudioManager.setMode(AudioManager.MODE_NORMAL);
            } else if(mPreviousAudioMode != -2) {
                mAudioManager.setMode(mPreviousAudioMode);
            }
            EgfwLog.d(CLASS_TAG, "stopSco AudioManager.getMode() : " + mAudioManager.getMode());

            if (waitForDisconnected && ret) {
                try {
                    ret = waitForDisconnected();
                } catch (InterruptedException ex) {
                    EgfwLog.e(CLASS_TAG, "Interrupted.", ex);
                    ret = false;
                }
            }
            return ret;
        }
    }

    /**
     * Stops SCO on the main thread after the specified number of milliseconds.
     *
     * @param delayTimeMilli delay time to stop SCO.
     */
    public void stopScoDelayed(long delayTimeMilli) {
        // The runnable runs on the main thread. stopSco then takes the headset lock there,
        // including a wait if one is in progress.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                stopSco();
            }
        }, delayTimeMilli);
    }

    /**
     * Stops voice recognition.
     * <p>
     * This method is thread safe.
     *
     * @return stop result of voice recognition. true when start/stop request has been accepted.
     * Note that this does not guarantee status of voice recognition on headset
     * <code>BluetoothDevice</code>.
     */
    public boolean stopVoiceRecognition() {
        synchronized (mBluetoothHeadsetLock) {
            if (mIsReleased) {
                EgfwLog.d(CLASS_TAG, "stopVoiceRecognition failed ScoManager is released");
                return false;
            }
            mLastRequest = RequestType.STOP;
            boolean ret = false;
            // Nothing is stopped unless a device was recorded by a successful start.
            if ((mBluetoothHeadset != null) && (mBluetoothHeadsetDevice != null)) {
                if (mVrScoSupported) {
                    ret = mBluetoothHeadset.stopVoiceRecognition(mBluetoothHeadsetDevice);
                } else {
                    mAudioManager.stopBluetoothSco();
                    ret = true;
                }
                // Cleared so that a second stop does nothing and returns false.
                mBluetoothHeadsetDevice = null;
            }
            EgfwLog.d(CLASS_TAG, "stopVoiceRecognition: " + ret);
            return ret;
        }
    }
}
