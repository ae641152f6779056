/*
 * Holds one SMS history entry: the type goes to HistoryItem, and the message ID and date are
 * stored once by the constructor, with no setters.
 */
package com.draratro.csx.sagent.recipe.communication.api.a1;

import com.draratro.csx.sagent.recipe.common.api.HistoryItem;

public class SmsHistoryItem extends HistoryItem {

    private String mMessageId;
    private Long mDate;

    public SmsHistoryItem(int type, String messageId, Long date) {
        super(type);

        mMessageId = messageId;
        mDate = date;
    }

    public Long getDate() {
        return mDate;
    }

    public String getMessageId() {
        return mMessageId;
    }

}
