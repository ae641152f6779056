/*
 * Listener that receives a peer ID, a group ID and a boxed, nullable Integer access ID.
 */
package com.velnenor.anytimetalk.core;

public interface PeerPresetInfoListener extends PeerErrorListener {

    void onPeerPresetInfo(String peerId, String groupId, Integer accessId);

}
