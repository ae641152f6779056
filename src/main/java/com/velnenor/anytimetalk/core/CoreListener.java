package com.velnenor.anytimetalk.core;

/**
 * Single listener that merges peer discovery, call, signaling and protection events.
 */
public interface CoreListener extends PeerErrorListener, PeerJoinedListener, ProtectionListener
        , PeerSignInListener {
    /**
     * Notifies that a peer has been found.
     *
     * @param groupId The group ID of the peer.
     * @param reserver The found peer ID.
     * @param status The status of the peer.
     */
    public void onPeerFound(String groupId, String reserver, PeerStatus status);

    /**
     * Notifies that a call has been received.
     *
     * @param call The received MediaCall.
     */
    public void onCallReceived(MediaCall call);

    /**
     * Notifies that a data connection has been connected.
     *
     * @param peer The connected DataConnection.
     */
    public void onDataConnectionConnected(DataConnection peer);

    /**
     * Notifies that the peer has been closed.
     */
    public void onPeerClosed();

    /**
     * Notifies that the peer has been disconnected.
     */
    public void onPeerDisconnected();

    /**
     * Notifies that a peer has new status.
     *
     * @param groupId The group ID which this peer online.
     * @param reserved The target peer ID.
     * @param status The new status of the peer.
     */
    public void onPeerChanged(String groupId, String reserved, PeerStatus status);

    /**
     * Notifies that a peer has been removed.
     *
     * @param groupId The group ID which this peer removed.
     * @param reserved The peer ID which has removed.
     */
    public void onPeerRemoved(String groupId, String reserved);

    /**
     * Notifies that signaling server's connection status has changed.
     * @param connected signaling server connection has established or disconnected.
     */
    public void onSignalingServerConnectionChanged(boolean connected);

    /**
     * An expiration handling of peer access ID has finished.
     *
     * @param groupId The group ID of the access ID.
     * @param accessId Access ID which has expired.
     * @param reserveTimes The number of available peer access ID reservation.
     */
    public void onExpiredAccessIdRemoved(String groupId, String accessId, int reserveTimes);

    /**
     * Message receive notification
     *
     * @param peer The peer ID which send the message.
     * @param text The message string.
     */
    void onMessageReceived(String peer, String text);
}
