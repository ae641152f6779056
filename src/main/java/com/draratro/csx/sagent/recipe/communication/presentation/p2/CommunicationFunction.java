/*
 * Lists the P2 communication functions, phone and message actions, as RecipeFunction constants;
 * unlike the P1 enum it has no _HELP constants.
 */
package com.draratro.csx.sagent.recipe.communication.presentation.p2;

import com.draratro.csx.sagent.recipe.common.presentation.RecipeFunction;

/**
 * An enumeration of the functions supported. (P2)
 */
public enum CommunicationFunction implements RecipeFunction {

    /**
     * The trailing comma after the last constant is legal and adds no constant.
     */
    PHONE_CALL, PHONE_RETURN_CALL, PHONE_RECONNECT, PHONE_REDIAL, PHONE_CHECK_MISSED_CALL, MESSAGE_SEND_SMS, MESSAGE_SEND_MAIL, MESSAGE_SEND_FACEBOOK, MESSAGE_SEND_LINE, MESSAGE_SEND_WHATSAPP, MESSAGE_CHECK_SMS, MESSAGE_CHECK_MAIL, MESSAGE_CHECK_FACEBOOK, MESSAGE_CHECK_LINE, MESSAGE_CHECK_WHATSAPP, MESSAGE_REPLY, MESSAGE_CHECK_EVENT, PHONE_READ_INCOMING_CALL,

}
