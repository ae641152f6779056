package com.google.firebase.messaging;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Stands in for FCM's FirebaseMessaging under its shrunk name {@code a}: {@code GS} getInstance,
 * {@code cs} subscribeToTopic, {@code ct} unsubscribeFromTopic. Topics are kept in the process;
 * no push service is reached.
 */
public class a {
    private static final a sInstance = new a();
    private final Set<String> mTopics = Collections.synchronizedSet(new LinkedHashSet<String>());

    public static a GS() {
        return sInstance;
    }

    public void cs(String topic) {
        mTopics.add(topic);
    }

    public void ct(String topic) {
        mTopics.remove(topic);
    }
}
