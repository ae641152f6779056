/*
 * Lists the ways a message contact lookup can be requested: by user name, by phone number, or from
 * one kind of call history or all of it.
 */
package com.draratro.csx.sagent.recipe.communication.reverse_invoker.r2;

import com.draratro.csx.sagent.common.util.common.Transportable;

public enum MessageContactReverseInvokerCommand implements Transportable {
    GET_CONTACT_FROM_USER_NAME,
    GET_CONTACT_FROM_USER_PHONE_NUMBER,
    GET_CONTACT_FROM_MISSED_CALL_HISTORY,
    GET_CONTACT_FROM_INCOMING_CALL_HISTORY,
    GET_CONTACT_FROM_OUTGOING_CALL_HISTORY,
    GET_CONTACT_FROM_ALL_CALL_HISTORY,
}
