/*
 * Contract for per-connection measurements. ICE state changes and setters feed timers, candidate
 * types, transport, RTT and fail or connect status, and FirebaseEventLogger reads them back
 * through the getters. DataConnectImpl records these values, while DataConnectStub ignores its
 * inputs and returns zeros or nulls.
 */
package com.velnenor.anytimetalk.core.analytics;

import org.webrtc.PeerConnection;

public interface AnalyticsDataConnect {
    void resetTimers();
    long getP2pTime();
    long getTalkTime();
    long getRoomInTime();
    void stopStunTimer();
    long getStunTime();
    String getLocalCandidateType();
    String getRemoteCandidateType();
    String getTransportType();
    String getRtt();
    AnalyticsTypes.FailReason getFailReason();
    AnalyticsTypes.ConnectResult getConnectResult();

    void onIceConnectionStateChanged(PeerConnection.IceConnectionState state);
    void setRoomInTime(long time);
    void setLocalCandidateType(String type);
    void setRemoteCandidateType(String type);
    void setTransportType(String type);
    void setRtt(String rtt);
}
