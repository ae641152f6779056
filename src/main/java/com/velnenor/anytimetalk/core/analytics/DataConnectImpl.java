/*
 * Records analytics for one peer connection by reacting to ICE state changes.
 * onIceConnectionStateChanged drives private event methods that stop and start TalkTimer instances
 * and move failReason and connectResult forward. Callers push room-in time, candidate types,
 * transport and RTT through setters. FirebaseEventLogger.logConnectEvent reads the results back
 * through the getters.
 */
package com.velnenor.anytimetalk.core.analytics;

import com.velnenor.anytimetalk.core.Logger;
import com.velnenor.anytimetalk.core.TalkTimer;

import org.webrtc.PeerConnection;

@SuppressWarnings({"unused", "UnusedDeclaration"})
class DataConnectImpl implements AnalyticsDataConnect {

    private final static String LOG_TAG = "c";

    // Started by resetTimers and stopped in connectedEvent; getP2pTime reads its complete time.
    private final TalkTimer p2pTimer = new TalkTimer();

    // Started on every CONNECTED state and stopped on CLOSED.
    private final TalkTimer talkTimer = new TalkTimer();

    // Holds exactly what setRoomInTime was given; 0 until set.
    private long roomInTime;

    // Started by resetTimers and stopped only through stopStunTimer.
    private final TalkTimer stunTimer = new TalkTimer();

    private String localCandidateType;

    private String remoteCandidateType;

    private String transportType;

    private String rtt;

    // Null until a FAILED or DISCONNECTED state arrives; FirebaseEventLogger.describeResult treats
    // null as not failed.
    private AnalyticsTypes.FailReason failReason;

    // Starts as NOT_CONNECT and is only ever set to CONNECTED; neither resetTimers nor any other
    // path sets it back.
    private AnalyticsTypes.ConnectResult connectResult = AnalyticsTypes.ConnectResult.NOT_CONNECT;

    DataConnectImpl() {
        Logger.d(LOG_TAG, "AnalyticsDataConnectImpl created");
    }

    // Calls clearStartTime on the p2p and stun timers; its only caller is connectedEvent, right
    // after p2pTimer.stop().
    private void startP2pAndStunTimers() {
        p2pTimer.clearStartTime();
        stunTimer.clearStartTime();
    }

    @Override
    public void resetTimers() {
        p2pTimer.start();
        stunTimer.start();
    }

    @Override
    public long getP2pTime() {
        return p2pTimer.getCompleteTime();
    }

    @Override
    public long getTalkTime() {
        return talkTimer.getCompleteTime();
    }

    @Override
    public long getRoomInTime() {
        return roomInTime;
    }

    @Override
    public void stopStunTimer() {
        stunTimer.stop();
    }

    @Override
    public long getStunTime() {
        return stunTimer.getCompleteTime();
    }

    @Override
    public String getLocalCandidateType() {
        return localCandidateType;
    }

    @Override
    public String getRemoteCandidateType() {
        return remoteCandidateType;
    }

    @Override
    public String getTransportType() {
        return transportType;
    }

    @Override
    public String getRtt() {
        return rtt;
    }

    @Override
    public AnalyticsTypes.FailReason getFailReason() {
        return failReason;
    }

    @Override
    public AnalyticsTypes.ConnectResult getConnectResult() {
        return connectResult;
    }

    @Override
    public void onIceConnectionStateChanged(PeerConnection.IceConnectionState iceConnectionState) {
        // Switching on a null state throws NullPointerException. NEW, CHECKING and COMPLETED
        // change nothing, and FAILED overwrites any earlier reason, including
        // DISCONNECTED_AND_RECOVER.
        switch (iceConnectionState) {
            case NEW:
                break;
            case CHECKING:
                break;
            case CONNECTED:
                connectedEvent();
                break;
            case COMPLETED:
                break;
            case FAILED:
                failReason = AnalyticsTypes.FailReason.FAILED;
                break;
            case DISCONNECTED:
                disconnectedEvent();
                break;
            case CLOSED:
                closedEvent();
                break;
        }
    }

    @Override
    public void setRoomInTime(long roomInTime) {
        this.roomInTime = roomInTime;
    }

    @Override
    public void setLocalCandidateType(String localCandidateType) {
        this.localCandidateType = localCandidateType;
    }

    @Override
    public void setRemoteCandidateType(String remoteCandidateType) {
        this.remoteCandidateType = remoteCandidateType;
    }

    @Override
    public void setTransportType(String transportType) {
        this.transportType = transportType;
    }

    @Override
    public void setRtt(String rtt) {
        this.rtt = rtt;
    }

    @Override
    public String toString() {
        return "AnalyticsDataConnectImpl{"
                + "mP2pTime=" + p2pTimer
                + ", mTalkTime=" + talkTimer
                + ", mRoomInTime=" + roomInTime
                + ", mStunConnectTime=" + stunTimer
                + ", mLocalCandidateType='" + localCandidateType + '\''
                + ", mRemoteCandidateType='" + remoteCandidateType + '\''
                + ", mTransportType='" + transportType + '\''
                + ", mRtt='" + rtt + '\''
                + ", mFailReason=" + failReason
                + ", mConnectResult=" + connectResult
                + '}';
    }

    private void connectedEvent() {

        // Only a pending DISCONNECTED is upgraded; a FAILED reason stays FAILED through a
        // reconnect.
        if (failReason == AnalyticsTypes.FailReason.DISCONNECTED) {
            failReason = AnalyticsTypes.FailReason.DISCONNECTED_AND_RECOVER;
        }

        // p2pTimer.stop() runs before startP2pAndStunTimers calls clearStartTime on the same
        // timer.
        p2pTimer.stop();
        startP2pAndStunTimers();

        connectResult = AnalyticsTypes.ConnectResult.CONNECTED;

        talkTimer.start(); // measure time between local and remote

    }

    // Keeps FAILED and DISCONNECTED_AND_RECOVER. Example: the sequence DISCONNECTED, CONNECTED,
    // DISCONNECTED ends as DISCONNECTED_AND_RECOVER, and a null reason becomes DISCONNECTED.
    private void disconnectedEvent() {
        if (failReason != AnalyticsTypes.FailReason.FAILED &&
                failReason != AnalyticsTypes.FailReason.DISCONNECTED_AND_RECOVER) {
            failReason = AnalyticsTypes.FailReason.DISCONNECTED;
        }

    }

    private void closedEvent() {

        // CLOSED only stops talkTimer; failReason and connectResult keep their values for the
        // final report.
        talkTimer.stop();
    }
}
