/*
 * Runs sign-in state checks, ID-token sign-in and sign-out through a PeerManager, each on a new
 * background thread, and reports every outcome through a wrapper around the caller's callback.
 * init must supply a manager first. With no manager, or when the manager's method returns false,
 * the thread itself reports UNKNOWN_ERROR. release drops the manager and sets a flag that each
 * wrapper checks at delivery time, so results arriving afterwards are logged and discarded. The
 * manager and flag are volatile because worker threads read them while init and release may run on
 * another thread.
 */
package com.velnenor.anytimetalk.voice.auth.firebase;

import android.content.Context;
import android.support.annotation.NonNull;

import com.velnenor.anytimetalk.voice.peer.PeerManager;
import com.velnenor.anytimetalk.voice.util.Log;

public class FirebaseAuthenticator {

    private static final String LOG_TAG = FirebaseAuthenticator.class.getSimpleName();

    /**
     * Stored but not read by any method here.
     */
    private final Context mContext;
    /**
     * Each worker thread copies this into a local before the null check, so a concurrent release
     * between the check and the call cannot turn it into a null dereference.
     */
    private volatile PeerManager mPeerManager;
    /**
     * Shared by all three wrapper classes; they read the current value when a result arrives, not
     * the value at request time.
     */
    private volatile boolean mIsReleased = false;

    public FirebaseAuthenticator(Context context) {
        Log.d(LOG_TAG, "FirebaseAuthenticator");
        mContext = context;
    }

    /**
     * Always returns true at once; the real answer comes later through the callback, on the worker
     * thread or on whatever thread the manager uses to call back.
     */
    public boolean getSignInState(@NonNull FirebaseSignInStateCallback stateCallback) {
        Log.d(LOG_TAG, "getSignInState");
        // The wrapper, not the raw callback, goes to the manager, so the release check covers
        // results the manager reports too.
        final FirebaseSignInStateCallback callbackWrapper =
                new FirebaseSignInStateCallbackWrapper(stateCallback);
        new Thread() {
            @Override
            public void run() {
                PeerManager manager = mPeerManager;
                // A true return means the manager has taken over reporting through the wrapper;
                // false falls through to the local UNKNOWN_ERROR report with a null user id.
                if (manager != null && manager.syncSignIn(callbackWrapper)) {
                    return;
                }
                callbackWrapper.onResult(FirebaseSignInStateCallback.ResultType.UNKNOWN_ERROR, null);
            }
        }.start();
        return true;
    }

    public void init(@NonNull PeerManager manager) {
        Log.d(LOG_TAG, "init");
        // Because wrappers read this shared flag, clearing it also lets pending results from
        // requests made before an earlier release reach their callers again.
        mIsReleased = false;
        mPeerManager = manager;
    }

    public void release() {
        Log.d(LOG_TAG, "release");
        // The flag is raised before the manager is cleared, so a result that comes back during
        // release is already filtered.
        mIsReleased = true;
        mPeerManager = null;
    }

    /**
     * Unlike the other two requests this returns nothing; the callback is the only outcome signal.
     */
    public void signIn(@NonNull final String idToken,
            @NonNull FirebaseSignInCallback callback) {
        Log.d(LOG_TAG, "signIn");
        final FirebaseSignInCallback callbackWrapper =
                new FirebaseSignInCallbackWrapper(callback);
        new Thread() {
            @Override
            public void run() {
                PeerManager manager = mPeerManager;
                // The token and callback wrapper are handed over unchanged; a false return or
                // missing manager yields UNKNOWN_ERROR with a null user id.
                if (manager != null && manager.signIn(idToken, callbackWrapper)) {
                    return;
                }
                callbackWrapper.onResult(FirebaseSignInCallback.ResultType.UNKNOWN_ERROR, null);
            }
        }.start();
    }

    /**
     * Always returns true; isClearData is passed straight to the manager.
     */
    public boolean signOut(final boolean isClearData,
            @NonNull FirebaseSignOutCallback signOutCallback) {
        Log.d(LOG_TAG, "signOut");
        final FirebaseSignOutCallback callbackWrapper =
                new FirebaseSignOutCallbackWrapper(signOutCallback);
        new Thread() {
            @Override
            public void run() {
                PeerManager manager = mPeerManager;
                // Same pattern as sign-in: false or no manager leads to the local UNKNOWN_ERROR
                // report.
                if (manager != null && manager.signOut(isClearData, callbackWrapper)) {
                    return;
                }
                callbackWrapper.onResult(FirebaseSignOutCallback.ResultType.UNKNOWN_ERROR);
            }
        }.start();
        return true;
    }

    /**
     * Guards the caller's callback so it is not invoked once this authenticator has been released.
     */
    private class FirebaseSignInStateCallbackWrapper implements FirebaseSignInStateCallback {

        private final FirebaseSignInStateCallback mCallback;

        FirebaseSignInStateCallbackWrapper(@NonNull FirebaseSignInStateCallback callback) {
            mCallback = callback;
        }

        @Override
        public void onResult(@NonNull ResultType resultType, String myUserId) {
            // Checked per call, so a result is dropped whenever release has run and init has not
            // run again since.
            if (mIsReleased) {
                Log.w(LOG_TAG, "After release, ignore onResult: resultType=" + resultType
                        + " myUserId=" + myUserId);
                return;
            }
            mCallback.onResult(resultType, myUserId);
        }
    }

    /**
     * Same release guard for sign-out results, which carry no user id.
     */
    private class FirebaseSignOutCallbackWrapper implements FirebaseSignOutCallback {

        private final FirebaseSignOutCallback mCallback;

        FirebaseSignOutCallbackWrapper(@NonNull FirebaseSignOutCallback callback) {
            mCallback = callback;
        }

        @Override
        public void onResult(@NonNull ResultType resultType) {
            if (mIsReleased) {
                Log.w(LOG_TAG, "After release, ignore onResult: resultType=" + resultType);
                return;
            }
            mCallback.onResult(resultType);
        }
    }

    /**
     * Same release guard for sign-in results; the log wording differs slightly from the state
     * wrapper.
     */
    private class FirebaseSignInCallbackWrapper implements FirebaseSignInCallback {

        private final FirebaseSignInCallback mCallback;

        FirebaseSignInCallbackWrapper(@NonNull FirebaseSignInCallback callback) {
            mCallback = callback;
        }

        @Override
        public void onResult(@NonNull ResultType resultType, String myUserId) {
            if (mIsReleased) {
                Log.w(LOG_TAG, "After release, ignore onResult: result=" + resultType
                        + " myUserId=" + myUserId);
                return;
            }
            mCallback.onResult(resultType, myUserId);
        }
    }

}
