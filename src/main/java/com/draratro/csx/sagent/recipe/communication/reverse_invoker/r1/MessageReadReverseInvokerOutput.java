/*
 * Returns SMS read items from a list stored by reference at construction.
 */
package com.draratro.csx.sagent.recipe.communication.reverse_invoker.r1;

import com.draratro.csx.sagent.common.util.common.Transportable;
import com.draratro.csx.sagent.recipe.common.api.contact.SmsReadItem;

import java.util.List;

public class MessageReadReverseInvokerOutput implements Transportable {

    private List<SmsReadItem> mSmsReadItems;

    @SuppressWarnings("unused")
    private MessageReadReverseInvokerOutput() {
    };

    public MessageReadReverseInvokerOutput(List<SmsReadItem> smsReadItems) {
        mSmsReadItems = smsReadItems;
    }

    /**
     * Returns the stored SMS list itself, so changes made through it show in this output; returns
     * null if built with null.
     */
    public List<SmsReadItem> getContactItems() {
        return mSmsReadItems;
    }
}
