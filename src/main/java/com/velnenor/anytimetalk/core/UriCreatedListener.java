package com.velnenor.anytimetalk.core;

import android.net.Uri;

import java.util.Map;

/**
 * Creation results arrive as one URI or as a keyed map of URIs.
 */
public interface UriCreatedListener extends PeerErrorListener {
    /**
     * URI creation notification.
     *
     * @param uri Created URI.
     */
    public void onUriCreated(Uri uri);
    /**
     * Overload that delivers several created URIs at once, keyed by string.
     */
    public void onUriCreated(Map<String, Uri> uriMap);
}
