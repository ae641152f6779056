package jp.co.draratro.agent;

/**
 * Which kind of Bluetooth device the agent is connected to, and whether the agent works with it.
 * Without a device (NoDevice) the agent is not available.
 */
public enum BtDeviceSupport {
    NoDevice(false),
    Generic(true),
    Kizi(true),
    Amuro(true);

    private final boolean mSupported;

    BtDeviceSupport(final boolean supported) {
        mSupported = supported;
    }

    /**
     * @return true when the agent works with this kind of device
     */
    public boolean isSupported() {
        return mSupported;
    }

    /**
     * @return true when the agent's device functions are enabled for this kind of device, which is
     *         the case for each supported kind
     */
    public boolean isEnabled() {
        return mSupported;
    }
}
