package com.velnenor.anytimetalk.core;

/**
 * Sign-out of the local peer; no ID is passed.
 */
public interface PeerSignOutListener extends PeerErrorListener {
    /**
     * Notifies that the peer signed-out.
     */
    public void onPeerSignedOut();
}
