package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stands in for FCM's FirebaseInstanceIdService: told when the instance token changes.
 */
public class FirebaseInstanceIdService extends Service {

    /** Called when the token is refreshed. */
    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
