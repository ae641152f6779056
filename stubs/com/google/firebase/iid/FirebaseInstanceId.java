package com.google.firebase.iid;

import java.util.UUID;

/**
 * Stands in for FCM's FirebaseInstanceId: the process's instance token, made once per process
 * since no push service issues one.
 */
public class FirebaseInstanceId {
    private static final FirebaseInstanceId sInstance = new FirebaseInstanceId();
    private final String mToken = UUID.randomUUID().toString();

    public static FirebaseInstanceId getInstance() {
        return sInstance;
    }

    public String getToken() {
        return mToken;
    }
}
