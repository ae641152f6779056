package com.velnenor.eg.xea20.client.service.smartphonedevice;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothHeadset;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.os.PowerManager;

import com.velnenor.eg.xea20.client.connectivity.ConnectivityReceiver;
import com.velnenor.eg.xea20.client.connectivity.NetworkUtil;
import com.velnenor.eg.xea20.module.util.EgfwLog;
import com.velnenor.eg.xea20.pfservice.settings.SettingsService;
import com.velnenor.eg.xea20.pfservice.smartphonedevice.SmartPhoneDeviceService;

import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Smartphone side of the platform: network state, audio focus, the phone's battery, the display
 * state and the Bluetooth headset audio state, read from the Android system services and
 * broadcasts; starting another voice engine is handed to the handler the host app installs.
 */
public class SmartPhoneDeviceServiceImpl implements SmartPhoneDeviceService {

    private static final Class<?> CLASS_TAG = SmartPhoneDeviceServiceImpl.class;

    private final Context mContext;
    private final AudioManager mAudioManager;
    private final ConnectivityReceiver mConnectivityReceiver;

    private final CopyOnWriteArraySet<NetworkStateChangeListener> mNetworkListeners =
            new CopyOnWriteArraySet<>();
    private final CopyOnWriteArraySet<AudioFocusChangeListener> mAudioFocusListeners =
            new CopyOnWriteArraySet<>();
    private final CopyOnWriteArraySet<SmartPhoneBatteryAlertListener> mBatteryAlertListeners =
            new CopyOnWriteArraySet<>();
    private final CopyOnWriteArraySet<BluetoothHeadsetAudioStateChangedCallback> mAudioStateCallbacks =
            new CopyOnWriteArraySet<>();

    private volatile OtherVoiceEngineRequestHandler mOtherVoiceEngineRequestHandler;
    private boolean mIsBatteryReceiverRegistered;
    private boolean mIsAudioStateReceiverRegistered;

    private final AudioManager.OnAudioFocusChangeListener mOnAudioFocusChangeListener =
            new AudioManager.OnAudioFocusChangeListener() {
                @Override
                public void onAudioFocusChange(int focusChange) {
                    AudioFocusChangeType type;
                    switch (focusChange) {
                        case AudioManager.AUDIOFOCUS_GAIN:
                            type = AudioFocusChangeType.Gain;
                            break;
                        case AudioManager.AUDIOFOCUS_LOSS:
                            type = AudioFocusChangeType.Loss;
                            break;
                        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                            type = AudioFocusChangeType.LossTransient;
                            break;
                        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                            type = AudioFocusChangeType.LossTransientCanDuck;
                            break;
                        default:
                            EgfwLog.d(CLASS_TAG, "onAudioFocusChange: unknown " + focusChange);
                            return;
                    }
                    EgfwLog.d(CLASS_TAG, "onAudioFocusChange: " + type);
                    for (AudioFocusChangeListener listener : mAudioFocusListeners) {
                        listener.onAudioFocusChange(type);
                    }
                }
            };

    private final BroadcastReceiver mBatteryLowReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int level = getBatteryLevel();
            EgfwLog.d(CLASS_TAG, "battery low: " + level);
            for (SmartPhoneBatteryAlertListener listener : mBatteryAlertListeners) {
                listener.onBatteryAlert(level);
            }
        }
    };

    private final BroadcastReceiver mAudioStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            EgfwLog.d(CLASS_TAG, "audio state changed: " + intent.getAction());
            for (BluetoothHeadsetAudioStateChangedCallback callback : mAudioStateCallbacks) {
                callback.onAudioStateChanged();
            }
        }
    };

    /**
     * @param context Context.
     */
    public SmartPhoneDeviceServiceImpl(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        mConnectivityReceiver = new ConnectivityReceiver(mContext,
                new ConnectivityReceiver.ConnectivityChangedCallback() {
                    @Override
                    public void onNetworkStateChanged(boolean isConnected) {
                        for (NetworkStateChangeListener listener : mNetworkListeners) {
                            listener.onNetworkStateChange(isConnected);
                        }
                    }
                });
    }

    @Override
    public void setOtherVoiceEngineRequestHandler(OtherVoiceEngineRequestHandler handler) {
        mOtherVoiceEngineRequestHandler = handler;
    }

    @Override
    public void startOtherVoiceEngine(SettingsService.Key key) {
        OtherVoiceEngineRequestHandler handler = mOtherVoiceEngineRequestHandler;
        if (handler == null) {
            EgfwLog.w(CLASS_TAG, "startOtherVoiceEngine: no handler");
            return;
        }
        handler.startOtherVoiceEngine(key);
    }

    @Override
    public void registerConnectivityReceiver() {
        mConnectivityReceiver.register();
    }

    @Override
    public void unregisterConnectivityReceiver() {
        mConnectivityReceiver.unregister();
    }

    @Override
    public void registerNetworkStateListener(NetworkStateChangeListener listener) {
        mNetworkListeners.add(listener);
    }

    @Override
    public void unregisterNetworkStateListener(NetworkStateChangeListener listener) {
        mNetworkListeners.remove(listener);
    }

    @Override
    public void registerAudioFocusChangeListener(AudioFocusChangeListener listener) {
        mAudioFocusListeners.add(listener);
    }

    @Override
    public void unregisterAudioFocusChangeListener(AudioFocusChangeListener listener) {
        mAudioFocusListeners.remove(listener);
    }

    @Override
    @SuppressWarnings("deprecation")
    public void requestAudioFocus(AudioFocusRequestType audioFocusRequestType) {
        int durationHint;
        switch (audioFocusRequestType) {
            case GainTransient:
                durationHint = AudioManager.AUDIOFOCUS_GAIN_TRANSIENT;
                break;
            case GainTransientMayDuck:
                durationHint = AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK;
                break;
            case Gain:
            default:
                durationHint = AudioManager.AUDIOFOCUS_GAIN;
                break;
        }
        int result = mAudioManager.requestAudioFocus(mOnAudioFocusChangeListener,
                AudioManager.STREAM_MUSIC, durationHint);
        EgfwLog.d(CLASS_TAG, "requestAudioFocus: " + audioFocusRequestType + " result=" + result);
    }

    @Override
    @SuppressWarnings("deprecation")
    public void abandonAudioFocus() {
        mAudioManager.abandonAudioFocus(mOnAudioFocusChangeListener);
    }

    /**
     * @return the phone's battery level in percent, or -1 when unknown.
     */
    @Override
    public int getBatteryLevel() {
        Intent battery = mContext.registerReceiver(null,
                new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery == null) {
            return -1;
        }
        int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        if (level < 0 || scale <= 0) {
            return -1;
        }
        return level * 100 / scale;
    }

    @Override
    public synchronized void registerBatteryAlertListener(SmartPhoneBatteryAlertListener listener) {
        mBatteryAlertListeners.add(listener);
        if (!mIsBatteryReceiverRegistered) {
            mContext.registerReceiver(mBatteryLowReceiver,
                    new IntentFilter(Intent.ACTION_BATTERY_LOW));
            mIsBatteryReceiverRegistered = true;
        }
    }

    @Override
    public synchronized void unregisterBatteryAlertListener(SmartPhoneBatteryAlertListener listener) {
        mBatteryAlertListeners.remove(listener);
        if (mBatteryAlertListeners.isEmpty() && mIsBatteryReceiverRegistered) {
            mContext.unregisterReceiver(mBatteryLowReceiver);
            mIsBatteryReceiverRegistered = false;
        }
    }

    @Override
    public boolean isDisplayOn() {
        PowerManager powerManager = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
        return powerManager != null && powerManager.isInteractive();
    }

    @Override
    public synchronized void registerReceiverActionAudioStateChanged() {
        if (mIsAudioStateReceiverRegistered) {
            return;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED);
        filter.addAction(BluetoothA2dp.ACTION_PLAYING_STATE_CHANGED);
        mContext.registerReceiver(mAudioStateReceiver, filter);
        mIsAudioStateReceiverRegistered = true;
    }

    @Override
    public synchronized void unregisterReceiverActionAudioStateChanged() {
        if (!mIsAudioStateReceiverRegistered) {
            return;
        }
        mContext.unregisterReceiver(mAudioStateReceiver);
        mIsAudioStateReceiverRegistered = false;
    }

    @Override
    public void registerBluetoothHeadsetAudioStateChangedCallback(
            BluetoothHeadsetAudioStateChangedCallback callback) {
        mAudioStateCallbacks.add(callback);
    }

    @Override
    public void unregisterBluetoothHeadsetAudioStateChangedCallback(
            BluetoothHeadsetAudioStateChangedCallback callback) {
        mAudioStateCallbacks.remove(callback);
    }

    @Override
    public boolean isConnected() {
        return NetworkUtil.isConnected(mContext);
    }
}
