/*
 * Starts a peer sign-out and translates the outcome into a FirebaseSignOutCallback result. A
 * single PeerSignOutListener maps errors to result types and reports SUCCEEDED on sign-out, and
 * the isClearData flag picks which peer sign-out call receives it.
 */
package com.velnenor.anytimetalk.voice.peer;

import com.velnenor.anytimetalk.core.Peer;
import com.velnenor.anytimetalk.core.PeerSignOutListener;
import com.velnenor.anytimetalk.core.ServiceError;
import com.velnenor.anytimetalk.voice.auth.firebase.FirebaseSignOutCallback;
import com.velnenor.anytimetalk.voice.util.Log;

public class SignOutRequestProxy {

    private static final String LOG_TAG = "SignOutRequestProxy";

    /**
     * Returns true as soon as the request is issued. The callback must be non-null because every
     * listener event calls it without a check.
     */
    static boolean signOut(Peer peer,
                           boolean isClearData,
                           final FirebaseSignOutCallback callback) {
        Log.d(LOG_TAG, "signOut: isClearData=" + isClearData);

        PeerSignOutListener listener = new PeerSignOutListener() {
            private static final String LOG_TAG = "signOut#PeerSignOutEvents";

            @Override
            public void onPeerError(ServiceError peerError) {
                Log.d(LOG_TAG, "onPeerError: peerError=" + peerError.errorCode
                        + ", msg=" + peerError.errorMessage);
                // SIGN_OUT_NEED_SIGN_IN is reported as SIGN_IN_AGAIN, and any code other than it
                // and NETWORK_UNAVAILABLE becomes UNKNOWN_ERROR.
                switch (peerError.errorCode) {
                    case NETWORK_UNAVAILABLE:
                        callback.onResult(FirebaseSignOutCallback.ResultType.NETWORK_UNAVAILABLE);
                        break;
                    case SIGN_OUT_NEED_SIGN_IN:
                        callback.onResult(FirebaseSignOutCallback.ResultType.SIGN_IN_AGAIN);
                        break;
                    default:
                        callback.onResult(FirebaseSignOutCallback.ResultType.UNKNOWN_ERROR);
                }
            }

            @Override
            public void onPeerSignedOut() {
                Log.d(LOG_TAG, "onPeerSignedOut");
                callback.onResult(FirebaseSignOutCallback.ResultType.SUCCEEDED);
            }
        };

        // The same listener is passed to either call, so the result mapping does not depend on the
        // flag.
        if (isClearData) {
            peer.signOut(listener);
        } else {
            peer.signOutAndReset(listener);
        }

        return true;
    }

}
