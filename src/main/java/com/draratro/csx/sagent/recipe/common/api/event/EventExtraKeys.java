/*
 * Defines fixed event map keys: sampleKey is the plain string SAMPLE, and the others get the
 * ADDITIONAL_ prefix, as in ADDITIONAL_SAMPLE_DATA.
 */
package com.draratro.csx.sagent.recipe.common.api.event;

/**
 * Keeps reserved key on Events.<br>
 */
public final class EventExtraKeys {
    public static final String sampleKey = EventKeys.plainKey("SAMPLE");

    public static final String sampleDataKey = EventKeys.additionalKey("SAMPLE_DATA");

    public static final String incomingCallKey = EventKeys.additionalKey("INCOMING_CALL");

    public static final String incomingCallPhoneNumberKey = EventKeys.additionalKey("INCOMING_CALL_PHONE_NUMBER");

    public static final String notificationIdKey = EventKeys.additionalKey("NOTIFICATION_ID_KEY");
}
