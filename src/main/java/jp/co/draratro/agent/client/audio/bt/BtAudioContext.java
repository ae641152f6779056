/*
 * Holds the collaborators a route needs: the monitors, the system AudioManager, the mode, focus
 * and mic-routing controllers, the headset and A2DP device wrappers and the SCO controller. The
 * constructor stores each reference as given, and the getters hand them back. toString prints the
 * address and name of both devices, or null for a missing one.
 */
package jp.co.draratro.agent.client.audio.bt;

public final class BtAudioContext {
    private final BtHeadsetMonitor headsetMonitor;
    private final A2dpMonitor a2dpMonitor;
    private final android.media.AudioManager mAudioManager;
    /**
     * Returned by getAudioRouteState; routes call setMode and reset on it.
     */
    private final jp.co.draratro.agent.client.audio.AudioModeController audioRouteState;
    /**
     * Returned by getAudioModeController; routes request and abandon focus through it.
     */
    private final jp.co.draratro.agent.client.audio.AudioFocusRequester audioModeController;
    private final jp.co.draratro.agent.client.audio.AudioRouteManager micRouting;
    private final jp.co.draratro.agent.client.audio.bt.HeadsetWrapper connectionMonitor;
    private final jp.co.draratro.agent.client.audio.bt.AudioEventBus audioEventBus;
    /**
     * Can be null; waitForA2dpConnected and toString both check for that before use.
     */
    private final jp.co.draratro.agent.client.audio.bt.BluetoothDeviceWrapper headsetDevice;
    private final jp.co.draratro.agent.client.audio.bt.BluetoothDeviceWrapper a2dpDevice;
    private final jp.co.draratro.agent.client.ScoController mScoController;

    /**
     * No null checks are made here; every argument is stored by reference.
     */
    public BtAudioContext(
            final BtHeadsetMonitor headsetMonitor,
            final A2dpMonitor a2dpMonitor,
            final android.media.AudioManager audioManager,
            final jp.co.draratro.agent.client.audio.AudioModeController audioRouteState,
            final jp.co.draratro.agent.client.audio.AudioFocusRequester audioModeController,
            final jp.co.draratro.agent.client.audio.AudioRouteManager micRouting,
            final jp.co.draratro.agent.client.audio.bt.HeadsetWrapper connectionMonitor,
            final jp.co.draratro.agent.client.audio.bt.AudioEventBus audioEventBus,
            final jp.co.draratro.agent.client.audio.bt.BluetoothDeviceWrapper headsetDevice,
            final jp.co.draratro.agent.client.audio.bt.BluetoothDeviceWrapper a2dpDevice,
            final jp.co.draratro.agent.client.ScoController scoController) {
        this.headsetMonitor = headsetMonitor;
        this.a2dpMonitor = a2dpMonitor;
        this.mAudioManager = audioManager;
        this.audioRouteState = audioRouteState;
        this.audioModeController = audioModeController;
        this.micRouting = micRouting;
        this.connectionMonitor = connectionMonitor;
        this.audioEventBus = audioEventBus;
        this.headsetDevice = headsetDevice;
        this.a2dpDevice = a2dpDevice;
        this.mScoController = scoController;
    }

    public jp.co.draratro.agent.client.ScoController getScoController() {
        return mScoController;
    }

    public A2dpMonitor getA2dpMonitor() {
        return a2dpMonitor;
    }

    public jp.co.draratro.agent.client.audio.AudioModeController getAudioRouteState() {
        return audioRouteState;
    }

    public jp.co.draratro.agent.client.audio.AudioFocusRequester getAudioModeController() {
        return audioModeController;
    }

    public jp.co.draratro.agent.client.audio.AudioRouteManager getMicRouting() {
        return micRouting;
    }

    public jp.co.draratro.agent.client.audio.bt.HeadsetWrapper getConnectionMonitor() {
        return connectionMonitor;
    }

    public jp.co.draratro.agent.client.audio.bt.BluetoothDeviceWrapper getHeadsetDevice() {
        return headsetDevice;
    }

    public android.media.AudioManager getAudioManager() {
        return mAudioManager;
    }

    @Override
    public String toString() {
        // Example: with both devices null the result is headsetDevice:null, a2dpDevice:null.
        final StringBuilder result = new StringBuilder();

        result.append("headsetDevice:");
        if (null != headsetDevice) {
            result.append("{");
            result.append(headsetDevice.getDeviceAddress().toString());
            result.append(", \"");
            result.append(headsetDevice.getDevice().getName());
            result.append("\"}");
        } else {
            result.append("null");
        }

        result.append(", a2dpDevice:");
        if (null != a2dpDevice) {
            result.append("{");
            result.append(a2dpDevice.getDeviceAddress().toString());
            result.append(", \"");
            result.append(a2dpDevice.getDevice().getName());
            result.append("\"}");
        } else {
            result.append("null");
        }

        return result.toString();
    }
}
