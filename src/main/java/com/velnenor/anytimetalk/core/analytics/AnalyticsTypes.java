package com.velnenor.anytimetalk.core.analytics;

class AnalyticsTypes {

    // DISCONNECTED is recorded when the connection drops; a later CONNECTED turns it into
    // DISCONNECTED_AND_RECOVER. FAILED can be set at any time.
    enum FailReason {
        FAILED,
        DISCONNECTED,
        DISCONNECTED_AND_RECOVER,
    }

    /**
     * Starts as NOT_CONNECT and is set to CONNECTED on the first ICE CONNECTED state; nothing sets
     * it back.
     */
    enum ConnectResult {
        NOT_CONNECT,
        CONNECTED,
    }
}
