/*
 * Declares the contract between the talk core and a signaling backend. Outgoing calls cover
 * sign-in and sign-out; creating, joining, protecting and leaving rooms; reserved access IDs;
 * invitation and deep-link URIs; offline messages; and relaying SDP offers, answers, end notices
 * and ICE candidates. There are also value-returning lookups of room and peer state. Incoming
 * events come back through the nested Listener handed to SignalingFactory.create, and the nested
 * classes are plain data holders passed between the two sides.
 */
package com.velnenor.anytimetalk.core;

import android.content.Intent;
import android.net.Uri;

import java.util.List;

import org.webrtc.IceCandidate;
import org.webrtc.PeerConnection;
import org.webrtc.SessionDescription;

import com.velnenor.anytimetalk.core.analytics.AnalyticsDataNetwork;
import com.velnenor.anytimetalk.core.analytics.AnalyticsFactory;

public interface SignalingClient {

    /**
     * Interface fields are implicitly public static final, so these two public STUN entries are
     * shared constants. Their type fits any List<PeerConnection.IceServer>, such as
     * SignalingParameters.iceServers.
     */
    PeerConnection.IceServer twilioStunServer = new PeerConnection.IceServer("stun:global.stun.twilio.com:3478");
    PeerConnection.IceServer googleStunServer = new PeerConnection.IceServer("stun:stun.l.google.com:19302");

    /**
     * Delivered with Listener.onConnectedToRoom; its ICE server list, TURN flag and transport
     * policy are the same three fields that ConnectionOptions carries.
     */
    class SignalingParameters {
        public List<PeerConnection.IceServer> iceServers;
        public boolean useTurn;
        public PeerConnection.IceTransportsType iceTransportsType;
    }

    /**
     * Mutable holder describing a peer's status and whether it is newly visible.
     */
    class RemoteFoundEvent {
        /**
         * Delivered through Listener.onPeerFound together with a room ID.
         */
        public String peerId;
        public PeerStatus status;
        public boolean joined;
    }

    /**
     * Callbacks are keyed by room ID, peer ID or access ID. Several carry a listener type that the
     * outgoing methods also accept: onJoinedToRoom carries a PeerJoinedListener like joinRoom,
     * onSignedIn a PeerSignInListener like signIn, and onLeftFromRoom and onLeftFromRooms a
     * PeerLeftListener like both leaveRoom overloads.
     */
    interface Listener {
        void onRtcClientDestroyed();

        void onJoinedToRoom(String roomId, PeerJoinedListener listener);

        void onPeerFound(String roomId, RemoteFoundEvent remoteFoundEvent);

        void onConnectedToRoom(String roomId, SignalingParameters params);

        /**
         * The remote offer, answer, candidate, removal and end callbacks name the other side by
         * access ID, while the matching send methods below take a peer ID; both sides carry label
         * strings.
         */
        void onRemoteDescription(String accessId, String type, String label, SessionDescription sdp);

        void onRemoteIceCandidate(String accessId, String label, IceCandidate iceCandidate);

        void onRemoteIceCandidatesRemoved(String accessId, String label, IceCandidate[] candidates);

        void onIceServerAdded(String roomId, PeerConnection.IceServer iceServer);

        void onLeftFromRooms(List<String> roomIds, PeerLeftListener listener);

        void onUserRoomListUpdated(List<String> ownerRoomIds);

        void onRemoteLeft(String roomId, String peerId);

        void onCustomMessage(String accessId, String payload);

        void onPeerErrorNotified(ServiceError error);

        void onLeftFromRoom(String roomId, PeerLeftListener listener);

        void onAccessIdUpdated(String roomId, String peerId, String newAccessId, boolean removed);

        void onAppearedOnRoom(String roomId, boolean online);

        void onRemoteDisconnected(String roomId, String peerId, boolean quietly);

        void onDisconnectedFromRoom(String roomId);

        void onNetworkStateChanged(NetworkType networkType);

        void onSignalingServerConnectionChanged(boolean connected);

        void onSignedIn(String peerId, PeerSignInListener listener);

        void onRoomProtected(String roomId);

        void onRoomUnprotected(String roomId);

        void onRemoteEnded(String accessId, String type, String label);
    }

    /**
     * Per-connection settings passed to connectToRoom. Like SignalingParameters, unset fields keep
     * Java defaults.
     */
    class ConnectionOptions {
        /**
         * Adds onlineTalk and networkType to the three ICE settings it shares with
         * SignalingParameters.
         */
        public boolean onlineTalk;
        public List<PeerConnection.IceServer> iceServers;
        public boolean useTurn;
        public PeerConnection.IceTransportsType iceTransportsType;
        public NetworkType networkType;
    }

    void subscribeOfflineState();

    void unsubscribeOfflineState();

    List<String> getOwnedRoomIds();

    long getServerTime();

    void refreshToken();

    /**
     * Checks an invitation URI against a trust key and returns the outcome as an error code.
     * leaveRoom has an overload taking the same URI and key, and getRoomIdParam and
     * getAccessIdParam each read one value from a URI.
     */
    ServiceError.ErrorCode validateInviteUri(Uri uri, String trustKey);

    void getDeepLinkUri(Intent intent, UriFoundListener listener);

    void leaveRoom(Uri uri, String trustKey, PeerLeftListener listener);

    void storeNetworkInformation(AnalyticsDataNetwork analyticsData);

    void setAnalyticsFactory(AnalyticsFactory analyticsFactory);

    void getSignInSync(PeerSignInListener listener);

    void signOut(PeerSignOutListener listener);

    void signOutSimply(PeerSignOutListener listener, boolean force);

    void takeOutNetworkInformation(String peerId, AnalyticsDataNetwork analyticsData);

    void reserveAccessId(String roomId, AccessIdListener listener);

    void getOfflineMessage(String messageKey, OfflineMessageListener listener);

    void leaveRoom(String roomId, PeerLeftListener listener);

    void registerPresetInfo(String roomId, PeerPresetInfoListener listener);

    void protectRoom(String roomId, ProtectionListener listener);

    void getRoomMaxMembersSync(String roomId, StatusListener listener);

    void signIn(String accessIdSource, PeerSignInListener listener);

    /**
     * Starts talking in the room using the given options.
     */
    void connectToRoom(String roomId, ConnectionOptions options);

    void createRoom(String roomId, String roomName, int maxMembers, int limit, PeerReadyListener listener);

    void removeReservedAccessId(String roomId, String accessId, AccessIdListener listener);

    void joinRoom(String roomId, String displayName, String accessId, int limit, PeerJoinedListener listener);

    void createRoomInvitationUri(String host, String key, String roomId, UriCreatedListener listener);

    /**
     * Like the SDP and candidate senders, sendEnd takes a PeerConnectionSession, whereas
     * sendCustomMessage below takes only a peer ID and a string.
     */
    void sendEnd(String peerId, String roomLabel, String endLabel, PeerConnectionSession session);

    void createDynamicLinkUri(String domainUriPrefix, String key, String roomId, String accessId,
            List<String> packageNames, String expires, UriCreatedListener listener);

    /**
     * Outgoing SDP is sent with the session it belongs to. sendAnswerSdp takes the same
     * arguments.
     */
    void sendOfferSdp(String peerId, String roomLabel, String offerLabel, SessionDescription offerSdp,
            PeerConnectionSession session);

    void sendLocalIceCandidate(String peerId, String label, IceCandidate candidate, PeerConnectionSession session);

    /**
     * Tells the peer that these local candidates were removed.
     */
    void sendLocalIceCandidateRemovals(String peerId, String label, IceCandidate[] candidates,
            PeerConnectionSession session);

    /**
     * These lookups are keyed by room and peer. getOnlineState and getNetworkType return the same
     * PeerStatus and NetworkType types that RemoteFoundEvent and onNetworkStateChanged carry.
     */
    PeerStatus getOnlineState(String roomId, String peerId);

    NetworkType getNetworkType(String roomId, String peerId);

    void sendCustomMessage(String peerId, String value);

    boolean isPeerInTalk(String roomId, String peerId);

    String getPeerAccessId(String roomId, String peerId);

    void removePeerUser(String roomId, String peerId);

    boolean isRoomOwner(String roomId, String peerId);

    void unprotectRoom(String roomId, ProtectionListener listener);

    void sendAnswerSdp(String peerId, String roomLabel, String answerLabel, SessionDescription answerSdp,
            PeerConnectionSession session);

    /**
     * Ends the client as a whole.
     */
    void destroy();

    String getDisplayName(String roomId, String peerId);

    List<String> getReservedAccessIds(String roomId);

    boolean isValidGroupId(String groupId);

    boolean isValidAccessId(String accessId);

    String getPeerIdForAccessId(String accessId);

    String getAccessIdForRoom(String roomId);

    void disconnectFromRoom(String roomId);

    List<String> getRoomPeerIds(String roomId);

    boolean isRoomProtected(String roomId);

    String getRoomOwner(String roomId);

    String getAccessIdParam(Uri uri);

    String getRoomIdParam(Uri uri);

    void sendOfflineMessage(String roomId, String message);
}
