/*
 * Switches the connected device's sound mode between "Public" and "Private" according to the
 * user's middle-term activity. After start(), each middle-term activity update stores the latest
 * activity type and re-evaluates the mode. Turning the fit-volume-environment setting on
 * re-evaluates it with the last stored type. Re-evaluation maps the activity to a mode string and
 * writes it to the device only when four checks pass: the device's current mode is known, it
 * differs, the setting is on and the device is connected. stop() removes both listeners. The
 * Platform must supply the settings service and both device services, or the lookups throw.
 */
package com.velnenor.eg.xea20.client.soundmode;

import com.velnenor.agent.egfw.spi.platform.Platform;
import com.velnenor.agent.egfw.spi.platform.PlatformException;
import com.velnenor.eg.xea20.client.contextawaretoolkit.activity.Xea20ActivityAwarenessClient;
import com.velnenor.eg.xea20.client.contextawaretoolkit.activity.middleterm.MiddleTermActivityState;
import com.velnenor.eg.xea20.client.contextawaretoolkit.activity.middleterm.MiddleTermActivityType;
import com.velnenor.eg.xea20.client.contextawaretoolkit.activity.raw.RawActivityState;
import com.velnenor.eg.xea20.client.contextawaretoolkit.activity.rounded.RoundedActivityState;
import com.velnenor.eg.xea20.client.contextawaretoolkit.activity.shortterm.ShortTermActivityState;
import com.velnenor.eg.xea20.module.util.EgfwLog;
import com.velnenor.eg.xea20.pfservice.activityrecognition.ActivityRecognitionState;
import com.velnenor.eg.xea20.pfservice.settings.SettingsService;
import com.velnenor.eg.xea20.pfservice.xea20device.Xea20DeviceConnectObserveService;
import com.velnenor.eg.xea20.pfservice.xea20device.Xea20DeviceSettingsObserveService;

public class ContextBasedSoundModeEngine {
    private static final Class CLASS_TAG = ContextBasedSoundModeEngine.class;

    private final Platform mPlatform;
    private final Xea20ActivityAwarenessClient mXea20ActivityAwarenessClient;
    /**
     * Last middle-term activity type received. It starts as Unknown, which maps to "Private" if
     * the setting is turned on before any activity arrives.
     */
    private MiddleTermActivityType mActivityType = MiddleTermActivityType.Unknown;

    /**
     * Only middle-term updates drive the mode. The other callbacks are required by the listener
     * interface and do nothing here.
     */
    private final Xea20ActivityAwarenessClient.Xea20ActivityAwarenessClientListener mXea20ActivityAwarenessClientListener = new Xea20ActivityAwarenessClient.Xea20ActivityAwarenessClientListener() {
        @Override
        public void onMiddleTermActivityUpdated(MiddleTermActivityState state) {
            // Stored before re-evaluating so that a later setting change reuses this activity.
            mActivityType = state.getActivityType();
            updateSoundMode();
        }

        @Override
        public void onRecognitionStateChanged(ActivityRecognitionState state) {
        }

        @Override
        public void onPreUpdate(String s) {
        }

        @Override
        public void onRawActivityUpdated(RawActivityState state) {
        }

        @Override
        public void onShortTermActivityUpdated(ShortTermActivityState state) {
        }

        @Override
        public void onRoundedActivityUpdated(RoundedActivityState state) {
        }

        @Override
        public void onPostUpdate(String s) {
        }
    };

    private final SettingsService.FitVolumeEnvironmentSettingChangeListener mFitVolumeEnvironmentSettingChangeListener = new SettingsService.FitVolumeEnvironmentSettingChangeListener() {
        @Override
        public void onFitVolumeEnvironmentSettingChanged(boolean isFitVolumeEnvironmentEnabled) {
            EgfwLog.d(CLASS_TAG, "onFitVolumeEnvironmentSettingChanged:" + isFitVolumeEnvironmentEnabled);
            // Turning the setting off leaves the device's current mode as it is. Only turning it
            // on triggers a re-evaluation.
            if (isFitVolumeEnvironmentEnabled) {
                updateSoundMode();
            }
        }
    };

    public ContextBasedSoundModeEngine(Platform platform, Xea20ActivityAwarenessClient xea20ActivityAwarenessClient) {
        mPlatform = platform;
        mXea20ActivityAwarenessClient = xea20ActivityAwarenessClient;
    }

    /**
     * Converts the checked PlatformException into an unchecked one, so a missing service surfaces
     * wherever the getter is called, including inside listener callbacks; the two getters below
     * follow the same pattern.
     */
    private SettingsService getSettingsService() {
        try {
            return mPlatform.findService(SettingsService.class);
        } catch (PlatformException e) {
            throw new IllegalStateException("SettingsService must be contain in platform");
        }
    }

    private Xea20DeviceConnectObserveService getXea20DeviceConnectObserveService() {
        try {
            return mPlatform.findService(Xea20DeviceConnectObserveService.class);
        } catch (PlatformException e) {
            throw new IllegalStateException("Xea20DeviceConnectObserveService must be contain in platform");
        }
    }

    private Xea20DeviceSettingsObserveService getXea20DeviceSettingsObserveService() {
        try {
            return mPlatform.findService(Xea20DeviceSettingsObserveService.class);
        } catch (PlatformException e) {
            throw new IllegalStateException("Xea20DeviceSettingsObserveService must be contain in platform");
        }
    }

    private boolean isFitVolumeEnvironmentEnabled() {
        // Reads the same setting the listener reports, and treats it as disabled when it is
        // absent.
        return getSettingsService().getBoolean("fit_volume_environment", false);
    }

    private void updateSoundMode() {
        EgfwLog.v(CLASS_TAG, "updateSoundMode: activity=" + mActivityType.name());
        String mode;
        // Bicycle, Bus, Car and Train map to "Public". Moving returns without writing, so the
        // device keeps whatever mode it has. Every other type, including Unknown, maps to
        // "Private". Example: Train sets "Public", and a following Moving leaves it at "Public".
        switch (mActivityType) {
            case Bicycle:
            case Bus:
            case Car:
            case Train:
                mode = "Public";
                break;
            case Moving:
                return;
            default:
                mode = "Private";
                break;
        }

        updateSoundMode(mode);
    }

    private void updateSoundMode(String newSoundMode) {
        // A null mode means the device has not reported one, so nothing is written.
        String currentSoundMode = getXea20DeviceSettingsObserveService().getSoundMode();
        if (currentSoundMode == null) {
            return;
        }
        // An equal mode needs no write, and this check returns before the setting and connection
        // lookups are made.
        if (newSoundMode.equals(currentSoundMode)) {
            return;
        }
        // Re-read here because activity updates arrive whether or not the setting is enabled.
        if (!isFitVolumeEnvironmentEnabled()) {
            return;
        }
        // The device is written to only while it is Connected; any other connection state skips
        // the change until the next event.
        if (getXea20DeviceConnectObserveService().getConnectionState() != Xea20DeviceConnectObserveService.ConnectionState.Connected) {
            return;
        }
        EgfwLog.i(CLASS_TAG, "updateSoundMode: from=" + currentSoundMode + " to=" + newSoundMode);
        getXea20DeviceSettingsObserveService().setSoundMode(newSoundMode);
    }

    /**
     * Neither registration changes the mode by itself; the first update waits for an activity or
     * setting event.
     */
    public void start() {
        getSettingsService().registerFitVolumeEnvironmentSettingChangeListener(mFitVolumeEnvironmentSettingChangeListener);
        mXea20ActivityAwarenessClient.registerListener(mXea20ActivityAwarenessClientListener);
    }

    /**
     * Unregisters the same listener objects that start() registered, so it must be called on the
     * same engine instance.
     */
    public void stop() {
        getSettingsService().unregisterFitVolumeEnvironmentSettingChangeListener(mFitVolumeEnvironmentSettingChangeListener);
        mXea20ActivityAwarenessClient.unregisterListener(mXea20ActivityAwarenessClientListener);
    }
}
