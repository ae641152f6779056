/*
 * Listener that receives the caller's own peer ID and inherits the error callbacks.
 */
package com.velnenor.anytimetalk.core;

public interface OfflineMessageListener extends PeerErrorListener {

    void onPeerGetOfflineMessage(String selfPeerId);

}
