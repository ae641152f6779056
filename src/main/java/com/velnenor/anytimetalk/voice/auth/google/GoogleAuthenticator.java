/*
 * Starts GoogleAuthActivity in a new task for token requests and sign-out, then turns the local
 * broadcasts that activity sends back into callback calls. init must run before any request so the
 * receiver is registered; release unregisters it and clears both callbacks so late results are
 * dropped. One sign-in and one sign-out callback are kept, so a new request of the same kind
 * replaces the earlier callback, and every later broadcast of that kind goes to the newest one.
 */
package com.velnenor.anytimetalk.voice.auth.google;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.velnenor.anytimetalk.voice.util.Log;

public class GoogleAuthenticator {

    private static final String LOG_TAG = GoogleAuthenticator.class.getSimpleName();

    /**
     * Broadcast actions and extra keys shared with GoogleAuthActivity; both sides must use the
     * same strings.
     */
    public static final String ACTION_SIGN_IN_RESULT = "sign_in_result";
    public static final String ACTION_SIGN_OUT_RESULT = "sign_out_result";
    public static final String EXTRA_ID_TOKEN = "id_token";
    public static final String EXTRA_DISPLAY_NAME = "display_name";
    public static final String EXTRA_SIGN_OUT_PASSED = "sign_out_passed";
    public static final String EXTRA_SILENT_SIGN_IN = "silent_sign_in";

    private final Context mContext;
    /**
     * Set only in init; release relies on the receiver null check to avoid using it before init.
     */
    private LocalBroadcastManager mLocalBroadcastManager;
    private BroadcastReceiver mGoogleAuthReceiver;
    /**
     * Replaced by each token request and cleared by release.
     */
    private GoogleSignInCallback mSignInCallback;
    private GoogleSignOutCallback mSignOutCallback;

    public GoogleAuthenticator(Context context) {
        Log.d(LOG_TAG, "GoogleAuthenticator");
        mContext = context;
    }

    /**
     * No token gives FAILED; a token from a silent sign-in gives ALREADY_PROVIDED_TOKEN; any other
     * token gives PASSED. For example, an empty broadcast reports FAILED with a null token and
     * name.
     */
    private void handleSignInResult(Intent data) {
        String idToken = data.getStringExtra(EXTRA_ID_TOKEN);
        String displayName = data.getStringExtra(EXTRA_DISPLAY_NAME);
        boolean isSilentSignIn = data.getBooleanExtra(EXTRA_SILENT_SIGN_IN, false);
        Log.d(LOG_TAG, "handleSignInResult: action=" + data.getAction()
                + ", display_name=" + displayName
                + ", has_id_token=" + (idToken != null)
                + ", silent_sign_in=" + isSilentSignIn);
        GoogleSignInCallback.ResultType resultType = GoogleSignInCallback.ResultType.FAILED;
        if (idToken != null) {
            if (isSilentSignIn) {
                resultType = GoogleSignInCallback.ResultType.ALREADY_PROVIDED_TOKEN;
            } else {
                resultType = GoogleSignInCallback.ResultType.PASSED;
            }
        }
        // A null callback, either before any request or after release, means the result is
        // dropped.
        if (mSignInCallback != null) {
            mSignInCallback.onResult(resultType, idToken, displayName);
        }
    }

    private void handleSignOutResult(Intent data) {
        // A missing extra reads as false, so it is reported as FAILED.
        boolean result = data.getBooleanExtra(EXTRA_SIGN_OUT_PASSED, false);
        Log.d(LOG_TAG, "handleSignOutResult: action=" + data.getAction());
        GoogleSignOutCallback.ResultType resultType = GoogleSignOutCallback.ResultType.FAILED;
        if (result) {
            resultType = GoogleSignOutCallback.ResultType.SUCCEEDED;
        }
        if (mSignOutCallback != null) {
            mSignOutCallback.onResult(resultType);
        }
    }

    private void startSignInActivity(String clientId, boolean getTokenOnly) {
        Log.d(LOG_TAG, "startSignInActivity");
        Intent intent = new Intent();
        intent.setClass(mContext, GoogleAuthActivity.class);
        // NEW_TASK is required when mContext is not an Activity context; the other flags suppress
        // the transition animation and keep the screen out of recents.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_NO_ANIMATION
                | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        intent.putExtra(GoogleAuthActivity.EXTRA_SERVER_CLIENT_ID, clientId);
        // The extra is added only when true, since the activity defaults it to false.
        if (getTokenOnly) {
            intent.putExtra(GoogleAuthActivity.EXTRA_GET_TOKEN_WITH_LOGIN, true);
        }
        intent.putExtra(GoogleAuthActivity.EXTRA_REQUEST_TYPE,
                GoogleAuthActivity.REQUEST_TYPE_SIGN_IN);
        mContext.startActivity(intent);
    }

    private void startSignOutActivity(String clientId) {
        Log.d(LOG_TAG, "startSignOutActivity");
        Intent intent = new Intent();
        intent.setClass(mContext, GoogleAuthActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_NO_ANIMATION
                | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        intent.putExtra(GoogleAuthActivity.EXTRA_SERVER_CLIENT_ID, clientId);
        intent.putExtra(GoogleAuthActivity.EXTRA_REQUEST_TYPE,
                GoogleAuthActivity.REQUEST_TYPE_SIGN_OUT);
        mContext.startActivity(intent);
    }

    /**
     * Tries silent sign-in first and falls back to the interactive screen only when sign-in is
     * required.
     */
    public void getTokenRequest(String clientId, GoogleSignInCallback callback) {
        Log.d(LOG_TAG, "getTokenRequest");
        mSignInCallback = callback;
        startSignInActivity(clientId, false);
    }

    /**
     * Skips the silent attempt and goes straight to the interactive sign-in screen.
     */
    public void getTokenRequestWithLogin(String clientId, GoogleSignInCallback callback) {
        Log.d(LOG_TAG, "getTokenRequestWithLogin");
        mSignInCallback = callback;
        startSignInActivity(clientId, true);
    }

    public void init() {
        Log.d(LOG_TAG, "init");
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(mContext);
        // Dispatches on the action, because one receiver handles both result kinds.
        mGoogleAuthReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (ACTION_SIGN_IN_RESULT.equals(intent.getAction())) {
                    handleSignInResult(intent);
                } else if (ACTION_SIGN_OUT_RESULT.equals(intent.getAction())) {
                    handleSignOutResult(intent);
                }
            }
        };

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_SIGN_IN_RESULT);
        intentFilter.addAction(ACTION_SIGN_OUT_RESULT);
        // Only these two actions reach the receiver.
        mLocalBroadcastManager.registerReceiver(mGoogleAuthReceiver, intentFilter);
    }

    public void release() {
        Log.d(LOG_TAG, "release");
        mSignInCallback = null;
        mSignOutCallback = null;
        // The null check lets release run before init, or a second time, without unregistering
        // anything.
        if (mGoogleAuthReceiver != null) {
            mLocalBroadcastManager.unregisterReceiver(mGoogleAuthReceiver);
            mGoogleAuthReceiver = null;
        }
    }

    /**
     * The client id is passed on, since the activity builds its API client with the same options
     * for sign-out.
     */
    public void signOut(String clientId, GoogleSignOutCallback callback) {
        Log.d(LOG_TAG, "signOut");
        mSignOutCallback = callback;
        startSignOutActivity(clientId);
    }
}
