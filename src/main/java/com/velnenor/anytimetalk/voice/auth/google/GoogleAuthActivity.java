/*
 * Carries out one Google sign-in or sign-out request per launch, chosen by an intent extra. It
 * reports the outcome as a local broadcast that GoogleAuthenticator listens for, then finishes.
 * Sign-in tries silent sign-in first unless the flag extra asks for the interactive screen
 * directly. A silent failure with SIGN_IN_REQUIRED falls back to the interactive screen, whose
 * result returns through onActivityResult. Sign-out waits for the API client to connect before
 * calling signOut. An unknown request type finishes without broadcasting anything.
 */
package com.velnenor.anytimetalk.voice.auth.google;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.velnenor.anytimetalk.voice.util.Log;

import java.util.concurrent.TimeUnit;

public class GoogleAuthActivity extends FragmentActivity
        implements GoogleApiClient.OnConnectionFailedListener {

    private static final String LOG_TAG = GoogleAuthActivity.class.getSimpleName();

    /**
     * These extra keys and request types are package-private so GoogleAuthenticator can build the
     * starting intent.
     */
    static final String EXTRA_SERVER_CLIENT_ID = "server_client_id";
    static final String EXTRA_GET_TOKEN_WITH_LOGIN = "get_token_with_login";
    static final String EXTRA_REQUEST_TYPE = "request_type";

    static final int REQUEST_TYPE_SIGN_IN = 1;
    static final int REQUEST_TYPE_SIGN_OUT = 2;

    /**
     * Request code of the interactive sign-in screen, matched in onActivityResult.
     */
    private static final int RC_GET_TOKEN = 9002;

    /**
     * 10 * 1000 = 10000 ms, so a pending silent sign-in is waited on for ten seconds.
     */
    private static final long SIGN_IN_TIME_OUT = 10 * 1000;
    /**
     * Sign-out is also given 10000 ms once the client has connected.
     */
    private static final long SIGN_OUT_TIME_OUT = 10 * 1000;

    /**
     * Built in onCreate and auto-managed by this activity, so every helper below assumes onCreate
     * has run.
     */
    private GoogleApiClient mApiClient;
    /**
     * Kept so onConnectionFailed knows whether to send a sign-in or a sign-out failure broadcast.
     */
    private int mRequestType;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(LOG_TAG, "onActivityResult: requestCode=" + requestCode + ", resultCode="
                + resultCode);
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == RC_GET_TOKEN) {
            GoogleSignInResult result = null;
            // A result is parsed only for RESULT_OK with data; any other case leaves it null,
            // which handleSignInResult turns into an empty broadcast.
            if (data != null && resultCode == RESULT_OK) {
                result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            } else {
                // Cancel, Error
                if (resultCode != RESULT_OK) {
                    Log.d(LOG_TAG, "onActivityResult: result code is not RESULT_OK");
                }
            }
            // Passing false means a failure after the interactive screen never triggers another
            // retry, so there is no sign-in loop.
            handleSignInResult(result, false);
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.d(LOG_TAG, "onConnectionFailed: code=" + connectionResult.getErrorCode() + ", msg="
                + connectionResult.getErrorMessage());
        // A sign-in failure sends a broadcast with no token and a sign-out failure sends false;
        // with any other request type nothing is sent.
        if (mRequestType == REQUEST_TYPE_SIGN_IN) {
            sendSignInEmptyResult();
        } else if (mRequestType == REQUEST_TYPE_SIGN_OUT) {
            sendSignOutResult(false);
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(LOG_TAG, "onCreate");
        super.onCreate(savedInstanceState);
        String clientId = getIntent().getStringExtra(EXTRA_SERVER_CLIENT_ID);

        // requestIdToken asks Google sign-in to return an ID token issued for the given server
        // client id.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(
                GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(clientId)
                .build();
        mApiClient = new GoogleApiClient.Builder(GoogleAuthActivity.this)
                .enableAutoManage(this, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();

        // The default of 0 matches neither request type, so a missing extra ends in the finish
        // branch with no broadcast.
        mRequestType = getIntent().getIntExtra(EXTRA_REQUEST_TYPE, 0);
        if (mRequestType == REQUEST_TYPE_SIGN_IN) {
            onSignInRequested();
        } else if (mRequestType == REQUEST_TYPE_SIGN_OUT) {
            onSignOutRequested();
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        Log.d(LOG_TAG, "onDestroy");
        super.onDestroy();
    }

    /**
     * Success broadcasts the token, and a null or failed result broadcasts an empty result. Either
     * way the activity finishes, except when a silent failure needs the interactive retry.
     */
    private void handleSignInResult(GoogleSignInResult result, boolean isSilentSignIn) {
        if (result != null) {
            if (result.isSuccess()) {
                Log.d(LOG_TAG, "handleSignInResult: signInResult is succeeded.");
                sendSignInResult(result, isSilentSignIn);
            } else {
                Status tempStatus = result.getStatus();
                Log.d(LOG_TAG, "handleSignInResult: signInResult is failed. status: "
                        + tempStatus);
                // Only a silent attempt retries. It returns without finishing because the activity
                // must stay alive to receive the interactive result in onActivityResult.
                if (isSilentSignIn && tempStatus.getStatusCode() == CommonStatusCodes.SIGN_IN_REQUIRED) {
                    Log.d(LOG_TAG, "retry (not silent) signIn");
                    signIn();
                    return;
                }
                sendSignInEmptyResult();
            }
        } else {
            Log.d(LOG_TAG, "handleSignInResult: signInResult is null.");
            sendSignInEmptyResult();
        }
        finish();
    }

    /**
     * Only a non-null successful status reports true; null and failure both report false, then the
     * activity finishes.
     */
    private void handleSignOutResult(Status status) {
        if (status != null) {
            if (status.isSuccess()) {
                Log.d(LOG_TAG, "handleSignOutResult: status is succeeded.");
                sendSignOutResult(true);
            } else {
                Log.w(LOG_TAG, "handleSignOutResult: status is failed: " + status);
                sendSignOutResult(false);
            }
        } else {
            Log.w(LOG_TAG, "handleSignOutResult: status is null.");
            sendSignOutResult(false);
        }
        finish();
    }

    private void onSignInRequested() {
        Log.d(LOG_TAG, "onSignInRequested");
        boolean getTokenOnly = getIntent().getBooleanExtra(EXTRA_GET_TOKEN_WITH_LOGIN, false);
        // When the flag is set, the silent attempt is skipped and the interactive screen opens at
        // once.
        if (getTokenOnly) {
            signIn();
            return;
        }
        // Try silentSignIn()
        OptionalPendingResult<GoogleSignInResult> pendingResult =
                Auth.GoogleSignInApi.silentSignIn(mApiClient);
        // A cached result is handled synchronously, so the activity may finish before onCreate
        // returns.
        if (pendingResult.isDone()) {
            // There's immediate result available.
            Log.d(LOG_TAG, "onCreate: silentSignIn done.");
            handleSignInResult(pendingResult.get(), true);
        } else {
            Log.d(LOG_TAG, "onCreate: wait silentSignIn.");
            // Otherwise the result is awaited for up to SIGN_IN_TIME_OUT, and handleSignInResult
            // runs when it arrives.
            pendingResult.setResultCallback(new ResultCallback<GoogleSignInResult>() {
                @Override
                public void onResult(@NonNull GoogleSignInResult result) {
                    Log.d(LOG_TAG, "onResult: isSuccess=" + result.isSuccess());
                    handleSignInResult(result, true);
                }
            }, SIGN_IN_TIME_OUT, TimeUnit.MILLISECONDS);
        }
    }

    private void onSignOutRequested() {
        Log.d(LOG_TAG, "onSignOutRequested");
        // The callbacks are registered before connect, so the onConnected notification cannot be
        // missed.
        mApiClient.registerConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
            @Override
            public void onConnected(@Nullable Bundle bundle) {
                Log.d(LOG_TAG, "onConnected");
                Auth.GoogleSignInApi
                        .signOut(mApiClient).setResultCallback(new ResultCallback<Status>() {
                            @Override
                            public void onResult(@NonNull Status status) {
                                Log.d(LOG_TAG, "onResult: isSuccess=" + status.isSuccess());
                                handleSignOutResult(status);
                            }
                        }, SIGN_OUT_TIME_OUT,
                                TimeUnit.MILLISECONDS);
                // Unregistering after the first connection stops a later reconnection from issuing
                // a second sign-out.
                mApiClient.unregisterConnectionCallbacks(this);
            }

            @Override
            public void onConnectionSuspended(int i) {
                Log.d(LOG_TAG, "onConnectionSuspended: cause=" + i);
            }
        });
        // Sign-out can only be called on a connected client, which is why the request waits for
        // onConnected.
        mApiClient.connect();
    }

    /**
     * The broadcast carries no extras; GoogleAuthenticator reads a null token and maps it to
     * FAILED.
     */
    private void sendSignInEmptyResult() {
        Log.d(LOG_TAG, "sendEmptyResult");
        Intent intent = new Intent(GoogleAuthenticator.ACTION_SIGN_IN_RESULT);
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager
                .getInstance(getApplicationContext());
        localBroadcastManager.sendBroadcast(intent);
    }

    private void sendSignInResult(GoogleSignInResult result, boolean isSilentSignIn) {
        Log.d(LOG_TAG, "sendSignInResult");
        // Called only after result.isSuccess(), which is when an account is expected to be
        // present.
        GoogleSignInAccount acct = result.getSignInAccount();
        Intent intent = new Intent(GoogleAuthenticator.ACTION_SIGN_IN_RESULT);
        intent.putExtra(GoogleAuthenticator.EXTRA_ID_TOKEN, acct.getIdToken());
        intent.putExtra(GoogleAuthenticator.EXTRA_DISPLAY_NAME, acct.getDisplayName());
        // The silent flag lets the receiver report ALREADY_PROVIDED_TOKEN instead of PASSED.
        intent.putExtra(GoogleAuthenticator.EXTRA_SILENT_SIGN_IN, isSilentSignIn);
        LocalBroadcastManager localBroadcastManager =
                LocalBroadcastManager.getInstance(getApplicationContext());
        localBroadcastManager.sendBroadcast(intent);
    }

    private void sendSignOutResult(boolean result) {
        Log.d(LOG_TAG, "sendSignOutResult");
        Intent intent = new Intent(GoogleAuthenticator.ACTION_SIGN_OUT_RESULT);
        // GoogleAuthenticator maps true to SUCCEEDED and false or missing to FAILED.
        intent.putExtra(GoogleAuthenticator.EXTRA_SIGN_OUT_PASSED, result);
        LocalBroadcastManager localBroadcastManager =
                LocalBroadcastManager.getInstance(getApplicationContext());
        localBroadcastManager.sendBroadcast(intent);
    }

    private void signIn() {
        Log.d(LOG_TAG, "signIn");
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mApiClient);
        // The result comes back to onActivityResult under RC_GET_TOKEN.
        startActivityForResult(signInIntent, RC_GET_TOKEN);
    }
}
