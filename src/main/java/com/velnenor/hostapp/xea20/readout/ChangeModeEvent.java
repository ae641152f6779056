/*
 * A readout event that asks for a switch from one readout mode to another. It carries the
 * requesting mode, the names of the old and new modes, and the event that caused the switch.
 */
package com.velnenor.hostapp.xea20.readout;

public class ChangeModeEvent extends ReadoutEvent {
    /**
     * Request change mode.
     */
    public ChangeModeEvent(ReadoutMode sender, String prevModeName, String nextModeName, ReadoutEvent trigerEvent) {
        // Sets the type field directly, so it relies on ReadoutEvent having a no-argument
        // constructor.
        mType = Types.ChangeMode;
        mSender = sender;
        mPrevModeName = prevModeName;
        mNextModeName = nextModeName;
        mTrigerEvent = trigerEvent;
    }

    public ReadoutMode mSender;
    public String mPrevModeName;
    public String mNextModeName;
    /**
     * Stored as given, with no null check.
     */
    public ReadoutEvent mTrigerEvent;
}
