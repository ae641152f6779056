package com.google.firebase.dynamiclinks;

import android.net.Uri;

/**
 * Stands in for Firebase's {@code PendingDynamicLinkData}: the deep link read from a link that
 * opened the app.
 */
public class PendingDynamicLinkData {

    private final Uri mLink;

    PendingDynamicLinkData(Uri link) {
        mLink = link;
    }

    /**
     * Returns the deep link.
     *
     * @return the link
     */
    public Uri getLink() {
        return mLink;
    }
}
