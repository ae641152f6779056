/*
 * Lists the P1 communication functions as RecipeFunction constants, in six pairs where each action
 * has a matching _HELP constant.
 */
package com.draratro.csx.sagent.recipe.communication.presentation.p1;

import com.draratro.csx.sagent.recipe.common.presentation.RecipeFunction;

/**
 * An enumeration of the functions supported. (P1)
 */
public enum CommunicationFunction implements RecipeFunction {

    COMMUNICATION_CALL,

    COMMUNICATION_CALL_HELP,

    COMMUNICATION_CALLBACK,

    COMMUNICATION_CALLBACK_HELP,

    COMMUNICATION_MISSED_CALL,

    COMMUNICATION_MISSED_CALL_HELP,

    COMMUNICATION_SEND_SMS,

    COMMUNICATION_SEND_SMS_HELP,

    COMMUNICATION_READ_SMS,

    COMMUNICATION_READ_SMS_HELP,

    COMMUNICATION_READ_MAIL,

    /**
     * No semicolon follows the last constant because the enum declares no members after its
     * constants.
     */
    COMMUNICATION_READ_MAIL_HELP

}
