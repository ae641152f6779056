package com.velnenor.anytimetalk.core;

/**
 * Told when an access id of a room is reserved or removed.
 */
public interface AccessIdListener extends PeerErrorListener {
    /**
     * Notifies that an access id was reserved in the room.
     */
    void onAccessIdReserved(String roomId, String accessId);

    /**
     * Notifies that an access id was removed from the room.
     */
    void onAccessIdRemoved(String roomId, String accessId);
}
