package com.velnenor.anytimetalk.core;

/**
 * Join notifications; failures arrive through PeerErrorListener.
 */
public interface PeerJoinedListener extends PeerErrorListener {
    /**
     * Notifies that a peer joined on a group.
     *
     * @param accessId The peer ID which has joined.
     */
    public void onPeerJoined(String accessId);
}
