/*
 * A ReadoutEvent of type WearingStateChanged that carries the constructor's isWearing flag in the
 * public mIsWearing field.
 */
package com.velnenor.hostapp.xea20.readout;

public class WearingStateChangedEvent extends ReadoutEvent {
    public boolean mIsWearing;

    public WearingStateChangedEvent(boolean isWearing)
    {

        super(Types.WearingStateChanged);
        mIsWearing = isWearing;
    }
}
