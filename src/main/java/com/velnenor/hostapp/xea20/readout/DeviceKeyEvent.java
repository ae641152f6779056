/*
 * A readout event for a hardware key action. It names which of the two keys was used and what kind
 * of press happened, and is typed KeyAction.
 */
package com.velnenor.hostapp.xea20.readout;

public class DeviceKeyEvent extends ReadoutEvent {
    /**
     * Request notification for hardware key action.
     */
    public DeviceKeyEvent(KeyType keyType, Action action) {
        super(Types.KeyAction);
        mKeyType = keyType;
        mAction = action;
    }

    /**
     * Only two keys can be reported: left and right.
     */
    public enum KeyType {
        LEFT,
        RIGHT,
    }

    /**
     * A long press is reported in two steps, LONG_PRESS and then LONG_RELEASE.
     */
    public enum Action {
        SINGLE_PRESS,
        DOUBLE_PRESS,
        TRIPLE_PRESS,
        LONG_PRESS,
        LONG_RELEASE,
    }

    public KeyType mKeyType;
    public Action mAction;
}
