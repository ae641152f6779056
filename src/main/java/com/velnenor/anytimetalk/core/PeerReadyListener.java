package com.velnenor.anytimetalk.core;

/**
 * Told when a created room is ready.
 */
public interface PeerReadyListener extends PeerErrorListener {
    /**
     * Notifies that the room is ready.
     *
     * @param roomId The room.
     */
    void onPeerReady(String roomId);
}
