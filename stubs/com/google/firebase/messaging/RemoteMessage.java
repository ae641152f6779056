package com.google.firebase.messaging;

import java.util.Map;

/**
 * Stands in for FCM's RemoteMessage: the sender, sent time and data payload of a push message
 * ({@code GU} from, {@code GV} sent time, as the app calls them).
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

    /** Shrunk getFrom(). */
    public String GU() {
        return mFrom;
    }

    /** Shrunk getSentTime(). */
    public long GV() {
        return mSentTime;
    }

    public Map<String, String> getData() {
        return mData;
    }
}
