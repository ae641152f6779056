package com.velnenor.anytimetalk.core;

import java.util.List;

import org.webrtc.PeerConnection;

/**
 * The configure for media communication.
 */
public class CallConfig {
    /** The ICE servers. */
    public List<PeerConnection.IceServer> iceServers;

    /**
     * The ICE transport type.
     */
    public PeerConnection.IceTransportsType iceTransportsType;

    /** Max retries for session init. */
    public int maxRetries = 1;

    /** Indicates whether to use TURN servers. */
    public boolean useTurn;

    /**
     * Null by default; this class assigns no meaning to it.
     */
    public String username = null;

    /**
     * Sets which BUNDLE policy to use.
     */
    public int bundlePolicy = 0;

    /**
     * Sets which rtcp-mux policy to use.
     */
    public int rtcpMuxPolicy = 0;
}
