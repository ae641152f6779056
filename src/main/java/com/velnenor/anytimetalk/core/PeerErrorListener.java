package com.velnenor.anytimetalk.core;

/**
 * Base of the core's listeners: failures arrive here.
 */
public interface PeerErrorListener {
    /**
     * Notifies an error of the requested operation.
     *
     * @param error The error.
     */
    void onPeerError(ServiceError error);
}
