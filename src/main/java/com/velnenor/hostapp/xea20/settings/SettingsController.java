package com.velnenor.hostapp.xea20.settings;

import com.velnenor.device.ResultCode;
import com.velnenor.hdl.core.utils.ChangeListener;
import com.velnenor.hdl.core.utils.ChangeNotifier;
import com.velnenor.hostapp.xea20.settings.voice.VoiceEngine;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * This class forwards settings commands to the provider and notifies listeners of setting changes.
 */
public class SettingsController {
    public static final String FEATURE_NAME = "hostapp_feature_settings";
    private final Object mLock = new Object();
    private final ChangeNotifier<ResultCode> mClearPhaseChangeNotifier = new ChangeNotifier<>();
    private final ChangeNotifier<ResultCode> mFitVolumeEnvironmentChangeNotifier =
            new ChangeNotifier<>();
    private final ChangeNotifier<ResultCode> mDynamicRangeControlChangeNotifier =
            new ChangeNotifier<>();
    private final ChangeNotifier<ResultCode> mA2dpCodeChangeNotifier = new ChangeNotifier<>();
    private SettingsControlProvider mProvider;
    private List<SettingsControllerListener> mSettingsControllerListener = new CopyOnWriteArrayList<>();
    private List<AvailableVoiceEngineChangeListener> mListener = new CopyOnWriteArrayList<>();

    /**
     * Return the available voice engines, or an empty list if no provider is set.
     */
    public List<VoiceEngine> getAvailableVoiceEngines(boolean type) {
        // With no provider, the result is an immutable empty list. Callers must not modify it.
        synchronized (mLock) {
            if (mProvider != null) {
                return mProvider.getAvailableVoiceEngines(type);
            } else {
                return Collections.emptyList();
            }
        }
    }

    /**
     * Notifies listeners that the A2DP codec setting has changed.
     */
    public void notifyA2dpCodecSettingChanged(ResultCode resultCode) {
        mA2dpCodeChangeNotifier.notifyChange(resultCode);
    }

    /**
     * Notifies listeners that the available voice engines have changed.
     */
    public void notifyAvailableEngineChanged() {
        // Copy-on-write iteration lets a listener unregister itself during onChanged without a
        // ConcurrentModificationException.
        for (AvailableVoiceEngineChangeListener listener : mListener) {
            listener.onChanged();
        }
    }

    /**
     * Notifies listeners that the clear phase setting has changed.
     */
    public void notifyClearPhaseSettingChanged(ResultCode resultCode) {
        mClearPhaseChangeNotifier.notifyChange(resultCode);
    }

    /**
     * Notifies listeners that the dynamic range control setting has changed.
     */
    public void notifyDynamicRangeControlSettingChanged(ResultCode resultCode) {
        mDynamicRangeControlChangeNotifier.notifyChange(resultCode);
    }

    /**
     * Notifies listeners that the fit volume environment setting has changed.
     */
    public void notifyFitVolumeEnvironmentSettingChanged(ResultCode resultCode) {
        mFitVolumeEnvironmentChangeNotifier.notifyChange(resultCode);
    }

    /**
     * Notifies listeners that the press settings have changed.
     */
    public void notifyPressSettingsChanged(int keyType) {
        // Callbacks run on the caller's thread. keyType is one of the gesture key types, such as
        // 10 to 13 for the right taps.
        for (SettingsControllerListener listener : mSettingsControllerListener) {
            listener.onPressSettingsChanged(keyType);
        }
    }

    /**
     * Register A2dpCodecChangeListener.
     */
    public void registerA2dpCodecChangeListener(A2dpCodecChangeListener listener) {
        mA2dpCodeChangeNotifier.addListener(listener);
    }

    /**
     * Register AvailableVoiceEngineChangeListener.
     */
    public void registerChangeListener(AvailableVoiceEngineChangeListener listener) {
        // The list is not deduplicated, so registering the same listener twice gets it notified
        // twice.
        mListener.add(listener);
    }

    /**
     * Register ClearPhaseChangeListener.
     */
    public void registerClearPhaseChangeListener(ClearPhaseChangeListener listener) {
        mClearPhaseChangeNotifier.addListener(listener);
    }

    /**
     * Register DynamicRangeControlChangeListener.
     */
    public void registerDynamicRangeControlChangeListener(DynamicRangeControlChangeListener listener) {
        mDynamicRangeControlChangeNotifier.addListener(listener);
    }

    /**
     * Register FitVolumeEnvironmentChangeListener.
     */
    public void registerFitVolumeEnvironmentChangeListener(FitVolumeEnvironmentChangeListener listener) {
        mFitVolumeEnvironmentChangeNotifier.addListener(listener);
    }

    /**
     * Register SettingsControllerListener.
     */
    public void registerSettingsControllerListener(SettingsControllerListener listener) {
        mSettingsControllerListener.add(listener);
    }

    /**
     * Sends the codec to the provider.
     */
    public boolean setA2dpCodec(String codec) {
        synchronized (mLock) {
            if (mProvider != null) {
                return mProvider.setA2dpCodec(codec);
            } else {
                // With no provider, the call returns false and nothing is sent.
                return false;
            }
        }
    }

    /**
     * This method instructs the device to set or clear out the clear phase setting
     *
     * @param isEnabled True if enabled this setting, false otherwise.
     */
    public boolean setClearPhase(boolean isEnabled) {
        synchronized (mLock) {
            if (mProvider != null) {
                return mProvider.setClearPhase(isEnabled);
            } else {
                return false;
            }
        }
    }

    /**
     * This method instructs the device to enable or disable the Dynamic Range Control setting.
     *
     * @param isEnabled set true if it should be enabled, false it should be disabled
     */
    public boolean setDynamicRangeControl(boolean isEnabled) {
        synchronized (mLock) {
            if (mProvider != null) {
                return mProvider.setDynamicRangeControl(isEnabled);
            } else {
                return false;
            }
        }
    }

    /**
     * This method instructs the device to enable or disable the FitVolumeEnvironment setting.
     *
     * @param isEnabled set true if it should be enabled, false if should be disabled
     */
    public boolean setFitVolumeEnvironment(boolean isEnabled) {
        synchronized (mLock) {
            if (mProvider != null) {
                return mProvider.setFitVolumeEnvironment(isEnabled);
            } else {
                return false;
            }
        }
    }

    /**
     * Sets the Provider.
     */
    public void setSettingsControlProvider(SettingsControlProvider provider) {
        synchronized (mLock) {
            // Passing null detaches the provider. After that, setters return false and engine
            // queries return an empty list.
            mProvider = provider;
        }
    }

    /**
     * Unregister A2dpCodecChangeListener.
     */
    public void unregisterA2dpCodecChangeListener(A2dpCodecChangeListener listener) {
        mA2dpCodeChangeNotifier.removeListener(listener);
    }

    /**
     * Unregister AvailableVoiceEngineChangeListener.
     */
    public void unregisterChangeListener(AvailableVoiceEngineChangeListener listener) {
        // Removes one occurrence only. A listener added twice stays registered once.
        mListener.remove(listener);
    }

    /**
     * Unregister ClearPhaseChangeListener.
     */
    public void unregisterClearPhaseChangeListener(ClearPhaseChangeListener listener) {
        mClearPhaseChangeNotifier.removeListener(listener);
    }

    /**
     * Unregister DynamicRangeControlChangeListener.
     */
    public void unregisterDynamicRangeControlChangeListener(DynamicRangeControlChangeListener listener) {
        mDynamicRangeControlChangeNotifier.removeListener(listener);
    }

    /**
     * Unregister FitVolumeEnvironmentChangeListener.
     */
    public void unregisterFitVolumeEnvironmentChangeListener(FitVolumeEnvironmentChangeListener listener) {
        mFitVolumeEnvironmentChangeNotifier.removeListener(listener);
    }

    /**
     * Unregister SettingsControllerListener.
     */
    public void unregisterSettingsControllerListener(SettingsControllerListener listener) {
        mSettingsControllerListener.remove(listener);
    }

    /**
     * Notifies when a press setting is changed.
     */
    public interface SettingsControllerListener {

        void onPressSettingsChanged(int keyType);
    }

    public interface A2dpCodecChangeListener extends ChangeListener<ResultCode> {
        void onChange(ResultCode resultCode);
    }

    public interface AvailableVoiceEngineChangeListener {
        void onChanged();
    }

    public interface ClearPhaseChangeListener extends ChangeListener<ResultCode> {
        void onChange(ResultCode resultCode);
    }

    public interface DynamicRangeControlChangeListener extends ChangeListener<ResultCode> {
        void onChange(ResultCode resultCode);
    }

    public interface FitVolumeEnvironmentChangeListener extends ChangeListener<ResultCode> {
        void onChange(ResultCode resultCode);
    }
}
