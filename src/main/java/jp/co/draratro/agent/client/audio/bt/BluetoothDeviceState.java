/*
 * Immutable base for a Bluetooth device's state: its wrapper, parsed address and connection state,
 * all fixed at construction and each possibly null. Subclasses add profile-specific data such as
 * the A2DP proxy or headset control unit. Each construction is logged with the address and state
 * it receives.
 */
package jp.co.draratro.agent.client.audio.bt;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Bluetooth device state.
 */
public abstract class BluetoothDeviceState {
    private final Logger mLogger = LoggerFactory.getLogger(BluetoothDeviceState.class.getSimpleName());

    private final BluetoothDeviceWrapper device;
    private final AudioDevice address;
    private final BtConnectionState state;

    /**
     * Constructor.
     *
     * @param device Connected bluetooth device.
     * @param address Connected bluetooth hardware address.
     * @param state Current connection state.
     */
    protected BluetoothDeviceState(BluetoothDeviceWrapper device, AudioDevice address,
                                   BtConnectionState state) {
        // Logs the arguments before assignment; a null address or state prints as null.
        mLogger.debug("ctor({}, {}) enter", address, state);
        this.device = device;
        this.address = address;
        this.state = state;
        mLogger.debug("ctor() leave");
    }

    public final BluetoothDeviceWrapper getDevice() {
        return device;
    }

    public final AudioDevice getAddress() {
        return address;
    }

    public final BtConnectionState getState() {
        return state;
    }
}
