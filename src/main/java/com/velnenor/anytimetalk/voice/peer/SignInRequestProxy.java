/*
 * Turns Peer sign-in listener events into Firebase-style result callbacks. signIn starts a
 * token-based room sign-in through signInRoom, while syncSignIn calls signIn without a token and
 * reports whether the peer is already signed in. Each method builds an anonymous
 * PeerSignInListener that captures the caller's callbacks and translates ServiceError codes into
 * ResultType values. On success it notifies the manual sign-in callback before the result
 * callback. Either callback may be null and is then skipped.
 */
package com.velnenor.anytimetalk.voice.peer;

import com.velnenor.anytimetalk.core.Peer;
import com.velnenor.anytimetalk.core.PeerSignInListener;
import com.velnenor.anytimetalk.core.ServiceError;
import com.velnenor.anytimetalk.voice.auth.firebase.FirebaseSignInCallback;
import com.velnenor.anytimetalk.voice.auth.firebase.FirebaseSignInStateCallback;
import com.velnenor.anytimetalk.voice.util.Log;

/*
 * Call signIn API to start sign in request.
 */
class SignInRequestProxy {

    private static final String LOG_TAG = "SignInRequestProxy";

    /**
     * Always returns true once the request is handed to the peer, so callers must read success or
     * failure from signInCallback, not from the return value.
     */
    static boolean signIn(Peer peer,
                          String token,
                          final FirebaseSignInCallback signInCallback,
                          final ManualSignInCallback manualSignInCallback) {
        Log.d(LOG_TAG, "signIn");

        peer.signInRoom(token, new PeerSignInListener() {

            // Shadows the outer LOG_TAG so that listener messages are tagged apart from the
            // proxy's own.
            private static final String LOG_TAG = "signIn#PeerSignInEvents";

            @Override
            public void onPeerError(ServiceError peerError) {
                Log.d(LOG_TAG, "onPeerError: peerError=" + peerError.errorCode
                        + ", msg=" + peerError.errorMessage);
                // With no result callback there is nobody to report the error to, so only the log
                // line remains; the manual callback is never told about failures.
                if (signInCallback == null) {
                    return;
                }

                // Four error codes map to matching ResultType values. Any other code, for example
                // GOOGLE_PLAY_SERVICES_ERROR, falls through to UNKNOWN_ERROR with a null peer id.
                switch (peerError.errorCode) {
                    case SIGN_IN_REDUNDANT:
                        signInCallback.onResult(
                                FirebaseSignInCallback.ResultType.REDUNDANT_SIGN_IN, null);
                        break;
                    case SIGN_IN_INVALID_TOKEN:
                        signInCallback.onResult(
                                FirebaseSignInCallback.ResultType.INVALID_TOKEN, null);
                        break;
                    case NETWORK_UNAVAILABLE:
                        signInCallback.onResult(
                                FirebaseSignInCallback.ResultType.NETWORK_UNAVAILABLE, null);
                        break;
                    case SIGN_IN_INVALID_ACCOUNT:
                        signInCallback.onResult(
                                FirebaseSignInCallback.ResultType.INVALID_ACCOUNT, null);
                        break;
                    default:
                        signInCallback.onResult(
                                FirebaseSignInCallback.ResultType.UNKNOWN_ERROR, null);
                }
            }

            @Override
            public void onPeerSignedIn(String myPeerId) {
                Log.d(LOG_TAG, "onPeerSignedIn: myPeerId=" + myPeerId);

                // The manual callback runs first, so it sees the peer id before the PASSED result
                // is delivered; each callback is checked for null on its own.
                if (manualSignInCallback != null) {
                    manualSignInCallback.onPeerManualSignedIn(myPeerId);
                }

                if (signInCallback != null) {
                    signInCallback.onResult(FirebaseSignInCallback.ResultType.PASSED, myPeerId);
                }
            }
        });
        return true;
    }

    /**
     * Asks the peer for its current sign-in state without a token. Like signIn, it returns true at
     * once and the state reaches callback through the listener.
     */
    static boolean syncSignIn(Peer peer,
                              final FirebaseSignInStateCallback callback,
                              final ManualSignInCallback manualSignInCallback) {
        Log.d(LOG_TAG, "syncSignIn");

        peer.signIn(new PeerSignInListener() {

            private static final String LOG_TAG = "syncSignIn#PeerSignInEvents";

            @Override
            public void onPeerError(ServiceError peerError) {
                Log.d(LOG_TAG, "onPeerError: peerError=" + peerError.errorCode
                        + ", msg=" + peerError.errorMessage);
                if (callback == null) {
                    return;
                }

                // Only two codes have their own state values here; NETWORK_UNAVAILABLE and the
                // other sign-in errors all become UNKNOWN_ERROR.
                switch (peerError.errorCode) {
                    case SIGN_IN_INVALID_TOKEN:
                        callback.onResult(
                                FirebaseSignInStateCallback.ResultType.INVALID_TOKEN, null);
                        break;
                    case GOOGLE_PLAY_SERVICES_ERROR:
                        callback.onResult(
                                FirebaseSignInStateCallback.ResultType.GOOGLE_PLAY_SERVICES_ERROR,
                                null);
                        break;
                    default:
                        callback.onResult(
                                FirebaseSignInStateCallback.ResultType.UNKNOWN_ERROR, null);
                }
            }

            @Override
            public void onPeerSignedIn(String myPeerId) {
                Log.d(LOG_TAG, "onPeerSignedIn: myPeerId=" + myPeerId);

                // The manual callback is invoked even when myPeerId is null, so implementations
                // must accept a null id.
                if (manualSignInCallback != null) {
                    manualSignInCallback.onPeerManualSignedIn(myPeerId);
                }

                // A null callback returns here only after the manual callback has already been
                // notified.
                if (callback == null) {
                    return;
                }

                // The peer id alone decides the state: a null id gives NOT_SIGNED, while any
                // non-null id such as "p1" gives ALREADY_SIGNED with that id passed along.
                FirebaseSignInStateCallback.ResultType result
                        = FirebaseSignInStateCallback.ResultType.NOT_SIGNED;
                if (myPeerId != null) {
                    result = FirebaseSignInStateCallback.ResultType.ALREADY_SIGNED;
                }
                callback.onResult(result, myPeerId);
            }
        });
        return true;
    }

    /**
     * Receives the peer id from every onPeerSignedIn event of both methods, always before any
     * result callback.
     */
    interface ManualSignInCallback {
        void onPeerManualSignedIn(String peerId);
    }

}
