package com.google.android.gms.auth.api.signin;

/**
 * Stands in for Google Play services' {@code GoogleSignInAccount}: the signed-in Google account.
 */
public class GoogleSignInAccount {

    private final String mIdToken;

    private final String mDisplayName;

    /**
     * Creates an account.
     *
     * @param idToken its ID token for the app's server, may be null
     * @param displayName its display name
     */
    public GoogleSignInAccount(String idToken, String displayName) {
        mIdToken = idToken;
        mDisplayName = displayName;
    }

    /**
     * Returns the ID token.
     *
     * @return the token, or null
     */
    public String getIdToken() {
        return mIdToken;
    }

    /**
     * Returns the display name.
     *
     * @return the name
     */
    public String getDisplayName() {
        return mDisplayName;
    }
}
