/*
 * Pairs a send time with a node container string for a delayed message; only the time can be
 * replaced after construction.
 */
package com.draratro.csx.sagent.recipe.communication.reverse_invoker.r1;

import com.draratro.csx.sagent.common.util.common.Transportable;

import java.util.Calendar;

public class MessageSendLaterReverseInvokerInput implements Transportable {

    private Calendar mSendTime;
    private String mNodeContainer;

    public MessageSendLaterReverseInvokerInput(Calendar sendTime, String nodeContainer) {
        // The Calendar is kept by reference, so later changes to it by the caller alter the stored
        // time.
        mSendTime = sendTime;
        mNodeContainer = nodeContainer;
    }

    public String getNodeContainer() {
        return mNodeContainer;
    }

    public Calendar getSendTime() {
        return mSendTime;
    }

    public void setSendTime(Calendar sendTime) {
        mSendTime = sendTime;
    }
}
