package com.velnenor.anytimetalk.core;

/**
 * A class to store information of related peer.
 */
class PeerInfo {
    String peerId = null;
    String displayName = null;

    /**
     * Zero means no update has been recorded yet.
     */
    long lastUpdated = 0L;

    /**
     * A new PeerInfo starts as OFFLINE with timestamp 0.
     */
    PeerStatus status = PeerStatus.OFFLINE;
    long statusTimestamp = 0L;

    NetworkType talkState = NetworkType.UNKNOWN;

    boolean reserved = false;
    String accessId = null;
    boolean visible = true;
}
