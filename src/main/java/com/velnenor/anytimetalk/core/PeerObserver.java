/*
 * Package-private callbacks through which a session reports ICE candidates, session descriptions,
 * candidate removals, ICE connection and gathering state changes, and being closed actively; the
 * peer state change alone is reported with a DataConnection.
 */
package com.velnenor.anytimetalk.core;

import org.webrtc.IceCandidate;
import org.webrtc.PeerConnection;
import org.webrtc.SessionDescription;

interface PeerObserver {


    void onIceCandidate(PeerConnectionSession pc, IceCandidate candidate);

    void onSessionDescription(PeerConnectionSession pc, SessionDescription description);

    void onIceCandidatesRemoved(PeerConnectionSession pc, IceCandidate[] candidates);

    void onPeerStateChanged(DataConnection pc);

    void onIceConnectionChange(PeerConnectionSession pc, PeerConnection.IceConnectionState newState);

    void onIceGatheringChange(PeerConnectionSession pc, PeerConnection.IceGatheringState newState);

    void onClosedActively(PeerConnectionSession pc);

}
