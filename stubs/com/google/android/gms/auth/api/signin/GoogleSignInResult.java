package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

/**
 * Stands in for Google Play services' {@code GoogleSignInResult}: the outcome of a sign-in.
 */
public class GoogleSignInResult implements Result {

    private final GoogleSignInAccount mAccount;

    private final Status mStatus;

    /**
     * Creates an outcome.
     *
     * @param account the signed-in account, or null
     * @param status the status
     */
    public GoogleSignInResult(GoogleSignInAccount account, Status status) {
        mAccount = account;
        mStatus = status;
    }

    /**
     * Returns whether the sign-in succeeded.
     *
     * @return true on success
     */
    public boolean isSuccess() {
        return mStatus.isSuccess();
    }

    @Override
    public Status getStatus() {
        return mStatus;
    }

    /**
     * Returns the signed-in account.
     *
     * @return the account, or null on failure
     */
    public GoogleSignInAccount getSignInAccount() {
        return mAccount;
    }
}
