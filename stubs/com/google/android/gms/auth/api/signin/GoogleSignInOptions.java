package com.google.android.gms.auth.api.signin;

/**
 * Stands in for Google Play services' {@code GoogleSignInOptions}: what a sign-in asks for.
 */
public class GoogleSignInOptions {

    /** The default options: the user's ID and basic profile. */
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(null);

    private final String mServerClientId;

    private GoogleSignInOptions(String serverClientId) {
        mServerClientId = serverClientId;
    }

    /**
     * Builds options.
     */
    public static final class Builder {

        private String mServerClientId;

        /**
         * Starts from given options.
         *
         * @param options the options to start from
         */
        public Builder(GoogleSignInOptions options) {
            mServerClientId = options.mServerClientId;
        }

        /**
         * Asks for an ID token for the given server.
         *
         * @param serverClientId the server's client ID
         * @return this builder
         */
        public Builder requestIdToken(String serverClientId) {
            mServerClientId = serverClientId;
            return this;
        }

        /**
         * Builds the options.
         *
         * @return the options
         */
        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(mServerClientId);
        }
    }
}
