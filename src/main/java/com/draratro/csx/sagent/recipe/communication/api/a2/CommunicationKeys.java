package com.draratro.csx.sagent.recipe.communication.api.a2;

import com.draratro.csx.sagent.recipe.common.api.component_config.RecipeComponentConfigItemId;
import com.draratro.csx.sagent.recipe.common.api.event.EventKeys;

/**
 * Event keys of the communication recipe.
 *
 */
public final class CommunicationKeys {

    /**
     * Event type to indicate a notified message was read
     */
    public static final String notifiedMessageReadType = EventKeys.eventKey(RecipeComponentConfigItemId.COMMUNICATION, "NOTIFIED_MESSAGE_READ_TYPE");

    /**
     * Event type to indicate a reply to a notified message
     */
    public static final String notifiedMessageReplyType = EventKeys.eventKey(RecipeComponentConfigItemId.COMMUNICATION, "NOTIFIED_MESSAGE_REPLY_TYPE");

    /**
     * Additional key for the data of a notified message
     */
    public static final String notifiedMessageReadDataKey = EventKeys.additionalEventKey(RecipeComponentConfigItemId.COMMUNICATION,
            "NOTIFIED_MESSAGE_READ_DATA_KEY");

    /**
     * Additional key for reading only the body of a notified message
     */
    public static final String notifiedMessageReadBodyOnlyType = EventKeys.additionalEventKey(RecipeComponentConfigItemId.COMMUNICATION,
            "NOTIFIED_MESSAGE_READ_BODY_ONLY_TYPE");

    /**
     * Event type to initiate a phone call
     */
    public static final String phoneCallType = EventKeys.eventKey(RecipeComponentConfigItemId.COMMUNICATION, "PHONE_CALL_TYPE");

    /**
     * Event type to initiate sending SMS
     */
    public static final String messageSendSmsType = EventKeys.eventKey(RecipeComponentConfigItemId.COMMUNICATION, "MESSAGE_SEND_SMS_TYPE");

    /**
     * Additional key for phone number.
     */
    public static final String PHONE_NUMBER_KEY = EventKeys.additionalEventKey(RecipeComponentConfigItemId.COMMUNICATION, "PHONE_NUMBER_KEY");

    /**
     * Additional key for phone call confirmation.
     */
    public static final String phoneCallConfirmKey = EventKeys.additionalEventKey(RecipeComponentConfigItemId.COMMUNICATION, "PHONE_CALL_CONFIRM_KEY");

    /**
     * Additional key for send SMS confirmation.
     */
    public static final String messageSendSmsConfirmKey = EventKeys.additionalEventKey(RecipeComponentConfigItemId.COMMUNICATION, "MESSAGE_SEND_SMS_CONFIRM_KEY");

    /**
     * Additional key for last SMS send time
     */
    public static final String lastMsgSendTimeKey = EventKeys.additionalEventKey(RecipeComponentConfigItemId.COMMUNICATION,
            "LAST_MSG_SEND_TIME_KEY");

    /**
     * Additional key for the name the last SMS was sent to
     */
    public static final String lastMsgSendToNameKey = EventKeys.additionalEventKey(RecipeComponentConfigItemId.COMMUNICATION,
            "LAST_MSG_SEND_TO_NAME_KEY");

    /**
     * Summary info event type for reading SMS
     */
    public static final String summaryInfoSmsRead = EventKeys.eventKey(RecipeComponentConfigItemId.COMMUNICATION,
            "SUMMARY_INFO_SMS_READ");

    /**
     * Summary info event type for checking missed calls
     */
    public static final String summaryInfoCheckMissedCall = EventKeys.eventKey(RecipeComponentConfigItemId.COMMUNICATION,
            "SUMMARY_INFO_CHECK_MISSED_CALL");

    /**
     * EventValue. summary info demonstration flag.
     */
    public static final String summaryInfoDemo = EventKeys.additionalEventKey(RecipeComponentConfigItemId.COMMUNICATION,
            "SUMMARY_INFO_DEMO");

    /**
     * Additional key used as the "on" value for an event flag; it pairs with eventValueOff. Like
     * all other keys here, it is built by EventKeys under the COMMUNICATION component, so names
     * only have to be unique within this recipe. Keys built with eventKey name event types, and
     * keys built with additionalEventKey name extra values carried with an event. Renaming a
     * string changes the key, so both senders and receivers have to change together.
     */
    public static final String eventValueOn = EventKeys.additionalEventKey(RecipeComponentConfigItemId.COMMUNICATION,
            "EVENT_VALUE_ON");

    /**
     * Additional key for the "off" value, the counterpart of eventValueOn.
     */
    public static final String eventValueOff = EventKeys.additionalEventKey(RecipeComponentConfigItemId.COMMUNICATION,
            "EVENT_VALUE_OFF");

}
