package com.velnenor.anytimetalk.core;

import android.net.Uri;

/**
 * Receives a URI found by a lookup, or an error through PeerErrorListener.
 */
public interface UriFoundListener extends PeerErrorListener {
    /**
     * Uri found notification.
     *
     * @param uri Found URI.
     */
    public void onUriFound(Uri uri);
}
