/*
 * Holds one call history entry: the type goes to HistoryItem, while the phone number and call time
 * are stored once by the constructor and only read afterwards.
 */
package com.draratro.csx.sagent.recipe.communication.api.a1;

import com.draratro.csx.sagent.recipe.common.api.HistoryItem;

public class CallHistoryItem extends HistoryItem {

    private Long mCallTime;
    private String mPhoneNumber;

    public CallHistoryItem(int type, String phoneNumber, Long callTime) {
        super(type);

        mPhoneNumber = phoneNumber;
        mCallTime = callTime;
    }

    public Long getCallTime() {
        return mCallTime;
    }

    public String getPhoneNumber() {
        return mPhoneNumber;
    }

}
