/*
 * Holds a phone-or-message command and an optional phone number for a communication request; the
 * command is given at construction and can be replaced later, while the phone number stays null
 * until setPhoneNumber is called.
 */
package com.draratro.csx.sagent.recipe.communication.reverse_invoker.r1;

import com.draratro.csx.sagent.common.util.common.Transportable;

public class CommunicationReverseInvokerInput implements Transportable {

    private CommunicationReverseInvokerCommand mCommandType;
    private String mPhoneNumber;

    public CommunicationReverseInvokerInput(CommunicationReverseInvokerCommand commandType) {
        mCommandType = commandType;
    }

    public CommunicationReverseInvokerCommand getCommandType() {
        return mCommandType;
    }

    public String getPhoneNumber() {
        return mPhoneNumber;
    }

    public void setCommandType(CommunicationReverseInvokerCommand commandType) {
        mCommandType = commandType;
    }

    public void setPhoneNumber(String phoneNumber) {
        mPhoneNumber = phoneNumber;
    }
}
