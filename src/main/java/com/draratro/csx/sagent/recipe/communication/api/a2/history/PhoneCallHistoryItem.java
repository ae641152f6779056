/*
 * Holds one phone call's type, number and time as final fields, set once by the constructor.
 */
package com.draratro.csx.sagent.recipe.communication.api.a2.history;

import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.common.util.common.Transportable;

/**
 * A bean representation of phone call history.
 */
public class PhoneCallHistoryItem implements Transportable {

    /**
     * These three constants are the keys that CommunicationHistoryItem's phone-call getter filters
     * on.
     */
    public static enum PhoneCallHistoryType implements Transportable {
        OUTGOING, INCOMING, MISSED
    }

    private final PhoneCallHistoryType mPhoneCallHistoryType;
    private final String mPhoneNumber;
    private final Long mTime;

    /**
     * Rejects a null type, number or time with NullPointerException, so every getter returns a
     * non-null value.
     */
    public PhoneCallHistoryItem(PhoneCallHistoryType type, String phoneNumber, Long time) {
        mPhoneCallHistoryType = Preconditions.checkNotNull(type);
        mPhoneNumber = Preconditions.checkNotNull(phoneNumber);
        mTime = Preconditions.checkNotNull(time);
    }

    public PhoneCallHistoryType getPhoneCallHistoryType() {
        return mPhoneCallHistoryType;
    }

    public String getPhoneNumber() {
        return mPhoneNumber;
    }

    public Long getTime() {
        return mTime;
    }

}
