/*
 * Immutable value for one call-log row: the call's direction, the phone number and a date, with a
 * null direction or number rejected at construction.
 */
package com.draratro.csx.sagent.recipe.common.contacts;

import com.google.common.base.Preconditions;

public final class CallLogEntry {

    private final CallType direction;
    private final String mPhoneNumber;
    private final long mDate;

    /**
     * Preconditions.checkNotNull throws NullPointerException for a null direction or phone number,
     * so those getters never return null; the date is stored as given, with no range check.
     */
    public CallLogEntry(final CallType direction, final String phoneNumber, final long date) {
        Preconditions.checkNotNull(direction);
        Preconditions.checkNotNull(phoneNumber);
        this.direction = direction;
        mPhoneNumber = phoneNumber;
        mDate = date;
    }

    public CallType getDirection() {
        return this.direction;
    }

    public long getDate() {
        return this.mDate;
    }

    public String getPhoneNumber() {
        return this.mPhoneNumber;
    }

    public enum CallType {
        INCOMING, OUTGOING, MISSED
    }

}
