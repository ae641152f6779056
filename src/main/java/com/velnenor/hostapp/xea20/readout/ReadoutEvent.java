/*
 * Base class for events sent to readout modes; mType tells a mode which subclass to cast to.
 */
package com.velnenor.hostapp.xea20.readout;

public class ReadoutEvent {

    public enum Types {
        None,
        ChangeMode,
        InCommingCall,
        NotificationReadout,
        NotificationReadoutEnd,
        KeyAction,
        ConnectionStateChanged,
        WearingStateChanged,
        CallStateChanged,
        Gesture
    }

    public Types mType;

    public ReadoutEvent() {
        mType = Types.None;
    }

    public ReadoutEvent(Types type) {
        mType = type;
    }

    /**
     * This is an unchecked cast to the caller's expected type, so a mismatch shows up as
     * ClassCastException where the result is cast or used.
     */
    public <T> T getTyped() {
        return (T) this;
    }
}
