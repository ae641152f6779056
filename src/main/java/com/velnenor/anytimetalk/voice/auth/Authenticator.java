/*
 * Signs a user in and out in two stages: a Google token request whose token is passed to a
 * Firebase sign-in, and a Firebase sign-out followed by a Google sign-out. Private adapter classes
 * turn each layer's result enum into the app-level SignInCallback, SignInStateCallback or
 * SignOutCallback result. The final result is delivered through a single-thread executor. init
 * must run before any other call, because it creates both authenticators and the executor that
 * every path dereferences. release tears them down. If Firebase answers a sign-out with
 * SIGN_IN_AGAIN, one silent Google and Firebase re-sign-in is made before a second sign-out
 * attempt.
 */
package com.velnenor.anytimetalk.voice.auth;

import android.content.Context;

import com.velnenor.anytimetalk.voice.app.SignInCallback;
import com.velnenor.anytimetalk.voice.app.SignInStateCallback;
import com.velnenor.anytimetalk.voice.app.SignOutCallback;
import com.velnenor.anytimetalk.voice.auth.firebase.FirebaseAuthenticator;
import com.velnenor.anytimetalk.voice.auth.firebase.FirebaseSignInCallback;
import com.velnenor.anytimetalk.voice.auth.firebase.FirebaseSignInStateCallback;
import com.velnenor.anytimetalk.voice.auth.firebase.FirebaseSignOutCallback;
import com.velnenor.anytimetalk.voice.auth.google.GoogleAuthenticator;
import com.velnenor.anytimetalk.voice.auth.google.GoogleSignInCallback;
import com.velnenor.anytimetalk.voice.auth.google.GoogleSignOutCallback;
import com.velnenor.anytimetalk.voice.peer.PeerManager;
import com.velnenor.anytimetalk.voice.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The adapters' onResult methods run on whatever thread the Google or Firebase layer calls them
 * on. Only the final app-level result is handed to the executor, so callers always receive it on
 * the executor's thread.
 */
public class Authenticator {
    private static final String LOG_TAG = Authenticator.class.getSimpleName();

    /**
     * Not final because init replaces it with a fresh executor; it is null until the first init.
     */
    private ExecutorService mExecutorService;
    private final Context mContext;
    /**
     * This field and the next are null before init and after release, and every private helper
     * below dereferences them without a check.
     */
    private FirebaseAuthenticator mFirebaseAuthenticator;
    private GoogleAuthenticator mGoogleAuthenticator;

    /**
     * Constructor of Authenticator.
     * @param context client's context
     */
    public Authenticator(final Context context) {
        Log.d(LOG_TAG, "Authenticator");
        mContext = context;
    }

    /**
     * These helpers forward straight to the current authenticator instances, so each one needs
     * init to have run.
     */
    private void firebaseSignIn(final String googleAuthToken, final FirebaseSignInCallback callback) {
        mFirebaseAuthenticator.signIn(googleAuthToken, callback);
    }

    private void firebaseSignOut(final boolean isClearData, final FirebaseSignOutCallback callback) {
        mFirebaseAuthenticator.signOut(isClearData, callback);
    }

    private void googleSignIn(final String serverClientId, final GoogleSignInCallback callback) {
        mGoogleAuthenticator.getTokenRequestWithLogin(serverClientId, callback);
    }

    private void googleSignOut(final String serverClientId, final GoogleSignOutCallback callback) {
        mGoogleAuthenticator.signOut(serverClientId, callback);
    }
    /**
     * Only the SIGN_IN_AGAIN retry inside sign-out uses this path; the public signIn uses
     * googleSignIn instead.
     */
    private void googleSilentSignIn(final String serverClientId, final GoogleSignInCallback callback) {
        mGoogleAuthenticator.getTokenRequest(serverClientId, callback);
    }

    /**
     * Each callbackExec overload submits the call to the single-thread executor. Results are
     * therefore delivered one at a time, in the order they were submitted.
     */
    public void callbackExec(final SignInCallback cb,
            final SignInCallback.ResultType resultType,
            final String myUserId, final String displayName) {
        mExecutorService.submit(new Runnable() {
            @Override
            public void run() {
                cb.onResult(resultType, myUserId, displayName);
            }
        });
    }
    public void callbackExec(final SignInStateCallback cb, final SignInStateCallback.ResultType resultType) {
        mExecutorService.submit(new Runnable() {
            @Override
            public void run() {
                cb.onResult(resultType);
            }
        });
    }
    public void callbackExec(final SignOutCallback cb, final SignOutCallback.ResultType resultType) {
        mExecutorService.submit(new Runnable() {
            @Override
            public void run() {
                cb.onResult(resultType);
            }
        });
    }
    /**
     * Lets an internal state callback receive an explicit Reason instead of the one that
     * SignInStateCallbackInternal derives from the result type alone.
     */
    public void callbackExec(final SignInStateCallbackInternal cb,
            final SignInStateCallback.ResultType result, final SignInStateCallbackInternal.Reason reason) {
        mExecutorService.submit(new Runnable() {
            @Override
            public void run() {
                cb.onResult(result, reason);
            }
        });
    }

    /**
     * Get the local sign-in state.
     * @param callback callback to report about state.
     * @return result of the sign-in state query.
     */
    public boolean getSignInState(final SignInStateCallback callback) {
        // The caller's callback is wrapped so the Firebase state enum is translated before
        // delivery. The boolean is whatever the Firebase layer returns, not the sign-in state
        // itself.
        return mFirebaseAuthenticator.getSignInState(new FirebaseSignInStateCallbackImpl(callback));
    }

    /**
     * Initialize GoogleAuthenticator and FirebaseAuthenticator.
     */
    public void init(final PeerManager peerManager) {
        Log.d(LOG_TAG, "init");
        // On a repeated init, the old instance is released before it is replaced, so two live
        // authenticators never coexist.
        if (mFirebaseAuthenticator != null) {
            mFirebaseAuthenticator.release();
            mFirebaseAuthenticator = null;
        }
        mFirebaseAuthenticator = new FirebaseAuthenticator(mContext);
        mFirebaseAuthenticator.init(peerManager);

        if (mGoogleAuthenticator != null) {
            mGoogleAuthenticator.release();
            mGoogleAuthenticator = null;
        }
        mGoogleAuthenticator = new GoogleAuthenticator(mContext);
        mGoogleAuthenticator.init();

        // The old executor is shut down only if it is still live. Tasks already queued on it still
        // run, so callbacks submitted before re-init are not lost.
        if (mExecutorService != null && ! mExecutorService.isShutdown()) {
            mExecutorService.shutdown();
        }
        mExecutorService = Executors.newSingleThreadExecutor();
    }

    /**
     * Release FirebaseAuthenticator and GoogleAuthenticator
     */

    public void release() {
        Log.d(LOG_TAG, "release");
        if (mFirebaseAuthenticator != null) {
            mFirebaseAuthenticator.release();
            mFirebaseAuthenticator = null;
        }
        if (mGoogleAuthenticator != null) {
            mGoogleAuthenticator.release();
            mGoogleAuthenticator = null;
        }
        // Unlike the authenticator fields, the executor is not null-checked here, so release needs
        // a prior init.
        mExecutorService.shutdown();
    }

    /**
     * Try to log in.
     * @param serverClientId
     *            OAuth2.0 client ID of the server that is attempting to authenticate
     * @return always true.
     */

    public boolean signIn(String serverClientId, final SignInCallback callback) {
        // The result travels through GoogleSignInCallbackImpl, then firebaseSignIn, then
        // FirebaseSignInCallbackImpl, and only then reaches the callback. The return value does
        // not report that outcome.
        googleSignIn(serverClientId, new GoogleSignInCallbackImpl(callback));
        return true;
    }

    /**
     * Try to log out.
     * @param serverClientId
     *            OAuth2.0 client ID of the server that is attempting to authenticate
     * @param isClearData
     *            If set to true, not only logged out but also clear the data
     * @param callback
     *            callback to report the sign-out result
     * @return result of the sign-in state query.
     */
    public boolean signOut(final String serverClientId, final boolean isClearData,
            final SignOutCallback callback) {
        // The state is read first so the sign-out path can branch on it. This anonymous callback
        // acts directly, without the executor hop that FirebaseSignInStateCallbackImpl adds.
        return mFirebaseAuthenticator.getSignInState(new FirebaseSignInStateCallback() {
            public void onResult(final ResultType resultType, final String myUserId) {
                switch (resultType) {
                // A signed-in user is signed out of Firebase first, then Google. The true flag
                // allows one SIGN_IN_AGAIN retry.
                case ALREADY_SIGNED:
                    firebaseSignOut(isClearData,
                            new FirebaseSignOutCallbackImpl(serverClientId, isClearData, callback, true));
                    break;
                // With no Firebase session, only the Google sign-out runs, and its result becomes
                // the final result.
                case NOT_SIGNED:
                    googleSignOut(serverClientId, new GoogleSignOutCallbackImpl(callback));
                    break;
                // An invalid token is handled like a live session: a Firebase sign-out is still
                // attempted, with the retry allowed.
                case INVALID_TOKEN:
                    firebaseSignOut(isClearData,
                            new FirebaseSignOutCallbackImpl(serverClientId, isClearData, callback, true));
                    break;
                default:
                    callbackExec(callback, SignOutCallback.ResultType.UNKNOWN_ERROR);
                    break;
                }
            }
        });
    }

    /**
     * Holds the Google display name, because the Firebase result supplies only the user id. On
     * PASSED the caller receives the Firebase user id together with the Google display name.
     */
    private class FirebaseSignInCallbackImpl implements FirebaseSignInCallback {
        private final String LOG_TAG = FirebaseSignInCallbackImpl.class.getSimpleName();

        private final SignInCallback mSignInCallback;
        private final String mGoogleDisplayName;
        public FirebaseSignInCallbackImpl(SignInCallback signInCallback, String googleDisplayName) {
            mSignInCallback = signInCallback;
            mGoogleDisplayName = googleDisplayName;
        }

        public void onResult(FirebaseSignInCallback.ResultType resultType, String userId) {
            Log.d(LOG_TAG, "onResult: resultType=" + resultType + ", myUserId" + userId);
            switch (resultType) {
            case PASSED:
                callbackExec(mSignInCallback, SignInCallback.ResultType.PASSED, userId, mGoogleDisplayName);
                break;
            case NETWORK_UNAVAILABLE:
                callbackExec(mSignInCallback, SignInCallback.ResultType.NETWORK_UNAVAILABLE, null, null);
                break;
            // These four Firebase failures all collapse into FIREBASE_AUTH_FAILED with a null user
            // id and name. For example, INVALID_ACCOUNT becomes FIREBASE_AUTH_FAILED.
            case REDUNDANT_SIGN_IN:
                // fall through
            case INVALID_TOKEN:
                // fall through
            case INVALID_ACCOUNT:
                // fall through
            case UNKNOWN_ERROR:
                callbackExec(mSignInCallback, SignInCallback.ResultType.FIREBASE_AUTH_FAILED, null, null);
                break;
            default:
                callbackExec(mSignInCallback, SignInCallback.ResultType.UNKNOWN_ERROR, null, null);
                break;
            }
        }
    }

    /**
     * mAllowSignInAgain limits the retry. Callbacks created by signOut pass true, and the one
     * created after re-authentication passes false, so a second SIGN_IN_AGAIN ends in
     * FIREBASE_SIGN_OUT_FAILED instead of looping.
     */
    private class FirebaseSignOutCallbackImpl implements FirebaseSignOutCallback {
        private final String LOG_TAG = FirebaseSignOutCallbackImpl.class.getSimpleName();

        private final SignOutCallback mSignOutCallback;
        private final boolean mAllowSignInAgain;
        private final String mServerClientId;
        private final boolean mIsClearData;
        public FirebaseSignOutCallbackImpl(String serverClientId,
                                           boolean isClearData,
                                           SignOutCallback signOutCallback, boolean allowSignInAgain) {
            mServerClientId = serverClientId;
            mSignOutCallback = signOutCallback;
            mAllowSignInAgain = allowSignInAgain;
            mIsClearData = isClearData;
        }

        public void onResult(FirebaseSignOutCallback.ResultType resultType) {
            Log.d(LOG_TAG, "onResult: resultType=" + resultType);
            switch (resultType) {
            // Google sign-out starts only after Firebase sign-out succeeds, and the Google result
            // becomes the caller's final result.
            case SUCCEEDED:
                googleSignOut(mServerClientId, new GoogleSignOutCallbackImpl(mSignOutCallback));
                break;
            case NETWORK_UNAVAILABLE:
                callbackExec(mSignOutCallback, SignOutCallback.ResultType.NETWORK_UNAVAILABLE);
                break;
            // When allowed, a silent Google token request runs first, then a Firebase sign-in with
            // that token. Their PASSED result reaches SignInCallbackImplForGoogleReauthForSignOut
            // on the executor, which retries the sign-out. When not allowed, execution falls
            // through to default.
            case SIGN_IN_AGAIN:
                if (mAllowSignInAgain) {
                    googleSilentSignIn(mServerClientId,
                            new GoogleSignInCallbackImpl(
                                    new SignInCallbackImplForGoogleReauthForSignOut(mServerClientId, mIsClearData,
                                            mSignOutCallback)));
                    break;
                }
                // follow to default process
            default:
                callbackExec(mSignOutCallback, SignOutCallback.ResultType.FIREBASE_SIGN_OUT_FAILED);
                break;
            }
        }
    }

    /**
     * Turns the outcome of the re-sign-in into a second Firebase sign-out attempt. This time
     * SIGN_IN_AGAIN is not allowed, and the original clear-data flag and callback are kept.
     */
    private class SignInCallbackImplForGoogleReauthForSignOut implements SignInCallback {
        private final SignOutCallback mSignOutCallback;
        private final String mServerClientId;
        private final boolean mIsClearData;

        public SignInCallbackImplForGoogleReauthForSignOut(String serverClientId, boolean isClearData,
                SignOutCallback signOutCallback) {
            mServerClientId = serverClientId;
            mSignOutCallback = signOutCallback;
            mIsClearData = isClearData;
        }
        public void onResult(SignInCallback.ResultType resultType, String myUserId,
                String displayName) {
            switch (resultType) {
            case PASSED:
                firebaseSignOut(mIsClearData,
                        new FirebaseSignOutCallbackImpl(mServerClientId, mIsClearData,
                                mSignOutCallback, false));
                break;
            // Any sign-in failure during the retry, whether from Google or Firebase, is reported
            // to the sign-out caller as a Firebase sign-out failure.
            default:
                callbackExec(mSignOutCallback, SignOutCallback.ResultType.FIREBASE_SIGN_OUT_FAILED);
                break;
            }
        }
    }

    /**
     * Final stage of every successful sign-out path: it maps the Google sign-out result onto the
     * caller's SignOutCallback.
     */
    private class GoogleSignOutCallbackImpl implements GoogleSignOutCallback {
        private final String LOG_TAG = GoogleSignOutCallbackImpl.class.getSimpleName();

        private final SignOutCallback mSignOutCallback;
        public GoogleSignOutCallbackImpl(SignOutCallback signOutCallback) {
            mSignOutCallback = signOutCallback;
        }

        public void onResult(GoogleSignOutCallback.ResultType resultType) {
            Log.d(LOG_TAG, "onResult: resultType=" + resultType);

            switch (resultType) {
            case SUCCEEDED:
                callbackExec(mSignOutCallback, SignOutCallback.ResultType.SIGN_OUT_SUCCEEDED);
                break;
            case FAILED:
                callbackExec(mSignOutCallback, SignOutCallback.ResultType.GOOGLE_SIGN_OUT_FAILED);
                break;
            default:
                callbackExec(mSignOutCallback, SignOutCallback.ResultType.UNKNOWN_ERROR);
                break;
            }
        }
    }

    /**
     * Used for both the interactive and the silent Google request. It forwards the Google token
     * into a Firebase sign-in, carrying the wrapped callback and the display name along.
     */
    private class GoogleSignInCallbackImpl implements GoogleSignInCallback {
        private final String LOG_TAG = GoogleSignInCallbackImpl.class.getSimpleName();

        protected final SignInCallback mSignInCallback;
        public GoogleSignInCallbackImpl(SignInCallback signInCallback) {
            mSignInCallback = signInCallback;
        }

        public void onResult(GoogleSignInCallback.ResultType resultType, String tokenId, String displayName) {
            Log.d(LOG_TAG, "onResult: resultType=" + resultType + ", displayName=" + displayName);
            switch (resultType) {
            // A freshly obtained token and an already-provided token are treated alike: either one
            // is used for the Firebase sign-in.
            case PASSED:
                // fall-through
            case ALREADY_PROVIDED_TOKEN:
                firebaseSignIn(tokenId, new FirebaseSignInCallbackImpl(mSignInCallback, displayName));
                break;
            // The wrapped callback is not invoked for this result, so the caller receives no
            // result from this branch.
            case TOKEN_EXPIRED:
                // do nothing
                break;
            case FAILED:
                callbackExec(mSignInCallback, SignInCallback.ResultType.GOOGLE_AUTH_FAILED, null, null);
                break;
            default:
                callbackExec(mSignInCallback, SignInCallback.ResultType.UNKNOWN_ERROR, null, null);
                break;
            }
        }
    }

    /**
     * Translates Firebase state results for getSignInState. Every branch ends in callbackExec, so
     * the result always arrives on the executor.
     */
    private class FirebaseSignInStateCallbackImpl implements FirebaseSignInStateCallback {
        private final String LOG_TAG = FirebaseSignInStateCallbackImpl.class.getSimpleName();

        private final SignInStateCallback mSignInStateCallback;
        public FirebaseSignInStateCallbackImpl(SignInStateCallback signInStateCallback) {
            mSignInStateCallback = signInStateCallback;
        }

        public void onResult(FirebaseSignInStateCallback.ResultType resultType, String myUserId) {
            Log.d(LOG_TAG, "onResult: resultType=" + resultType + ", myUserId=" + myUserId);
            switch (resultType) {
            case ALREADY_SIGNED:
                callbackExec(mSignInStateCallback, SignInStateCallback.ResultType.ALREADY_SIGNED);
                break;
            case NOT_SIGNED:
                callbackExec(mSignInStateCallback, SignInStateCallback.ResultType.NOT_SIGNED);
                break;
            case INVALID_TOKEN:
                // Only an internal callback can carry the INVALID_TOKEN reason. Any other callback
                // falls through to default and simply receives FAILED.
                if (mSignInStateCallback instanceof SignInStateCallbackInternal) {
                    callbackExec((SignInStateCallbackInternal) mSignInStateCallback,
                        SignInStateCallback.ResultType.FAILED, SignInStateCallbackInternal.Reason.INVALID_TOKEN);
                    break;
                }
            default:
                callbackExec(mSignInStateCallback, SignInStateCallback.ResultType.FAILED);
                break;
            }
        }
    }

    /**
     * Internal extension of SignInStateCallback to report about determination reason.
     */
    public static abstract class SignInStateCallbackInternal implements SignInStateCallback {
        /**
         * NONE marks a definite signed or not-signed answer; UNKNOWN marks a failure with no more
         * specific reason.
         */
        public enum Reason {
            NONE, INVALID_TOKEN, UNKNOWN
        }

        /**
         * Derives a reason when a result arrives without one. For example, FAILED delivered
         * through the plain overload becomes (FAILED, UNKNOWN), while ALREADY_SIGNED becomes
         * (ALREADY_SIGNED, NONE).
         */
        public void onResult(SignInStateCallback.ResultType resultType) {
            Reason reason;
            switch (resultType) {
            case ALREADY_SIGNED:
            case NOT_SIGNED:
                reason = Reason.NONE;
                break;
            default:
                reason = Reason.UNKNOWN;
            }
            onResult(resultType, reason);
        }

        public abstract void onResult(SignInStateCallback.ResultType resultType, Reason reason);
    };
}
