package com.google.firebase.messaging;

import java.util.Map;

/**
 * Stands in for FCM's RemoteMessage: the sender, sent time and data payload of a push message.
 */
public class RemoteMessage {
    private final String mFrom;
    private final long mSentTime;
    private final Map<String, String> mData;

    public RemoteMessage(String from, long sentTime, Map<String, String> data) {
        mFrom = from;
        mSentTime = sentTime;
        mData = data;
    }

    /** The sender of the message. */
    public String getFrom() {
        return mFrom;
    }

    /** The time the message was sent. */
    public long getSentTime() {
        return mSentTime;
    }

    public Map<String, String> getData() {
        return mData;
    }
}
