package com.google.android.gms.safetynet;

/**
 * Stands in for Google Play services' {@code SafetyNetApi}: holds the attestation response type.
 */
public interface SafetyNetApi {

    /**
     * The signed attestation of a device.
     */
    class AttestationResponse {

        private final String mJwsResult;

        /**
         * Creates a response.
         *
         * @param jwsResult the attestation as a JSON web signature
         */
        public AttestationResponse(String jwsResult) {
            mJwsResult = jwsResult;
        }

        /**
         * Returns the attestation as a JSON web signature.
         *
         * @return the JWS
         */
        public String getJwsResult() {
            return mJwsResult;
        }
    }
}
