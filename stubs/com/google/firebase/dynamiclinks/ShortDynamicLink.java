package com.google.firebase.dynamiclinks;

import android.net.Uri;

/**
 * Stands in for Firebase's {@code ShortDynamicLink}: the link to share.
 */
public class ShortDynamicLink {

    private final Uri mShortLink;

    ShortDynamicLink(Uri shortLink) {
        mShortLink = shortLink;
    }

    /**
     * Returns the link to share.
     *
     * @return the link
     */
    public Uri getShortLink() {
        return mShortLink;
    }
}
