package com.velnenor.anytimetalk.core;

import java.util.List;

/**
 * A leave is reported either for one access ID or for a whole list of them.
 */
public interface PeerLeftListener extends PeerErrorListener {
    /**
     * Notifies that a peer left from a group.
     *
     * @param accessId The peer ID which has left.
     */
    public void onPeerLeft(String accessId);

    /**
     * Notifies that a peer left from a group.
     *
     * @param accessIdList The all peer ID which left from the group.
     */
    public void onPeerLeft(List<String> accessIdList);
}
