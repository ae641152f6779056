package com.google.android.gms.safetynet;

import android.content.Context;

/**
 * Stands in for Google Play services' {@code SafetyNet}: the entry to device attestation.
 */
public final class SafetyNet {

    private SafetyNet() {
    }

    /**
     * Returns a client for the attestation service.
     *
     * @param context a context
     * @return the client
     */
    public static SafetyNetClient getClient(Context context) {
        return new SafetyNetClient();
    }
}
