/*
 * Client log entry for a named event with an optional extra text, stamped with the default time
 * zone ID and epoch milliseconds when the object is created.
 */
package com.draratro.csx.sagent.logging.log;

import java.util.TimeZone;

public class SAgentClientLoggingLog extends SAgentClientLog {

    public SAgentClientLoggingLog(String event) {
        this(event, "");
    }

    /**
     * The single-argument constructor delegates here with an empty additional text.
     */
    public SAgentClientLoggingLog(String event, String additional) {
        this.mEvent = event;
        this.mAdditional = additional;
    }

    public String getAdditional() {
        return this.mAdditional;
    }

    public String getEvent() {
        return this.mEvent;
    }

    public String getTimeMillis() {
        return mTimeMillis;
    }

    public String getTimeZone() {
        return mTimeZone;
    }

    @Override
    public String[] getValues() {
        // The row order is time zone, user ID, milliseconds, event, additional; e.g. event START
        // made with one argument under default zone UTC gives UTC, the user ID, 12345, START and
        // an empty string.
        return new String[] { this.mTimeZone, getUserId(), this.mTimeMillis, this.mEvent, this.mAdditional };
    }

    public void setAdditional(String additional) {
        this.mAdditional = additional;
    }

    @Override
    public String toString() {
        return "{mTimeZone:" + mTimeZone + ",mUserId:" + getUserId() + ",mTimeMillis:" + mTimeMillis + ",mEvent:" + this.mEvent + ",mAdditional:" + mAdditional + "}";
    }

    private String mAdditional;
    private final String mEvent;
    private final String mTimeMillis = String.valueOf(System.currentTimeMillis());
    private final String mTimeZone = TimeZone.getDefault().getID();

}
