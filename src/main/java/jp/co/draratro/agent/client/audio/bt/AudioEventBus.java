package jp.co.draratro.agent.client.audio.bt;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothDevice;

import java.util.ArrayList;
import java.util.List;

/**
 * Wrapper of {@link android.bluetooth.BluetoothA2dp}
 */
public class AudioEventBus {

    private final BluetoothA2dp mBluetoothA2dp;

    private AudioEventBus(BluetoothA2dp bluetoothA2dp) {
        mBluetoothA2dp = bluetoothA2dp;
    }

    /**
     * static factory
     * @param audio {@link android.bluetooth.BluetoothA2dp}
     * @return {@link jp.co.draratro.agent.client.audio.bt.AudioEventBus}, or null if audio is null
     */
    public static AudioEventBus wrap(BluetoothA2dp audio) {
        // Returns null for a null proxy, so callers can test availability with one null check.
        return audio == null ? null : new AudioEventBus(audio);
    }

    /**
     * Returns A2dpProxy
     * @return {@link android.bluetooth.BluetoothA2dp}
     */
    public BluetoothA2dp getBluetoothA2dp() {
        return mBluetoothA2dp;
    }

    /**
     * low level wrapper of bluetooth API.
     * Returns bluetooth devices wrapped by the wrapper class.
     * @return list of {@link jp.co.draratro.agent.client.audio.bt.BluetoothDeviceWrapper}
     */
    public List<BluetoothDeviceWrapper> getConnectedDevices() {
        // Builds a new list on each call, wrapping every device in the proxy's order. The list is
        // empty when nothing is connected.
        List<BluetoothDeviceWrapper> result = new ArrayList<>();
        for (final BluetoothDevice device: mBluetoothA2dp.getConnectedDevices()) {
            result.add(BluetoothDeviceWrapper.of(device));
        }
        return result;
    }
}
