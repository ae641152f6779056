package com.velnenor.anytimetalk.core;

import android.content.Intent;
import android.net.Uri;

import java.util.List;

import org.webrtc.IceCandidate;
import org.webrtc.PeerConnection;
import org.webrtc.SessionDescription;

import com.velnenor.anytimetalk.core.analytics.AnalyticsDataNetwork;
import com.velnenor.anytimetalk.core.analytics.AnalyticsFactory;

/**
 * Contract for the signaling layer. Implementations report server and peer events through
 * Listener.
 */
public interface SignalingClient {

    /**
     * Interface fields are implicitly public static final. Each URI names a public STUN host and
     * port.
     */
    PeerConnection.IceServer twilioStunServer = new PeerConnection.IceServer("stun:global.stun.twilio.com:3478");
    PeerConnection.IceServer googleStunServer = new PeerConnection.IceServer("stun:stun.l.google.com:19302");

    /**
     * Plain mutable holder with no defaults. An unset list stays null and an unset flag stays
     * false.
     */
    class SignalingParameters {
        public List<PeerConnection.IceServer> iceServers;
        public boolean trickleIce;
        public PeerConnection.IceTransportsType iceTransportsType;
    }

    /**
     * Mutable holder describing a peer's status and whether it is online.
     */
    class RemoteFoundEvent {
        public String accessId;
        public PeerStatus peerInfo;
        public boolean online;
    }

    /**
     * Callbacks for everything the client receives or detects. Methods take the room, peer and
     * access ids the event refers to.
     */
    interface Listener {
        void onConfigReceived(String roomId, SignalingParameters params);

        void onConnected();

        void onPeerUpdated(String accessId, PeerJoinedListener peerJoinedListener);

        void onPeerInfo(String accessId, RemoteFoundEvent remoteFoundEvent);

        void onSessionDescription(String roomId, String peerId, String sessionId, SessionDescription sdp);

        void onIceCandidate(String roomId, String peerId, IceCandidate candidate);

        void onIceCandidates(String roomId, String peerId, IceCandidate[] candidates);

        void onIceServer(String roomId, PeerConnection.IceServer iceServer);

        void onMessages(List<String> roomId, ChatMessage message);

        void onAccessIdsChanged(List<String> accessIds);

        void onPeerLeft(String roomId, String peerId);

        void onCallStateChanged(String roomId, String peerId);

        void onResult(ServiceError error);

        void onMessageReceived(String accessId, ChatMessage message);

        void onRoomEvent(String roomId, PeerSignInListener peerSignInListener);

        void onPeerStateChanged(String roomId, String accessId, boolean online);

        void onAccessChanged(String accessId, String roomId, String peerId, boolean reserved);

        void onPeerOnlineChanged(String accessId, boolean online);

        void onPeerRemoved(String accessId);

        void onConnectionLost(String accessId);

        void onConnectionRestored(String accessId);

        void onNetworkStateChanged(NetworkType networkType);

        void onSignalingServerConnectionChanged(boolean connected);

        void onSignalingError(String accessId, String roomId, String description);
    }

    /**
     * Per-connection settings passed to connectToPeer. Like SignalingParameters, unset fields keep
     * Java defaults.
     */
    class ConnectionOptions {
        public boolean videoEnabled;
        public boolean trickleIce;
        public List<PeerConnection.IceServer> iceServers;
        public PeerConnection.IceTransportsType iceTransportsType;
        public NetworkType peerState;
    }

    void connect();

    void disconnect();

    List<String> getLocalAccessIds();

    long getConnectionTime();

    void reset();

    ServiceError.ErrorCode resolveAttachment(Uri uri, String mimeType);

    void handleIntent(Intent intent, IntentCallback callback);

    void sendAttachment(Uri uri, String mimeType, ChatMessage chatMessage);

    String getFileName(Uri uri);

    String getMimeType(Uri uri);

    void addEventHandler(AnalyticsDataNetwork networkListener);

    void addStateObserver(AnalyticsFactory connectionObserver);

    void addMessageListener(PeerSignInListener roomStateListener);

    void addCallListener(PeerSignOutListener callListener);

    void setCallListener(PeerSignOutListener callListener, boolean peerState);

    void subscribeEvents(String roomId, AnalyticsDataNetwork networkListener);

    void openChannel(String accessId, AccessIdListener callback);

    void openSession(String roomId, OfflineMessageListener callback);

    void sendMessage(String roomId, ChatMessage message);

    void requestAccess(String accessId, PeerPresetInfoListener listener);

    void ensurePeer(String accessId, ProtectionListener completion);

    void removeRoom(String roomId, StatusListener listener);

    void addRoomListener(String roomId, PeerSignInListener listener);

    /**
     * Starts a peer connection in the room using the given options.
     */
    void connectToPeer(String roomId, ConnectionOptions connectionOptions);

    void sendSignal(String roomId, String peerId, String contentType, int duration, PeerJoinedListener callback);

    void sendAnswer(String roomId, String peerId, String sessionId, UriCreatedListener callback);

    void requestSession(String roomId, String peerId, String sessionId, PeerConnectionSession connection);

    void joinChannel(String accessId, String accessIds, AccessIdListener callback);

    void setMediaParams(String roomId, String peerId, int width, int height, PeerReadyListener callback);

    void createRoom(String roomId, String accessIds, String peerId, String displayName, List<String> mCallees, String sessionToken, UriCreatedListener completion);

    /**
     * Outgoing SDP is sent with the session it belongs to. replySessionDescription takes the same
     * arguments.
     */
    void sendSessionDescription(String roomId, String peerId, String sessionId, SessionDescription sdp, PeerConnectionSession connection);

    void sendIceCandidate(String roomId, String peerId, IceCandidate candidate, PeerConnectionSession connection);

    /**
     * Batch form of sendIceCandidate for several candidates at once.
     */
    void sendIceCandidates(String roomId, String peerId, IceCandidate[] candidates, PeerConnectionSession connection);

    /**
     * Lookups keyed by access id and room id; the order of the two ids differs between methods.
     */
    PeerStatus getPeerInfo(String accessId, String roomId);

    NetworkType getPeerState(String roomId, String accessId);

    void closePeer(String roomId, String accessId);

    void replySessionDescription(String roomId, String peerId, String sessionId, SessionDescription sdp, PeerConnectionSession connection);

    /**
     * Ends the client as a whole, as opposed to disconnect and reset.
     */
    void destroy();

    List<String> getReservedAccessIds(String roomId);

    String getUserId(String accessId);

    void unregister(String accessId);

    void updatePeer(String accessId, ProtectionListener callback);

    void leaveRoom(String roomId, String peerId);

    boolean hasPeer(String roomId, String peerId);

    boolean isAccessIdValid(String accessId);

    boolean isRegistered(String roomId);

    String getSessionToken(String accessId);

    void sendOfflineMessage(String accessId, String content);

    List<String> getPeerAccessIds(String roomId);

    boolean isPeerOnline(String accessId);

    String getPeerNickname(String accessId);

    String getRoomId(String accessId, String peerId);

    boolean isRoomJoined(String roomId, String peerId);

    String getDisplayName(String accessId, String peerId);
}
