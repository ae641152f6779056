/*
 * No-op AnalyticsDataConnect returned by AnalyticsFactory when isDebugBuild is false: every setter
 * and event is ignored, numeric getters return 0, and object getters return null.
 */
package com.velnenor.anytimetalk.core.analytics;

import com.velnenor.anytimetalk.core.Logger;

import org.webrtc.PeerConnection;

class DataConnectStub implements AnalyticsDataConnect {

    private final static String LOG_TAG = "d";

    DataConnectStub() {
        Logger.d(LOG_TAG, "AnalyticsDataConnectStub created");
    }

    @Override
    public void resetTimers() {
    }

    @Override
    public long getP2pTime() {
        // Zero times matter downstream. Because result and reason are also null, describeResult
        // skips its connected and failed branches and reaches the stun-time check, giving "no
        // network".
        return 0;
    }

    @Override
    public long getTalkTime() {
        return 0;
    }

    @Override
    public long getRoomInTime() {
        return 0;
    }

    @Override
    public void stopStunTimer() {
    }

    @Override
    public long getStunTime() {
        return 0;
    }

    @Override
    public String getLocalCandidateType() {
        return null;
    }

    @Override
    public String getRemoteCandidateType() {
        return null;
    }

    @Override
    public String getTransportType() {
        return null;
    }

    @Override
    public String getRtt() {
        return null;
    }

    @Override
    public AnalyticsTypes.FailReason getFailReason() {
        // A null reason counts as not failed in describeResult.
        return null;
    }

    @Override
    public AnalyticsTypes.ConnectResult getConnectResult() {
        // Returns null rather than NOT_CONNECT, so a comparison against CONNECTED is simply false.
        return null;
    }

    @Override
    public void onIceConnectionStateChanged(PeerConnection.IceConnectionState iceConnectionState) {
    }

    @Override
    public void setRoomInTime(long time) {
    }

    @Override
    public void setLocalCandidateType(String type) {
    }

    @Override
    public void setRemoteCandidateType(String type) {
    }

    @Override
    public void setTransportType(String type) {
    }

    @Override
    public void setRtt(String rtt) {
    }
}
