/*
 * Gathers phone-call and message-read history records into two lists and returns, per query, the
 * records of a single type. Callers add records one at a time and read them back only through the
 * typed getters, which filter on each record's own type.
 */
package com.draratro.csx.sagent.recipe.communication.api.a2.history;

import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.recipe.common.api.HistoryItem;

import java.util.ArrayList;
import java.util.List;

/**
 * A bean to convey the classification of communication history.
 */
public class CommunicationHistoryItem extends HistoryItem {

    private List<PhoneCallHistoryItem> mPhoneCallHistoryItems = new ArrayList<>();
    private List<MessageReadHistoryItem> mMessageReadHistoryItems = new ArrayList<>();

    /**
     * A null item throws NullPointerException and leaves the list unchanged, so neither list ever
     * holds a null entry.
     */
    public void addMessageReadHistoryItem(MessageReadHistoryItem item) {
        Preconditions.checkNotNull(item);
        mMessageReadHistoryItems.add(item);
    }

    public void addPhoneCallHistoryItem(PhoneCallHistoryItem item) {
        Preconditions.checkNotNull(item);
        mPhoneCallHistoryItems.add(item);
    }

    public List<MessageReadHistoryItem> getMessageReadHistoryItems(MessageReadHistoryItem.MessageReadHistoryType type) {
        Preconditions.checkNotNull(type);
        List<MessageReadHistoryItem> list = new ArrayList<>();
        for (MessageReadHistoryItem item : mMessageReadHistoryItems) {
            if (type.equals(item.getMessageReadHistoryType())) {
                list.add(item);
            }
        }
        return list;
    }

    /**
     * Builds a new list on each call, in insertion order, so changing it does not touch the stored
     * history; with INCOMING, MISSED, INCOMING added, asking for INCOMING yields two records, and
     * a type with no match yields an empty list.
     */
    public List<PhoneCallHistoryItem> getPhoneCallHistoryItems(PhoneCallHistoryItem.PhoneCallHistoryType type) {
        Preconditions.checkNotNull(type);
        List<PhoneCallHistoryItem> list = new ArrayList<>();
        for (PhoneCallHistoryItem item : mPhoneCallHistoryItems) {
            if (type.equals(item.getPhoneCallHistoryType())) {
                list.add(item);
            }
        }
        return list;
    }
}
