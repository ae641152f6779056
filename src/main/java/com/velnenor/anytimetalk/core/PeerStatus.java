/*
 * There are three presence states; PeerInfo and PresenceTracker.getStatus fall back to OFFLINE.
 */
package com.velnenor.anytimetalk.core;

/**
 * Peer status.
 */
public enum PeerStatus {
    OFFLINE, ONLINE_TALK, ONLINE_SILENT
}
