/*
 * A readout event that carries telephony call state info, tagged CallStateChanged so that
 * receivers can test mType before reading the payload.
 */
package com.velnenor.hostapp.xea20.readout;

import com.velnenor.eg.xea20.pfservice.telephony.TelephonyService;

public class CallStateChangedEvent extends ReadoutEvent {
    /**
     * ReadoutEvent for phone calling state.
     */
    public CallStateChangedEvent(TelephonyService.CallStateInfo callStateInfo) {
        // Sets the type field directly instead of passing it to super, unlike the sibling events.
        mType = Types.CallStateChanged;
        mCallStateInfo = callStateInfo;
    }

    /**
     * Not checked on construction, so it can be null.
     */
    public TelephonyService.CallStateInfo mCallStateInfo;
}
