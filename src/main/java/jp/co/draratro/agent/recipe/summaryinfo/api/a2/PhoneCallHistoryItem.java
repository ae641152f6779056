package jp.co.draratro.agent.recipe.summaryinfo.api.a2;

import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.common.util.common.Transportable;

/**
 * PhoneCall history item.
 */
public class PhoneCallHistoryItem implements Transportable {

    /**
     * PhoneCall history type.
     */
    public enum PhoneCallHistoryType implements Transportable {
        /** Outgoing call. */
        OUTGOING,
        /** Incoming call. */
        INCOMING,
        /** Missed call. */
        MISSED
    }

    /**
     * All three fields are final and checked non-null, so the getters never return null.
     */
    private final PhoneCallHistoryType mPhoneCallHistoryType;

    private final String mPhoneNumber;

    private final Long mTime;

    /**
     * Constructor.
     *
     * @param phoneCallHistoryType PhoneCall history type
     * @param phoneNumber Phone Number
     * @param time Time
     */
    public PhoneCallHistoryItem(final PhoneCallHistoryType phoneCallHistoryType, final String phoneNumber,
            final Long time) {
        // A null argument throws NullPointerException here, before any field is assigned.
        mPhoneCallHistoryType = Preconditions.checkNotNull(phoneCallHistoryType);
        mPhoneNumber = Preconditions.checkNotNull(phoneNumber);
        mTime = Preconditions.checkNotNull(time);
    }

    /**
     * Get PhoneCall history type.
     *
     * @return PhoneCall history type
     */
    public PhoneCallHistoryType getPhoneCallHistoryType() {
        return mPhoneCallHistoryType;
    }

    /**
     * Get Phone Number.
     *
     * @return Phone number
     */
    public String getPhoneNumber() {
        return mPhoneNumber;
    }

    /**
     * Get Time.
     *
     * @return Time
     */
    public Long getTime() {
        return mTime;
    }
}
