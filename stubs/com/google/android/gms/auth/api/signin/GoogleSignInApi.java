package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

/**
 * Stands in for Google Play services' {@code GoogleSignInApi}. Google's account service is not
 * rebuilt: no account is signed in, so every sign-in answers {@link CommonStatusCodes#SIGN_IN_REQUIRED},
 * unless an account was set with {@link #setSignedInAccount}.
 */
public class GoogleSignInApi {

    /** The action of the interactive sign-in screen. */
    private static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    private static volatile GoogleSignInAccount sAccount;

    /**
     * Sets the account that counts as signed in on this device (null for none).
     *
     * @param account the account
     */
    public static void setSignedInAccount(GoogleSignInAccount account) {
        sAccount = account;
    }

    private static GoogleSignInResult currentResult() {
        GoogleSignInAccount account = sAccount;
        return account != null
                ? new GoogleSignInResult(account, new Status(CommonStatusCodes.SUCCESS))
                : new GoogleSignInResult(null, new Status(CommonStatusCodes.SIGN_IN_REQUIRED));
    }

    /**
     * Signs in without user interaction.
     *
     * @param client the client
     * @return the outcome, available at once
     */
    public OptionalPendingResult<GoogleSignInResult> silentSignIn(GoogleApiClient client) {
        return new OptionalPendingResult<>(currentResult());
    }

    /**
     * Returns the intent of the interactive sign-in screen.
     *
     * @param client the client
     * @return the intent
     */
    public Intent getSignInIntent(GoogleApiClient client) {
        return new Intent(ACTION_SIGN_IN);
    }

    /**
     * Reads the outcome of the interactive sign-in screen.
     *
     * @param data the screen's result
     * @return the outcome
     */
    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        return currentResult();
    }

    /**
     * Signs the account out of this device.
     *
     * @param client the client
     * @return the status, available at once
     */
    public PendingResult<Status> signOut(GoogleApiClient client) {
        sAccount = null;
        return new PendingResult<>(new Status(CommonStatusCodes.SUCCESS));
    }
}
