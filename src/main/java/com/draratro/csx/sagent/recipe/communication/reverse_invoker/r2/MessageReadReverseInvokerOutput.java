/*
 * Returns the SMS read items of a message-read invocation together with the required history item.
 */
package com.draratro.csx.sagent.recipe.communication.reverse_invoker.r2;

import com.draratro.csx.sagent.recipe.common.api.contact.SmsReadItem;
import com.draratro.csx.sagent.recipe.communication.api.a2.history.CommunicationHistoryItem;

import java.util.List;

/**
 * The Message Read reverse invoker output definition class.
 */
public class MessageReadReverseInvokerOutput extends CommunicationReverseInvokerOutput {

    private List<SmsReadItem> mSmsReadItems;

    public MessageReadReverseInvokerOutput(CommunicationHistoryItem communicationHistoryItem,
            List<SmsReadItem> smsReadItems) {
        super(communicationHistoryItem);
        // Stores the caller's list reference, which may be null, without copying it.
        this.mSmsReadItems = smsReadItems;
    }

    /**
     * Despite its name, this returns the SMS read item list from the constructor, which is the
     * same reference.
     */
    public List<SmsReadItem> getContactItems() {
        return this.mSmsReadItems;
    }
}
