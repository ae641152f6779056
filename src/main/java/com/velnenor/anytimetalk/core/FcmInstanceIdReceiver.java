package com.velnenor.anytimetalk.core;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

/**
 * FCMトークンの更新を受け取る。
 */
public class FcmInstanceIdReceiver extends FirebaseInstanceIdService {

    private final String LOG_TAG = FcmInstanceIdReceiver.class.getSimpleName();

    /**
     * {@inheritDoc}
     */
    @Override
    public void onTokenRefresh() {
        super.onTokenRefresh();

        // The result of getToken() is not used; the only other effect here is a debug line
        // recording the refresh.
        FirebaseInstanceId.getInstance().getToken();
        Logger.debug(LOG_TAG, "Refreshed token");
    }

}
