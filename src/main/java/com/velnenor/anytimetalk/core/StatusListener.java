package com.velnenor.anytimetalk.core;

/**
 * Listener of a returned status code.
 */
interface StatusListener extends PeerErrorListener {
    /**
     * Notifies a returned status code.
     *
     * @param status The status code.
     */
    void onStatus(int status);
}
