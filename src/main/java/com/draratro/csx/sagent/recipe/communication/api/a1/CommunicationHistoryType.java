/*
 * Lists the call and SMS history kinds, each tied to a fixed integer code that getIntValue
 * returns; the codes run 0 to 2 in declaration order.
 */
package com.draratro.csx.sagent.recipe.communication.api.a1;

import com.draratro.csx.sagent.common.util.common.Transportable;

public enum CommunicationHistoryType implements Transportable {

    /**
     * Incoming missed call type
     */
    CALL_MISSED(0),

    /**
     * Outgoing call type
     */
    CALL_OUTGOING(1),

    /**
     * Read messageID type
     */
    SMS_READ_MSG_ID(2);

    private int mIntValue;

    private CommunicationHistoryType(int intValue) {
        mIntValue = intValue;
    }

    public int getIntValue() {
        return mIntValue;
    }
}
