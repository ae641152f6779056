package com.google.firebase.iid;

import java.util.UUID;

/**
 * Stands in for FCM's FirebaseInstanceId: the process's instance token ({@code yB} getToken),
 * made once per process since no push service issues one.
 */
public class FirebaseInstanceId {
    private static final FirebaseInstanceId sInstance = new FirebaseInstanceId();
    private final String mToken = UUID.randomUUID().toString();

    public static FirebaseInstanceId getInstance() {
        return sInstance;
    }

    /** Shrunk getToken(). */
    public String yB() {
        return mToken;
    }
}
