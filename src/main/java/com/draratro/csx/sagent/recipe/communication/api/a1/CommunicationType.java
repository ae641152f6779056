package com.draratro.csx.sagent.recipe.communication.api.a1;

import com.draratro.csx.sagent.common.util.common.Transportable;

/**
 * Enum class to represent various Communication types such as send message, read messages, and
 * more.
 */
public enum CommunicationType implements Transportable {
    /**
     * Represent calling an end-user
     */
    CALL_PHONE,

    /**
     * Represent sending a message to an end-user
     */
    SEND_MESSAGE,

    /**
     * Represent sending email to an end-user
     */
    SEND_EMAIL,

    /**
     * Represent reading messages to an end-user
     */
    READ_MESSAGE,

    /**
     * Represent reading missed call history to an end-user
     */
    MISSED_CALL,

    /**
     * Represent selecting a phone number for an end-user
     */
    SELECT_PHONENUMBER,

    /**
     * Represent selecting an email address for an end-user
     */
    SELECT_EMAIL_ADDRESS,

    /**
     * Represent confirming a message sending to an end-user
     */
    CONFIRM_MESSAGE,

    /**
     * Represent confirming a phone call to an end-user
     */
    CONFIRM_PHONE,

    /**
     * Represent confirming message reading to an end-user
     */
    CONFIRM_READ_MESSAGE,;

}
