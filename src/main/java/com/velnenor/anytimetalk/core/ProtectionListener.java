package com.velnenor.anytimetalk.core;

/**
 * Protect and unprotect events for a peer ID.
 */
public interface ProtectionListener extends PeerErrorListener {
    /**
     * Peer-protected notification.
     *
     * @param peerId The peer ID which has been protected.
     */
    public void onProtected(String peerId);

    /**
     * Peer-unprotected notification.
     *
     * @param peerId The peer ID which has been a target of unprotection.
     */
    public void onUnprotected(String peerId);
}
