package com.velnenor.hdl.core.accessory.nfc;

import android.net.Uri;

/**
 * Matcher for determining if an NDEF tag matches known constraints.
 *
 */
public class NfcTagMatcher {

    private final String mScheme;
    private final String mHost;

    /**
     * Create a new NfcTagMatcher, which can perform matching of URIs based on scheme and host.
     *
     * @param scheme Scheme to match with, for example:  "http"
     * @param host Host to match with, for example: "www.example.example"
     */
    public NfcTagMatcher(String scheme, String host) {
        mScheme = scheme;
        mHost = host;
    }

    /**
     * Check if the specified uri matches the uri against which this NfcTagMatcher was created.
     *
     * @param uri the uri to test
     * @return true if both scheme and host match
     */
    public boolean isMatch(Uri uri) {
        // Comparison is case-sensitive; a URI with no scheme or host gives null and so never
        // matches.
        if (!mScheme.equals(uri.getScheme())) {
            return false;
        }

        if (!mHost.equals(uri.getHost())) {
            return false;
        }

        return true;
    }
}
