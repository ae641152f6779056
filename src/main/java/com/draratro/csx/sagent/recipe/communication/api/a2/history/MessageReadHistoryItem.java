/*
 * Holds one read message's type, id and receive time, all fixed at construction since no setters
 * exist.
 */
package com.draratro.csx.sagent.recipe.communication.api.a2.history;

import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.common.util.common.Transportable;

/**
 * A bean representation of message read history.
 */
public final class MessageReadHistoryItem implements Transportable {

    /**
     * SMS is the only constant, so CommunicationHistoryItem's message query has a single useful
     * key.
     */
    public static enum MessageReadHistoryType implements Transportable {
        SMS
    }

    private MessageReadHistoryType mHistoryType;
    private String mMessageId;
    private Long mMessageReceiveTime;

    /**
     * Each argument must be non-null; a null one throws NullPointerException from Preconditions,
     * so the getters never return null.
     */
    public MessageReadHistoryItem(MessageReadHistoryType type, String messageId, Long receiveTime) {
        mHistoryType = Preconditions.checkNotNull(type);
        mMessageId = Preconditions.checkNotNull(messageId);
        mMessageReceiveTime = Preconditions.checkNotNull(receiveTime);
    }

    public String getMessageId() {
        return mMessageId;
    }

    public MessageReadHistoryType getMessageReadHistoryType() {
        return mHistoryType;
    }

    public Long getMessageReceiveTime() {
        return mMessageReceiveTime;
    }

}
