package com.velnenor.anytimetalk.core;

/**
 * Called with the ID of the peer that signed in.
 */
public interface PeerSignInListener extends PeerErrorListener {
    /**
     * Notifies that a peer signed-in.
     *
     * @param peer The peer ID which has signed-in.
     */
    public void onPeerSignedIn(String peer);
}
