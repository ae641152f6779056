/*
 * Immutable value object holding the settings for one summary information request: the last
 * start-up time in milliseconds, two flags and which kind of information to give. Every field is
 * final and set only by the constructor, so an instance never changes once built and can be shared
 * freely.
 */
package jp.co.draratro.agent.client.model.dialog.dialog_conduct.service;

public class SummaryInfoSettings {

    /**
     * enum of Information type.
     */
    public enum InfoType {
        /**
         * Time, weather, battery level and calendar entries are information types; the rest are
         * greetings tied to a moment or event.
         */
        TIME,
        WEATHER,
        BATTERY_LEVEL,
        CALENDAR_EVENT,
        GREETING_AT_BEGIN,
        GREETING_AT_END,
        GREETING_MISSED_CALL,
        GREETING_MISSED_SMS,
        GREETING_NEWS
    }

    private final long mLastStartUpTimeMillis;
    private final boolean mMessageForceRead;
    private final boolean mDemo;
    private final InfoType mInfoType;

    /**
     * No argument is checked, so infoType may be null, and getInfoType then returns null.
     */
    public SummaryInfoSettings(long lastStartUpTimeMillis, boolean messageForceRead, boolean demo, InfoType infoType) {
        mLastStartUpTimeMillis = lastStartUpTimeMillis;
        mMessageForceRead = messageForceRead;
        mDemo = demo;
        mInfoType = infoType;
    }

    public InfoType getInfoType() {
        return mInfoType;
    }

    public long getLastStartUpTimeMillis() {
        return mLastStartUpTimeMillis;
    }

    public boolean isDemo() {
        return mDemo;
    }

    public boolean isMessageForceRead() {
        return mMessageForceRead;
    }

    @Override
    public String toString() {
        // Built by hand with the raw field names, so renaming a field means updating this text as
        // well.
        return "SummaryInfoSettings{" +
                       "mLastStartUpTimeMillis=" + mLastStartUpTimeMillis +
                       ", mMessageForceRead=" + mMessageForceRead +
                       ", mDemo=" + mDemo +
                       ", mInfoType=" + mInfoType +
                       '}';
    }
}
