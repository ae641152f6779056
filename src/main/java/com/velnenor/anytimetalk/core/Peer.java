/*
 * Coordinates a calling peer across three parties: the app's CoreListener, a SignalingClient for
 * rooms, presence and SDP/ICE exchange, and WebRTC sessions kept in separate media and data
 * registries. The app signs in, then creates or joins a room, then sets its online state, and only
 * after that calls call or openDataConnection. Those calls build PeerConnections from the ICE
 * servers the signaling layer delivered for a connected room. Signaling callbacks such as
 * onRemoteDescription and onRemoteIceCandidate are routed into the matching sessions. Session
 * callbacks such as onIceCandidate and onSessionDescription are sent back out through signaling.
 * The state shared between both paths is localPeerId, joinedRoomIds, signalingParamsByRoom and the
 * destroyed flag, and most entry points check these first.
 */
package com.velnenor.anytimetalk.core;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.velnenor.anytimetalk.core.analytics.AnalyticsDataConnect;
import com.velnenor.anytimetalk.core.analytics.AnalyticsDataNetwork;
import com.velnenor.anytimetalk.core.analytics.AnalyticsEventLogger;
import com.velnenor.anytimetalk.core.analytics.AnalyticsFactory;

import java.lang.ref.WeakReference;
import java.nio.charset.Charset;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ScheduledExecutorService;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.webrtc.CameraVideoCapturer;
import org.webrtc.EglBase;
import org.webrtc.IceCandidate;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.SessionDescription;
import org.webrtc.StatsObserver;
import org.webrtc.StatsReport;

/**
 * Implements both the signaling listener and the session observer, so one object receives events
 * from the server side and from every PeerConnection it creates, and forwards each to the other
 * side or to the app listener.
 */
public class Peer implements SignalingClient.Listener, PeerObserver {
    private static final String LOG_TAG = "av";

    private static boolean defaultEnabled;

    /**
     * These capability flags are copied under the Peer class lock in createPeerConnectionFactory,
     * so a change affects only factories built by later Peer instances.
     */
    private static boolean audioEnabled = true;

    private static boolean videoEnabled = true;

    private static boolean hwAccelerationEnabled = true;

    private static int videoWidth = 1280;

    private static int videoHeight = 720;

    private static int videoFps = 30;

    private static final Charset utf8Charset = Charset.forName("UTF-8");

    /**
     * Held weakly so the EGL context can be collected once no factory uses it; getSharedEglContext
     * creates a new one when the reference has been cleared.
     */
    private static WeakReference<EglBase.Context> sharedEglContextRef = new WeakReference<>(null);

    /**
     * Rooms confirmed by onJoinedToRoom and dropped by onLeftFromRoom(s); hasJoinedRoom gates
     * calls on it being non-empty. The copy-on-write list lets disconnect iterate while signaling
     * callbacks add or remove entries.
     */
    private final CopyOnWriteArrayList<String> joinedRoomIds = new CopyOnWriteArrayList<String>();

    /**
     * Mirrors the last value reported through onSignalingServerConnectionChanged.
     */
    private volatile boolean signalingConnected;

    private final SignalingClient signalingClient;

    /**
     * Both registries are keyed by remote peer id; sessions are added in
     * createMediaConnection/createDataConnection and removed when closed actively, ended remotely,
     * or cleared by closeAll.
     */
    private final ConnectionRegistry<MediaCall> mediaConnections = new ConnectionRegistry<>();

    private final ConnectionRegistry<DataConnection> dataConnections = new ConnectionRegistry<>();

    private final CoreListener peerEventListener;

    private final PresenceTracker peerStateManager;

    /**
     * Set by onSignedIn and cleared by signOut/signOutAndReset; checkSignedIn treats null as "not
     * signed in", so every signed-in-only operation depends on this field.
     */
    private volatile String localPeerId;

    /**
     * Filled by onConnectedToRoom, pruned by onDisconnectedFromRoom and emptied by disconnect. An
     * empty map means isDisconnected is true. Its keys are the rooms searched for presence and
     * network types, and its values supply ICE servers to new PeerConnections.
     */
    private final ConcurrentHashMap<String, SignalingClient.SignalingParameters> signalingParamsByRoom =
            new ConcurrentHashMap<>();

    private final PeerConnectionFactory peerConnectionFactory;

    /**
     * Single named thread. Error callbacks and factory disposal are posted here, so listeners
     * receive onPeerError later and on this thread, never inside the call that failed.
     */
    private final ScheduledExecutorService executor;

    /**
     * Set once by destroy; after that, public methods report PEER_INVALID and most callbacks
     * return early.
     */
    private volatile boolean mIsDestroyed;

    /**
     * Readers copy this into a local before use, so one operation sees a single config even if
     * setRoomConfig replaces it concurrently.
     */
    private volatile CallConfig roomConfig;

    /**
     * Assigned only when hardware video acceleration is enabled; otherwise it stays null.
     */
    private EglBase.Context eglContext;

    /**
     * Handed to LocalMediaManager.createStream; camera errors and freezes are turned into CAMERA
     * ServiceErrors delivered asynchronously to the app listener.
     */
    private final CameraVideoCapturer.CameraEventsHandler cameraEventsHandler =
            new CameraVideoCapturer.CameraEventsHandler() {
        @Override
        public void onCameraError(String error) {
            Logger.e(LOG_TAG, "onCameraError: " + error);
            notifyPeerError(new ServiceError(ServiceError.ErrorCode.CAMERA, error));
        }

        @Override
        public void onCameraDisconnected() {
        }

        @Override
        public void onCameraFreezed(String error) {
            Logger.e(LOG_TAG, "onCameraFreezed: " + error);
            notifyPeerError(new ServiceError(ServiceError.ErrorCode.CAMERA, error));
        }

        @Override
        public void onCameraOpening(String cameraName) {
        }

        @Override
        public void onFirstFrameAvailable() {
        }

        @Override
        public void onCameraClosed() {
        }
    };

    private final GuestIdRegistry guestIdRegistry;

    private final ExpirationManager expirationManager;

    private final LocalAccessStore localAccessStore;

    private final RelayTimeTracker relayTimeTracker;

    /**
     * Started when a room goes online (ONLINE_TALK or ONLINE_SILENT) and stopped and cleared on
     * OFFLINE or loss of all rooms; its complete time is attached to call analytics when a media
     * session closes.
     */
    private final TalkTimer talkTimer = new TalkTimer();

    private final NetworkMonitor networkMonitor;

    /**
     * May be null (it is cleared by destroy), so every use checks it first.
     */
    private NetworkStateListener networkStateListener;

    private final AnalyticsEventLogger analyticsReporter;

    private final AnalyticsDataNetwork callMetrics;

    /**
     * Both candidate types are shared by all media sessions; the most recent stats result
     * overwrites them, and the CLOSED handler reads them to decide whether relay talk time is
     * recorded.
     */
    private volatile String localCandidateType;

    private volatile String remoteCandidateType;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private final Context mContext;

    /**
     * Construction order matters: the executor must exist before PresenceTracker and before any
     * error is posted, and the signaling client is built with this object as its listener before
     * the presence tracker wraps it.
     */
    public Peer(final Context context, final CoreListener eventListener,
            final SignalingFactory signalingFactory) {
        // Keeps the application context rather than the caller's, so a long-lived Peer does not
        // retain an Activity.
        mContext = context.getApplicationContext();
        AppContextHolder.initialize(mContext);
        AudioInterceptor.init(mContext);
        peerEventListener = eventListener;
        executor = ExecutorFactory.newNamedSingleScheduledExecutor("AnytimeTalkCorePeerThread");
        peerConnectionFactory = createPeerConnectionFactory(mContext);
        signalingClient = signalingFactory.create(mContext, this);
        // When a presence monitor for a peer runs out, the app is told the peer went OFFLINE,
        // unless this Peer was destroyed in the meantime.
        PresenceTracker.DisconnectCallback callback = new PresenceTracker.DisconnectCallback() {
            @Override
            public void onMonitorExpired(String roomId, String peerId) {
                if (mIsDestroyed) {
                    Logger.w(LOG_TAG, "Already destroyed");
                    return;
                }
                peerEventListener.onPeerChanged(roomId, peerId, PeerStatus.OFFLINE);
            }
        };
        peerStateManager = new PresenceTracker(signalingClient, executor, callback);
        guestIdRegistry = new GuestIdRegistry(mContext);
        expirationManager = new ExpirationManager(mContext);
        localAccessStore = new LocalAccessStore(mContext);
        relayTimeTracker = new RelayTimeTracker(mContext);
        // The return value is ignored here; the call serves to post a WEBRTC_ERROR to the listener
        // at construction when the factory could not be created.
        isFactoryReady();
        networkMonitor = new NetworkMonitor(mContext);
        networkMonitor.setListener(new NetworkMonitor.Listener() {
            @Override
            public void onNetworkLost() {
                if (networkStateListener != null) {
                    networkStateListener.onNetworkStateChanged(null);
                }
            }

            // Reconnects every connected room that is still online so signaling learns the new
            // network type, and keeps each room's talk-versus-silent mode. OFFLINE rooms match no
            // case and are left alone.
            @Override
            public void onNetworkTypeChanged(NetworkType networkType) {
                Logger.d(LOG_TAG, "onNetworkTypeChanged: " + networkType);
                CallConfig callConfig = roomConfig;
                for (String roomId : getSignalingRoomIds()) {
                    PeerStatus peerStatus = getOnlineStateOf(roomId);
                    switch (peerStatus) {
                        case ONLINE_TALK:
                            signalingClient.connectToRoom(roomId,
                                    buildConnectionOptions(callConfig, true, networkType));
                            break;
                        case ONLINE_SILENT:
                            signalingClient.connectToRoom(roomId,
                                    buildConnectionOptions(callConfig, false, networkType));
                            break;
                    }
                }
            }

            // The token is refreshed before the app hears that the network is back, so calls the
            // app makes in response find signaling re-authenticated.
            @Override
            public void onNetworkConnected(NetworkType networkType) {
                signalingClient.refreshToken();
                if (networkStateListener != null) {
                    networkStateListener.onNetworkStateChanged(networkType);
                }
            }
        });
        // One analytics factory is shared by the signaling client, the event reporter and the
        // client-side network metrics.
        AnalyticsFactory factory = new AnalyticsFactory();
        signalingClient.setAnalyticsFactory(factory);
        analyticsReporter = factory.createEventLogger(mContext);
        callMetrics = factory.createDataNetwork(mContext);
        networkStateListener = null;
    }

    /**
     * The elapsed relay time is clamped to the range 0 to 600000 ms before being added to the
     * daily total. For example, a start 700000 ms ago adds 600000, and a start time in the future
     * (a clock change) adds 0.
     */
    private void recordRelayTalkTime() {
        long startTime = relayTimeTracker.getTalkStartTime();
        long callerTime = System.currentTimeMillis() - startTime;
        Logger.d(LOG_TAG, "relay talk time: " + callerTime);
        if (callerTime > 600000L) {
            callerTime = 600000L;
        } else if (callerTime < 0L) {
            callerTime = 0L;
        }
        relayTimeTracker.addDailyRelayTalkTime(callerTime);
    }

    /**
     * Returns the rooms the signaling client reports as owned, not the joinedRoomIds field; it
     * returns an empty list when destroyed or not signed in.
     */
    public List<String> getJoinedRoomIds() {
        if (checkNotDestroyed(peerEventListener) || !checkSignedIn(peerEventListener)) {
            return Collections.emptyList();
        }
        return signalingClient.getOwnedRoomIds();
    }

    public int getAppVersionCode() {
        return DeviceInfo2.getApiVersion(mContext);
    }

    @Override
    public void onRtcClientDestroyed() {
        Logger.d(LOG_TAG, "onRTCClientDestroyed");
        peerEventListener.onPeerClosed();
    }

    /**
     * On failure the NOT_JOIN error always goes to the app-wide listener, even when the public
     * method received its own listener.
     */
    private boolean hasJoinedRoom() {
        if (joinedRoomIds.isEmpty()) {
            Logger.e(LOG_TAG, "Peer does not join");
            notifyPeerError(new ServiceError(ServiceError.ErrorCode.NOT_JOIN, "Peer does not join"));
            return false;
        }
        return true;
    }

    /**
     * Returns null without creating anything if the factory is missing, the peer is destroyed, not
     * signed in, has joined no room, or has no network. Some of these post an error; a missing
     * network only logs. The remote peer must also be ONLINE_TALK in at least one connected room.
     */
    public MediaCall call(String peerId, MediaStream localStream, MediaOptions2 options) {
        Logger.d(LOG_TAG, "call");
        if (!isFactoryReady() || checkNotDestroyed(peerEventListener) ||
                !checkSignedIn(peerEventListener) || !hasJoinedRoom() ||
                !isNetworkReady()) {
            return null;
        }
        if (!isOnlineTalk(peerId)) {
            Logger.w(LOG_TAG, "Failed to call: online state of " + peerId + " is not ONLINE_TALK");
            return null;
        }
        // Cancels any running presence monitor for the peer in every connected room, so the peer
        // is not reported OFFLINE while the new session negotiates.
        prepareConnections(peerId);
        MediaCall call = createMediaConnection(peerId);
        if (localStream != null) {
            call.addStream(localStream);
        }
        // Debug builds snapshot client network metrics for the room this device is talking in and
        // hand them to signaling alongside the call.
        if (AnalyticsFactory.isDebugBuild()) {
            String roomId = findOnlineTalkRoom();
            if (roomId != null) {
                String accessId = signalingClient.getAccessIdForRoom(roomId);
                callMetrics.setAccessId(accessId);
                callMetrics.refresh();
                signalingClient.storeNetworkInformation(callMetrics);
            }
        }
        call.createOffer(options);
        // Timers are reset right after the offer is requested, so the session's analytics measure
        // from offer creation.
        call.getSdpOptions().resetTimers();
        return call;
    }

    /**
     * Returns null on the same gates as call, except that the factory and the remote peer's
     * presence are not checked.
     */
    public DataConnection openDataConnection(String peerId, ConnectionInfo options) {
        if (checkNotDestroyed(peerEventListener) || !checkSignedIn(peerEventListener) ||
                !hasJoinedRoom() || !isNetworkReady()) {
            return null;
        }
        // For outgoing channels, creation is skipped without an error when either side is on 2G.
        // If either network type is unknown (null), the channel is still created.
        if (options != null && options.outgoing) {
            NetworkType localNetworkType = getNetworkTypeOf(localPeerId);
            NetworkType remoteNetworkType = getNetworkTypeOf(peerId);
            if (localNetworkType != null && remoteNetworkType != null &&
                    NetworkUtils.isAnyMobile2G(localNetworkType, remoteNetworkType)) {
                Logger.d(LOG_TAG, "Skipped to create DataConnection");
                return null;
            }
        }
        prepareConnections(peerId);
        DataConnection connection = createDataConnection(peerId);
        connection.createDataChannel(options);
        return connection;
    }

    private boolean isFactoryReady() {
        if (peerConnectionFactory == null) {
            Logger.e(LOG_TAG, "Peer failed to initialize factory");
            notifyPeerError(new ServiceError(ServiceError.ErrorCode.WEBRTC_ERROR,
                    "Peer failed to initialize factory"));
            return false;
        }
        return true;
    }

    public ServiceError.ErrorCode resolveErrorCode(Uri uri, String error) {
        return signalingClient.validateInviteUri(uri, error);
    }

    private boolean isNetworkReady() {
        boolean available = networkMonitor.isNetworkAvailable();
        if (!available) {
            Logger.w(LOG_TAG, "Network is unavailable");
        }
        return available;
    }

    /**
     * Falls back to 1 with no config; setRoomConfig rejects values above 1, so a stored config
     * never yields more.
     */
    private int getRoomCount() {
        CallConfig config = roomConfig;
        return config != null ? config.maxRetries : 1;
    }

    /**
     * These three getters read the username, bundlePolicy and rtcpMuxPolicy fields of CallConfig.
     * null/0 means "no static value", and configureAudioQuality switches to dynamic audio settings
     * only when all three are unset.
     */
    private String getAudioCodec() {
        CallConfig config = roomConfig;
        return config == null ? null : config.username;
    }

    private int getAudioMaxBps() {
        CallConfig config = roomConfig;
        return config == null ? 0 : config.bundlePolicy;
    }

    private int getAudioMinBps() {
        CallConfig config = roomConfig;
        return config == null ? 0 : config.rtcpMuxPolicy;
    }

    private Collection<String> getSignalingRoomIds() {
        // keySet() is taken through AbstractMap, not through ConcurrentHashMap's own key set view
        return ((AbstractMap<String, SignalingClient.SignalingParameters>) signalingParamsByRoom).keySet();
    }

    /**
     * Returns null when the Android globals fail to initialize; every later entry that needs the
     * factory checks isFactoryReady for that case.
     */
    private PeerConnectionFactory createPeerConnectionFactory(Context applicationContext) {
        boolean audioEnabled;
        boolean videoEnabled;
        boolean videoHwAccelerationEnabled;
        synchronized (Peer.class) {
            audioEnabled = Peer.audioEnabled;
            videoEnabled = Peer.videoEnabled;
            videoHwAccelerationEnabled = Peer.hwAccelerationEnabled;
        }
        if (!PeerConnectionFactory.initializeAndroidGlobals(applicationContext,
                audioEnabled, videoEnabled, videoHwAccelerationEnabled)) {
            Logger.e(LOG_TAG, "Failed to PeerConnectionFactory.initializeAndroidGlobals");
            return null;
        }
        PeerConnectionFactory factory = new PeerConnectionFactory(null);
        // With hardware acceleration, the same shared EGL context is given as both the encoder and
        // decoder context.
        if (videoHwAccelerationEnabled) {
            eglContext = getSharedEglContext();
            factory.setVideoHwAccelerationOptions(eglContext, eglContext);
        }
        return factory;
    }

    /**
     * Synchronized on the class so concurrent Peer constructions get one context. If the weak
     * reference was cleared, a new EglBase is created and remembered.
     */
    static synchronized EglBase.Context getSharedEglContext() {
        EglBase.Context context = sharedEglContextRef.get();
        if (context == null) {
            context = EglBase.create().getEglBaseContext();
            sharedEglContextRef = new WeakReference<>(context);
        }
        return context;
    }

    public void handleIntent(Intent intent, UriFoundListener listener) {
        if (checkNotDestroyed(listener)) {
            return;
        }
        signalingClient.getDeepLinkUri(intent, listener);
    }

    /**
     * Passes the URI, display name and listener to the signalingClient.leaveRoom overload that
     * takes a URI, after the destroyed, signed-in and network checks.
     */
    public void joinByUri(Uri uri, String displayName, PeerLeftListener listener) {
        if (checkNotDestroyed(listener) || !checkSignedIn(listener) ||
                !checkNetworkOrFail(listener)) {
            return;
        }
        signalingClient.leaveRoom(uri, displayName, listener);
    }

    /**
     * When a URI is given, the room name and user id taken from it overwrite whatever the request
     * held before validation. The user id is validated only when present. The listener is wrapped
     * so a failed join cleans up the locally stored access id.
     */
    public void shareRoomUri(JoinRoomRequest request, PeerJoinedListener listener) {
        if (request.uri != null) {
            request.name = signalingClient.getRoomIdParam(request.uri);
            request.userId = signalingClient.getAccessIdParam(request.uri);
        }
        if (checkNotDestroyed(listener) || !checkSignedIn(listener) ||
                !checkRoomId(request.name, listener) ||
                !checkNetworkOrFail(listener)) {
            return;
        }
        if (request.userId != null && !checkAccessId(request.userId, listener)) {
            return;
        }
        signalingClient.joinRoom(request.name, request.displayName, request.userId,
                getRoomCount(),
                new PeerCallbackWrapper(listener, request.name, request.userId));
    }

    public void setNetworkStateListener(NetworkStateListener listener) {
        networkStateListener = listener;
    }

    /**
     * Rejects configs whose maxRetries exceeds 1. A null config is accepted and makes the getters
     * fall back to their defaults.
     */
    public void setRoomConfig(CallConfig config) {
        if (config != null && config.maxRetries > 1) {
            throw new IllegalArgumentException("Multiple rooms not supported yet");
        }
        roomConfig = config;
    }

    public void signIn(PeerSignInListener listener) {
        if (checkNotDestroyed(listener)) {
            return;
        }
        signalingClient.getSignInSync(listener);
    }

    /**
     * Returns 0 when the access id is this device's own access id for the room; otherwise it
     * returns the id kept by the guest id registry.
     */
    private int getGuestIdFor(String roomId, String reservedAccessId) {
        if (reservedAccessId.equals(signalingClient.getAccessIdForRoom(roomId))) {
            return 0;
        }
        return guestIdRegistry.getGuestId(roomId, reservedAccessId);
    }

    /**
     * Keeps the local guest id and expiry bookkeeping in step with the server's results before
     * forwarding each result to the caller's listener. A requested guest id of -1 means none was
     * requested.
     */
    private class AccessIdCallbackWrapper implements AccessIdListener {
        private final AccessIdListener delegate;

        private final int mRequestGuestId;

        AccessIdCallbackWrapper(AccessIdListener delegate) {
            this(delegate, -1);
        }

        AccessIdCallbackWrapper(AccessIdListener delegate, int requestGuestId) {
            this.delegate = delegate;
            mRequestGuestId = requestGuestId;
        }

        /**
         * In rooms this device owns, the guest id and stored expiry are dropped before the
         * delegate runs, so the delegate already sees the registry without the removed access id.
         */
        @Override
        public void onAccessIdRemoved(String roomId, String accessId) {
            if (isOwnRoom(roomId, localPeerId)) {
                guestIdRegistry.removeGuestId(roomId, accessId);
                expirationManager.remove(roomId, accessId);
            }
            delegate.onAccessIdRemoved(roomId, accessId);
        }

        @Override
        public void onAccessIdReserved(String roomId, String guestId) {
            if (isOwnRoom(roomId, localPeerId)) {
                int newGuestId;
                // A requested id of 1 or more is assigned exactly; otherwise the next free id is
                // taken or an existing one reused. A result of -1 is only logged, and the delegate
                // is still told the reservation succeeded.
                if (mRequestGuestId >= 1) {
                    newGuestId = guestIdRegistry.assignGuestId(roomId, guestId, mRequestGuestId);
                }
                else {
                    newGuestId = guestIdRegistry.getOrAssignGuestId(roomId, guestId);
                }
                if (newGuestId == -1) {
                    Logger.e(LOG_TAG, "Failed to reserve Guest ID");
                }
            }
            delegate.onAccessIdReserved(roomId, guestId);
        }

        @Override
        public void onPeerError(ServiceError error) {
            delegate.onPeerError(error);
        }
    }

    /**
     * Requires network; local guest ids, expiries and stored access ids are wiped and all rooms
     * disconnected before sign-out is sent. Clearing localPeerId makes every later signed-in-only
     * call fail with NOT_SIGN_IN.
     */
    public void signOut(PeerSignOutListener listener) {
        if (!checkNetworkOrFail(listener)) {
            return;
        }
        guestIdRegistry.clearAll();
        expirationManager.clearAll();
        localAccessStore.clearAll();
        disconnect();
        localPeerId = null;
        signalingClient.signOut(listener);
    }

    /**
     * When either side is on 2G, host candidates are dropped before signaling so only
     * server-derived candidates are exchanged. In debug builds, the first relay candidate of an
     * initiator media session stops its STUN timer while that timer still reads 0.
     */
    @Override
    public void onIceCandidate(PeerConnectionSession session, IceCandidate iceCandidate) {
        Logger.d(LOG_TAG, "onIceCandidate: " + session.getPeerId());

        if (mIsDestroyed) {
            Logger.w(LOG_TAG, "Failed to onIceCandidate: Already destroyed");
            return;
        }

        NetworkType clientType = getNetworkTypeOf(localPeerId);
        NetworkType esType = getNetworkTypeOf(session.getPeerId());
        if (clientType != null && esType != null && NetworkUtils.isAnyMobile2G(clientType, esType)) {
            CandidateParser.CandidateInfo candidateInfo = CandidateParser.parseCandidate(iceCandidate);
            if (candidateInfo != null && candidateInfo.isHost()) {
                Logger.d(LOG_TAG, "Remove IceCandidate(typ host) due to reduce network cost");
                return;
            }
        }

        AnalyticsDataConnect call = getCallRecord(session);
        if (call != null && AnalyticsFactory.isDebugBuild()) {
            CandidateParser.CandidateInfo candidateInfo = CandidateParser.parseCandidate(iceCandidate);
            if (candidateInfo != null && candidateInfo.isRelay() && call.getStunTime() == 0L) {
                call.stopStunTimer();
            }
        }

        signalingClient.sendLocalIceCandidate(session.getPeerId(), session.getLabel(), iceCandidate,
                session);
    }

    /**
     * Enforces role consistency: offers are sent only from initiating sessions and answers only
     * from answering sessions. A mismatch is logged and the description is never sent.
     */
    @Override
    public void onSessionDescription(PeerConnectionSession session, SessionDescription sdp) {
        Logger.d(LOG_TAG, "onLocalDescription: " + session.getPeerId());

        if (Logger.isLoggable()) {
            Logger.d(LOG_TAG, SdpFormatter.format(sdp));
        }

        if (mIsDestroyed) {
            Logger.w(LOG_TAG, "Failed to onLocalDescription: Already destroyed");
            return;
        }

        if (sdp.type == SessionDescription.Type.OFFER) {
            if (!session.isInitiator()) {
                Logger.e(LOG_TAG,
                        "Failed to onLocalDescription: SDP is offer but connection is not initiator");
                return;
            }
            signalingClient.sendOfferSdp(session.getPeerId(), session.getType(), session.getLabel(),
                    sdp, session);
        }
        else {
            if (session.isInitiator()) {
                Logger.e(LOG_TAG,
                        "Failed to onLocalDescription: SDP is answer but connection is initiator");
                return;
            }
            signalingClient.sendAnswerSdp(session.getPeerId(), session.getType(), session.getLabel(),
                    sdp, session);
        }
    }

    @Override
    public void onIceCandidatesRemoved(PeerConnectionSession session,
            IceCandidate[] candidates) {
        Logger.d(LOG_TAG, "onIceCandidatesRemoved: " + session.getPeerId());

        if (mIsDestroyed) {
            Logger.w(LOG_TAG, "Failed to onIceCandidatesRemoved: Already destroyed");
            return;
        }

        signalingClient.sendLocalIceCandidateRemovals(session.getPeerId(), session.getLabel(), candidates,
                session);
    }

    /**
     * The threshold check runs only after the state checks pass and throws instead of reporting
     * through the listener. The guest id limit is set before the create request goes out.
     */
    public void createRoom(ExtendedConfig request, PeerReadyListener listener) {
        if (checkNotDestroyed(listener) || !checkSignedIn(listener) ||
                !checkRoomId(request.name, listener)
                || !checkNetworkOrFail(listener)) {
            return;
        }
        if (request.threshold > 99) {
            throw new IllegalArgumentException("Max members should be less than 99");
        }
        guestIdRegistry.setMaxGuestId(request.threshold);
        signalingClient.createRoom(request.name, request.value, request.threshold,
                getRoomCount(), listener);
    }

    /**
     * Called when a data channel opens; the session is handed to the app listener as connected.
     */
    @Override
    public void onPeerStateChanged(DataConnection connection) {
        Logger.d(LOG_TAG, "onDataChannelOpened: " + connection.getPeerId());
        peerEventListener.onDataConnectionConnected(connection);
    }

    /**
     * Guest ids below 1 are rejected with INVALID_GUEST_ID. Otherwise the wrapper assigns exactly
     * this id locally once the server reserves an access id.
     */
    public void reserveGuestId(String roomId, int guestId, AccessIdListener listener) {
        if (checkNotDestroyed(listener) || !checkSignedIn(listener) ||
                !checkRoomId(roomId, listener) || !checkNetworkOrFail(listener)) {
            return;
        }
        if (guestId < 1) {
            reportPeerError(listener,
                    new ServiceError(ServiceError.ErrorCode.INVALID_GUEST_ID,
                            "Guest ID is invalid"));
            return;
        }
        signalingClient.reserveAccessId(roomId,
                new AccessIdCallbackWrapper(listener, guestId));
    }

    /**
     * Forwards join results and, on failure, removes the locally stored access id for the room
     * when it equals the one this join used; a null delegate is tolerated.
     */
    private class PeerCallbackWrapper implements PeerJoinedListener {
        private final PeerJoinedListener delegate;

        private final String roomId;

        private final String accessId;

        PeerCallbackWrapper(PeerJoinedListener delegate, String roomId, String accessId) {
            this.delegate = delegate;
            this.roomId = roomId;
            this.accessId = accessId;
        }

        @Override
        public void onPeerJoined(String key) {
            if (delegate != null) {
                delegate.onPeerJoined(key);
            }
        }

        @Override
        public void onPeerError(ServiceError error) {
            if (accessId != null && accessId.equals(localAccessStore.getAccessId(roomId))) {
                Logger.d(LOG_TAG, "Remove from local: room=" + roomId + ", accessId=" + accessId);
                localAccessStore.removeAccessId(roomId);
            }
            if (delegate != null) {
                delegate.onPeerError(error);
            }
        }
    }

    public void setRoomOption(String roomId, OfflineMessageListener listener) {
        if (checkNotDestroyed(listener) || !checkSignedIn(listener) ||
                !checkNetworkOrFail(listener)) {
            return;
        }
        signalingClient.getOfflineMessage(roomId, listener);
    }

    /**
     * The room is added before any listener runs, so a setOnlineState call made from the listener
     * connects through updateConnectionState right away. The status is then compared with its
     * value before the listener; if the listener changed it, that path already connected.
     * Otherwise a non-OFFLINE status connects here.
     */
    @Override
    public void onJoinedToRoom(String roomId, PeerJoinedListener listener) {
        Logger.d(LOG_TAG, "onJoinedToRoom");
        if (mIsDestroyed) {
            Logger.w(LOG_TAG, "Already destroyed");
            return;
        }
        joinedRoomIds.addIfAbsent(roomId);
        PeerStatus before = peerStateManager.initStatus(roomId);
        if (listener != null) {
            listener.onPeerJoined(roomId);
        }
        else {
            peerEventListener.onPeerJoined(roomId);
        }
        PeerStatus status = peerStateManager.getStatus(roomId);
        if (before == status && status != PeerStatus.OFFLINE) {
            talkTimer.start();
            signalingClient.connectToRoom(roomId, buildConnectionOptions(roomConfig,
                    status == PeerStatus.ONLINE_TALK, networkMonitor.getNetworkType()));
        }
        // Errors from this lookup are ignored; on success the room's member limit becomes the
        // guest id ceiling, but only for rooms this device owns.
        signalingClient.getRoomMaxMembersSync(roomId, new StatusListener() {
            @Override
            public void onPeerError(ServiceError error) {
            }

            @Override
            public void onStatus(int newGuestId) {
                if (isOwnRoom(roomId, localPeerId)) {
                    guestIdRegistry.setMaxGuestId(newGuestId);
                }
            }
        });
    }

    public void leaveRoom(String roomId, PeerLeftListener listener) {
        if (checkNotDestroyed(listener)) {
            return;
        }
        if (!checkSignedIn(listener) || !checkRoomId(roomId, listener) ||
                !checkNetworkOrFail(listener)) {
            return;
        }
        signalingClient.leaveRoom(roomId, listener);
    }

    /**
     * True when the peer is ONLINE_TALK in any connected room; false when no room is connected.
     */
    private boolean isOnlineTalk(String peerId) {
        for (String roomId : getSignalingRoomIds()) {
            if (peerStateManager.getEffectiveStatus(roomId, peerId) == PeerStatus.ONLINE_TALK) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the first non-null network type found across connected rooms, or null when none
     * reports one.
     */
    private NetworkType getNetworkTypeOf(String peerId) {
        for (String roomId : getSignalingRoomIds()) {
            NetworkType networkType = signalingClient.getNetworkType(roomId, peerId);
            if (networkType != null) {
                return networkType;
            }
        }
        return null;
    }

    /**
     * A peer counts as active only if at least one of its media or data sessions is ICE CONNECTED
     * or COMPLETED.
     */
    private boolean hasActiveConnection(String peerId) {
        return hasConnectedConnection(mediaConnections.getConnectionsByKey(peerId)) ||
                hasConnectedConnection(dataConnections.getConnectionsByKey(peerId));
    }

    private void prepareConnections(String peerId) {
        for (String roomId : getSignalingRoomIds()) {
            peerStateManager.cancelMonitor(roomId, peerId);
        }
    }

    /**
     * Going online in one room forces every other room OFFLINE first, so at most one room is
     * online. Joined rooms among those are disconnected now; the rest are only recorded until they
     * join.
     */
    public void setOnlineState(String roomId, PeerStatus peerStatus) {
        if (checkNotDestroyed(peerEventListener) || !checkRoomId(roomId, peerEventListener)) {
            return;
        }
        Logger.d(LOG_TAG, "setOnlineState: onlineState: " + peerStatus);
        boolean signedIn = checkSignedIn(peerEventListener);

        if (peerStatus != PeerStatus.OFFLINE) {
            List<String> otherRoomIds = peerStateManager.setAllOfflineExcept(roomId);
            if (signedIn) {
                for (String otherRoomId : otherRoomIds) {
                    if (joinedRoomIds.contains(otherRoomId)) {
                        Logger.d(LOG_TAG, "Update connection now: " + otherRoomId + " " +
                                PeerStatus.OFFLINE);
                        updateConnectionState(otherRoomId, PeerStatus.OFFLINE);
                    }
                    else {
                        Logger.d(LOG_TAG, "Update connection after join: " + otherRoomId + " " +
                                peerStatus);
                    }
                }
            }
        }
        // The new status is always stored, even when not signed in, so onJoinedToRoom can act on
        // it later; without sign-in, or with no change, nothing else happens.
        PeerStatus oldStatus = peerStateManager.setStatus(roomId, peerStatus);

        if (oldStatus == peerStatus || !signedIn) {
            return;
        }

        // The offline-state subscription is dropped when moving to ONLINE_TALK, or to
        // ONLINE_SILENT from OFFLINE. For example, TALK to SILENT closes media sessions but keeps
        // data sessions, and OFFLINE also closes data sessions and subscribes again.
        if (peerStatus != PeerStatus.OFFLINE &&
                (peerStatus != PeerStatus.ONLINE_SILENT || oldStatus != PeerStatus.ONLINE_TALK)) {
            Logger.d(LOG_TAG, roomId + " changes to " + peerStatus +
                    " : close topic offline state");
            signalingClient.unsubscribeOfflineState();
        }
        else {
            Logger.d(LOG_TAG, roomId + " changes to " + peerStatus +
                    " : close all MediaConnection");
            mediaConnections.closeAll();
            if (peerStatus == PeerStatus.OFFLINE) {
                Logger.d(LOG_TAG, roomId + " changes to " + peerStatus +
                        " : close all DataConnection");
                dataConnections.closeAll();
                signalingClient.subscribeOfflineState();
            }
        }

        if (joinedRoomIds.contains(roomId)) {
            Logger.d(LOG_TAG, "Update connection now: " + roomId + " " + peerStatus);
            updateConnectionState(roomId, peerStatus);
        }
        else {
            Logger.d(LOG_TAG, "Update connection after join: " + roomId + " " + peerStatus);
        }

        // Entering an online state also purges access ids whose invitation expiry has passed.
        if (peerStatus == PeerStatus.ONLINE_TALK || peerStatus == PeerStatus.ONLINE_SILENT) {
            removeExpiredAccessIds(roomId);
        }
    }

    public void updateRoomSettings(String roomId, PeerPresetInfoListener listener) {
        if (checkNotDestroyed(listener) || !checkSignedIn(listener) ||
                !checkRoomId(roomId, listener) || !checkNetworkOrFail(listener)) {
            return;
        }
        signalingClient.registerPresetInfo(roomId, listener);
    }

    /**
     * Keeps guest ids only for access ids still reserved in the room plus those of peers currently
     * present; any other guest id mapping in the room is dropped.
     */
    private void syncAccessIds(String roomId) {
        final ArrayList<String> accessIds =
                new ArrayList<>(signalingClient.getReservedAccessIds(roomId));
        Collection<String> guestIds = signalingClient.getRoomPeerIds(roomId);
        for (String guestId : guestIds) {
            String accessId = signalingClient.getPeerAccessId(roomId, guestId);
            if (accessId != null) {
                accessIds.add(accessId);
            }
        }
        guestIdRegistry.removeGuestIdsExcept(roomId, accessIds);
    }

    /**
     * An access id counts as expired once server time reaches its stored expiry. The guest id is
     * read before removal because the removal wrapper clears the registry entry before this
     * listener runs.
     */
    private void removeExpiredAccessIds(String roomId) {
        long serverTime = signalingClient.getServerTime();
        Collection<String> accessIds = signalingClient.getReservedAccessIds(roomId);
        for (String accessId : accessIds) {
            if (serverTime >= expirationManager.getLong(roomId, accessId)) {
                Logger.d(LOG_TAG, "Remove expired Access ID: " + accessId);
                final int guestId = guestIdRegistry.getGuestId(roomId, accessId);
                removeAccessId(roomId, accessId, new AccessIdListener() {
                    @Override
                    public void onAccessIdReserved(String roomId, String accessId) {
                    }

                    @Override
                    public void onAccessIdRemoved(String roomId, String accessId) {
                        peerEventListener.onExpiredAccessIdRemoved(roomId, accessId, guestId);
                    }

                    @Override
                    public void onPeerError(ServiceError error) {
                    }
                });
            }
        }
    }

    public void requestRoomAccess(String roomId, ProtectionListener listener) {
        if (checkNotDestroyed(listener) || !checkSignedIn(listener) ||
                !checkRoomId(roomId, listener) || !checkNetworkOrFail(listener)) {
            return;
        }
        signalingClient.protectRoom(roomId, listener);
    }

    public void signInRoom(String password, PeerSignInListener listener) {
        if (checkNotDestroyed(listener) || !checkNetworkOrFail(listener)) {
            return;
        }
        signalingClient.signIn(password, listener);
    }

    @Override
    public void onPeerFound(String roomId, SignalingClient.RemoteFoundEvent remoteFoundEvent) {
        String peerId = remoteFoundEvent.peerId;
        PeerStatus onlineState = remoteFoundEvent.status;
        Logger.d(LOG_TAG, "onRemoteFound: roomId=" + roomId + " peerId=" + peerId + " onlineState=" +
                onlineState);

        if (mIsDestroyed) {
            Logger.w(LOG_TAG, "Already destroyed");
            return;
        }

        if (onlineState == PeerStatus.OFFLINE) {
            peerStateManager.cancelMonitor(roomId, peerId);
        }

        if (isOwnRoom(roomId, localPeerId)) {
            String accessId = signalingClient.getPeerAccessId(roomId, peerId);
            if (accessId != null) {
                if (guestIdRegistry.getOrAssignGuestId(roomId, accessId) == -1) {
                    Logger.e(LOG_TAG, "Failed to reserve Guest ID");
                }
            }
        }

        if (remoteFoundEvent.joined) {
            peerEventListener.onPeerFound(roomId, peerId, onlineState);
        }
        else {
            peerEventListener.onPeerChanged(roomId, peerId, onlineState);
        }
    }

    @Override
    public void onConnectedToRoom(String roomId, final SignalingClient.SignalingParameters params) {
        Logger.d(LOG_TAG, "onConnectedToRoom");
        if (mIsDestroyed) {
            Logger.w(LOG_TAG, "Already destroyed");
            return;
        }
        signalingParamsByRoom.put(roomId, params);
    }

    /**
     * Requires a joined room in addition to sign-in; no network check happens before the signaling
     * request.
     */
    public void requestUri(String accessId, String emailAddress, String displayName,
            UriCreatedListener listener) {
        if (checkNotDestroyed(listener) || !checkSignedIn(listener)) {
            return;
        }
        if (!hasJoinedRoom()) {
            return;
        }
        signalingClient.createRoomInvitationUri(accessId, emailAddress, displayName, listener);
    }

    /**
     * The expiry is server time plus expiresIn, in the server clock's units. For example, 1000000
     * + 3600000 gives 4600000, which is sent as a string and recorded locally only when the link
     * is created.
     */
    public void requestUriWithExpiry(String accessId, String emailAddress, String roomId,
            String reservedAccessId, List<String> attachments, long expiresIn,
            UriCreatedListener listener) {
        if (checkNotDestroyed(listener) || !checkSignedIn(listener)) {
            return;
        }
        if (!hasJoinedRoom()) {
            return;
        }
        long expiresAt = signalingClient.getServerTime() + expiresIn;
        UriCallbackWrapper wrapper =
                new UriCallbackWrapper(listener, roomId, reservedAccessId, expiresAt);
        signalingClient.createDynamicLinkUri(accessId, emailAddress, roomId, reservedAccessId,
                attachments, String.valueOf(expiresAt), wrapper);
    }

    /**
     * Records the expiry only on success, so a failed link creation leaves no expiry for
     * removeExpiredAccessIds to act on.
     */
    private class UriCallbackWrapper implements UriCreatedListener {
        private final UriCreatedListener delegate;

        private final String roomId;

        private final String accessId;

        private final long expiresAt;

        UriCallbackWrapper(UriCreatedListener delegate, String roomId, String accessId,
                long expiresAt) {
            this.delegate = delegate;
            this.roomId = roomId;
            this.accessId = accessId;
            this.expiresAt = expiresAt;
        }

        @Override
        public void onUriCreated(Uri uri) {
            if (Logger.isLoggable()) {
                Logger.d(LOG_TAG, accessId + " Uri expires: " + new Date(expiresAt));
            }
            expirationManager.putLong(roomId, accessId, expiresAt);
            delegate.onUriCreated(uri);
        }

        @Override
        public void onUriCreated(Map<String, Uri> uriMap) {
            if (Logger.isLoggable()) {
                Logger.d(LOG_TAG, accessId + " Uri expires: " + new Date(expiresAt));
            }
            expirationManager.putLong(roomId, accessId, expiresAt);
            delegate.onUriCreated(uriMap);
        }

        @Override
        public void onPeerError(ServiceError error) {
            delegate.onPeerError(error);
        }
    }

    /**
     * True whenever no room has delivered signaling parameters, including after disconnect cleared
     * them.
     */
    public boolean isDisconnected() {
        return signalingParamsByRoom.isEmpty();
    }

    /**
     * Remote descriptions are dropped when the factory is missing, the peer is destroyed or
     * disconnected, or no peer matches the room. An offer either updates an existing matching
     * session or creates and registers a new answering session. An answer is applied only to the
     * matching initiating session.
     */
    @Override
    public void onRemoteDescription(String roomId, String type, String label, SessionDescription sdp) {
        Logger.d(LOG_TAG, "onRemoteDescription: " + roomId + " type=" + type + " label=" + label);
        if (Logger.isLoggable()) {
            Logger.d(LOG_TAG, SdpFormatter.format(sdp));
        }
        if (!isFactoryReady()) {
            return;
        }
        if (mIsDestroyed) {
            Logger.w(LOG_TAG, "Already destroyed");
            return;
        }
        if (isDisconnected()) {
            Logger.w(LOG_TAG, "Already disconnected");
            return;
        }

        String remotePeerId = signalingClient.getPeerIdForAccessId(roomId);
        if (remotePeerId == null) {
            Logger.w(LOG_TAG, "No remotePeerId found");
            return;
        }

        MediaCall text;
        if ("media".equals(type)) {
            if (sdp.type == SessionDescription.Type.OFFER) {
                text = mediaConnections.findFirstWithoutRole(remotePeerId, label);
                if (text == null) {
                    prepareConnections(remotePeerId);
                    text = createMediaConnection(remotePeerId);
                    applySessionLabel(text, label, sdp);
                    if (AnalyticsFactory.isDebugBuild()) {
                        String roomId2 = findOnlineTalkRoom();
                        if (roomId2 != null) {
                            String accessId = signalingClient.getAccessIdForRoom(roomId2);
                            callMetrics.setAccessId(accessId);
                            callMetrics.refresh();
                            signalingClient.storeNetworkInformation(callMetrics);
                        }
                    }
                    // The app sees the incoming call only after the session has its label and
                    // remote description set.
                    peerEventListener.onCallReceived(text);
                }
                else {
                    Logger.d(LOG_TAG, "setRemoteDescription only");
                    text.setRemoteSdp(sdp);
                }
            }
            else {
                // After the answer is applied, the initiating session is looked up again so the
                // remote network information can be attached to it.
                applyAnswerDescription(mediaConnections, remotePeerId, label, sdp);
                text = mediaConnections.findFirstWithRole(remotePeerId, label);
            }
            if (text != null) {
                // Signaling writes the remote side's stored network information into the session's
                // network metrics.
                signalingClient.takeOutNetworkInformation(remotePeerId, text.getDataOptions());
            }
        }
        else if ("data".equals(type)) {
            if (sdp.type == SessionDescription.Type.OFFER) {
                DataConnection connection =
                        dataConnections.findFirstWithoutRole(remotePeerId, label);
                if (connection == null) {
                    prepareConnections(remotePeerId);
                    connection = createDataConnection(remotePeerId);
                    applySessionLabel(connection, label, sdp);
                    // The answer is created only after the remote offer is set, as WebRTC
                    // requires.
                    connection.answer();
                }
                else {
                    Logger.d(LOG_TAG, "setRemoteDescription only");
                    connection.setRemoteSdp(sdp);
                }
            }
            else {
                applyAnswerDescription(dataConnections, remotePeerId, label, sdp);
            }
        }
        else {
            Logger.e(LOG_TAG, "Unknown connection type: " + type);
        }
    }

    /**
     * The label is set before the remote SDP; a null label keeps whatever label the session
     * already has.
     */
    private static void applySessionLabel(PeerConnectionSession
            connection, String label, SessionDescription sdp) {
        if (label != null) {
            connection.setLabel(label);
        }
        connection.setRemoteSdp(sdp);
    }

    /**
     * An answer with no matching initiating session is ignored with a debug log, never raised as
     * an error.
     */
    private static void applyAnswerDescription(
            ConnectionRegistry<? extends PeerConnectionSession> registry, String remotePeerId,
            String connectionId, SessionDescription sdp) {
        PeerConnectionSession connection = registry
                .findFirstWithRole(remotePeerId, connectionId);
        if (connection != null) {
            connection.setRemoteSdp(sdp);
            return;
        }
        Logger.d(LOG_TAG, "ignore answer sdp because the connection is not valid");
    }

    /**
     * The candidate goes to every media and data session for the peer under this key, not to one
     * type only. Initiating media sessions then request stats, which does nothing outside debug
     * builds because last is false.
     */
    @Override
    public void onRemoteIceCandidate(String roomId, String type, IceCandidate iceCandidate) {
        Logger.d(LOG_TAG, "onRemoteIceCandidate: " + roomId);

        if (mIsDestroyed) {
            Logger.w(LOG_TAG, "Already destroyed");
            return;
        }

        String remotePeerId = signalingClient.getPeerIdForAccessId(roomId);
        if (remotePeerId == null) {
            Logger.w(LOG_TAG, "No remotePeerId found");
            return;
        }

        List<MediaCall> connections = mediaConnections.getConnections(remotePeerId, type);
        if (connections == null || connections.isEmpty()) {
            Logger.d(LOG_TAG, "MediaConnection does not exist");
        }
        else {
            for (MediaCall connection : connections) {
                connection.addRemoteCandidate(iceCandidate);
                if (connection.isInitiator()) {
                    startStatsCollection(connection, false);
                }
            }
        }

        List<DataConnection> connections2 = dataConnections.getConnections(remotePeerId, type);
        if (connections2 == null || connections2.isEmpty()) {
            Logger.d(LOG_TAG, "DataConnection does not exist");
        }
        else {
            for (DataConnection connection : connections2) {
                connection.addRemoteCandidate(iceCandidate);
            }
        }
    }

    @Override
    public void onRemoteIceCandidatesRemoved(String roomId, String type, IceCandidate[] candidates) {
        Logger.d(LOG_TAG, "onRemoteIceCandidatesRemoved: " + roomId);

        if (mIsDestroyed) {
            Logger.w(LOG_TAG, "Already destroyed");
            return;
        }

        String remotePeerId = signalingClient.getPeerIdForAccessId(roomId);
        if (remotePeerId == null) {
            Logger.w(LOG_TAG, "No remotePeerId found");
            return;
        }

        List<MediaCall> connections = mediaConnections.getConnections(remotePeerId, type);
        if (connections == null || connections.isEmpty()) {
            Logger.w(LOG_TAG, "MediaConnection does not exist");
        }
        else {
            for (MediaCall connection : connections) {
                connection.removeRemoteCandidates(candidates);
            }
        }

        List<DataConnection> connections2 = dataConnections.getConnections(remotePeerId, type);
        if (connections2 == null || connections2.isEmpty()) {
            Logger.w(LOG_TAG, "DataConnection does not exist");
        }
        else {
            for (DataConnection connection : connections2) {
                connection.removeRemoteCandidates(candidates);
            }
        }
    }

    /**
     * Appends to the stored parameter list in place; only PeerConnections created afterwards pick
     * up the added server.
     */
    @Override
    public void onIceServerAdded(String roomId, PeerConnection.IceServer iceServer) {
        Logger.d(LOG_TAG, "onIceServerAdded: " + iceServer.uri);
        SignalingClient.SignalingParameters params = signalingParamsByRoom.get(roomId);
        if (params != null) {
            params.iceServers.add(iceServer);
        }
    }

    /**
     * For each room left, the room's guest ids, expiries and stored access id are removed before
     * the listener hears about it.
     */
    @Override
    public void onLeftFromRooms(List<String> roomIds, PeerLeftListener listener) {
        Logger.d(LOG_TAG, "onLeftFromRooms");
        joinedRoomIds.removeAll(roomIds);
        for (String roomId : roomIds) {
            guestIdRegistry.removeGuestIdsFor(roomId);
            expirationManager.removeWithPrefix(roomId);
            Logger.d(LOG_TAG,
                    "Remove from local: room=" + roomId + ", accessId=" +
                            localAccessStore.getAccessId(roomId));
            localAccessStore.removeAccessId(roomId);
        }
        if (listener != null) {
            listener.onPeerLeft(roomIds);
        }
    }

    /**
     * Returns null on failure, whereas getOnlineStateOf returns OFFLINE.
     */
    public PeerStatus getOnlineState(String roomId, String peerId) {
        if (checkNotDestroyed(peerEventListener) || !checkRoomId(roomId, peerEventListener)) {
            return null;
        }
        return peerStateManager.getEffectiveStatus(roomId, peerId);
    }

    /**
     * Only the destroyed and room-id checks apply; sign-in and network are not required here.
     */
    public void updateAccess(String roomId, String forcePassword) {
        if (checkNotDestroyed(peerEventListener)) {
            return;
        }
        if (!checkRoomId(roomId, peerEventListener)) {
            return;
        }
        signalingClient.removePeerUser(roomId, forcePassword);
    }

    public void cancelRoomAccess(String roomId, ProtectionListener listener) {
        if (checkNotDestroyed(listener) || !checkSignedIn(listener) ||
                !checkRoomId(roomId, listener) || !checkNetworkOrFail(listener)) {
            return;
        }
        signalingClient.unprotectRoom(roomId, listener);
    }

    public void removeAccessId(String roomId, String accessId, AccessIdListener listener) {
        if (checkNotDestroyed(listener) || !checkSignedIn(listener) ||
                !checkRoomId(roomId, listener) || !checkNetworkOrFail(listener)) {
            return;
        }
        signalingClient.removeReservedAccessId(roomId, accessId, new AccessIdCallbackWrapper(listener));
    }

    /**
     * When the network is missing the error goes to the given listener; a null listener just gets
     * false.
     */
    private boolean checkNetworkOrFail(PeerErrorListener listener) {
        boolean available = isNetworkReady();
        if (!available && listener != null) {
            reportPeerError(listener, new ServiceError(ServiceError.ErrorCode.NETWORK_UNAVAILABLE,
                    "Network is unavailable"));
        }
        return available;
    }

    /**
     * Also false when the peer is destroyed, not signed in or has joined no room. In the last case
     * hasJoinedRoom posts NOT_JOIN to the app listener as a side effect, and that happens from the
     * many callbacks that call this.
     */
    public boolean isOwnRoom(String roomId, String peerId) {
        if (checkNotDestroyed(peerEventListener) || !checkSignedIn(peerEventListener) ||
                !hasJoinedRoom()) {
            return false;
        }
        return signalingClient.isRoomOwner(roomId, peerId);
    }

    /**
     * Presence entries for rooms no longer listed are dropped. An empty list ends every session.
     * Otherwise each room's access id is stored on first sight, and a later mismatch with the
     * network's value is reported as ABNORMAL_ROOM_CHANGE; a network value of null also counts as
     * a mismatch once one is stored.
     */
    @Override
    public void onUserRoomListUpdated(List<String> ownerRoomIds) {
        Logger.d(LOG_TAG, "onUserRoomListUpdated: " + ownerRoomIds);
        peerStateManager.retainPeers(ownerRoomIds);
        if (ownerRoomIds.isEmpty()) {
            talkTimer.stop();
            talkTimer.clearStartTime();
            Logger.d(LOG_TAG, "user rooms are lost : close all MediaConnection and DataConnection");
            List<MediaCall> mediaCalls = mediaConnections.getAll();
            for (MediaCall call : mediaCalls) {
                // Each session is told why before closeAll runs, so it can report the failure
                // while still registered.
                call.reportError(new ServiceError(
                        ServiceError.ErrorCode.SIGNALING_FAILED, "user rooms are lost"));
            }
            List<DataConnection> dataConnections = this.dataConnections.getAll();
            for (DataConnection connection : dataConnections) {
                connection.reportError(new ServiceError(
                        ServiceError.ErrorCode.SIGNALING_FAILED, "user rooms are lost"));
            }
            mediaConnections.closeAll();
            this.dataConnections.closeAll();
        }
        else {
            for (String roomId : ownerRoomIds) {
                String accessId = localAccessStore.getAccessId(roomId);
                String networkAccessId = signalingClient.getAccessIdForRoom(roomId);
                if (accessId == null) {
                    if (networkAccessId != null) {
                        Logger.d(LOG_TAG, "Save on local: room=" + roomId + ", accessId=" +
                                networkAccessId);
                        localAccessStore.setAccessId(roomId, networkAccessId);
                    }
                    continue;
                }
                if (!accessId.equals(networkAccessId)) {
                    Logger.d(LOG_TAG,
                            "Detected abnormal room change: room=" + roomId + ", on local accessId=" +
                                    accessId + ", on network accessId=" + networkAccessId);
                    notifyPeerError(new ServiceError(ServiceError.ErrorCode.ABNORMAL_ROOM_CHANGE,
                            "room data changed abnormally. same account may be used"));
                }
            }
        }
    }

    /**
     * Returns -1 when the room is not owned here or the peer has no access id, 0 for this device's
     * own access id, and otherwise the registry's guest id.
     */
    public int getGuestIdOf(String roomId, String peerId) {
        if (!isOwnRoom(roomId, localPeerId)) {
            return -1;
        }
        String accessId = signalingClient.getPeerAccessId(roomId, peerId);
        if (accessId == null) {
            return -1;
        }
        return getGuestIdFor(roomId, accessId);
    }

    public int getGuestIdFromReservedAccessId(String roomId, String reservedAccessId) {
        if (!isOwnRoom(roomId, localPeerId)) {
            return -1;
        }
        return getGuestIdFor(roomId, reservedAccessId);
    }

    /**
     * Sends the mail address to the room with sendCustomMessage; a joined room is required,
     * network is not.
     */
    public void clearAccessId(String roomId, String mailAddress) {
        if (checkNotDestroyed(peerEventListener) || !checkSignedIn(peerEventListener)) {
            return;
        }
        if (!hasJoinedRoom()) {
            return;
        }
        signalingClient.sendCustomMessage(roomId, mailAddress);
    }

    /**
     * Only media sessions are closed when a peer leaves; data sessions stay registered.
     */
    @Override
    public void onRemoteLeft(String roomId, String peerId) {
        Logger.d(LOG_TAG, "onRemoteLeft: " + peerId + " in " + roomId);
        if (mIsDestroyed) {
            Logger.w(LOG_TAG, "Already destroyed");
            return;
        }
        peerEventListener.onPeerRemoved(roomId, peerId);
        List<MediaCall> calls = mediaConnections.getConnectionsByKey(peerId);
        if (calls != null) {
            for (MediaCall call : calls) {
                Logger.d(LOG_TAG, "Close MediaConnection " + peerId + " left");
                call.close();
            }
        }
    }

    /**
     * Only the destroyed and room-id checks apply; signaling handles it even when not signed in or
     * offline.
     */
    public void sendOfflineMessage(String roomId, String payload) {
        if (checkNotDestroyed(peerEventListener) || !checkRoomId(roomId, peerEventListener)) {
            return;
        }
        signalingClient.sendOfflineMessage(roomId, payload);
    }

    @Override
    public void onCustomMessage(String roomId, String payload) {
        Logger.d(LOG_TAG, "onCustomMessage: " + roomId + " " + payload);
        if (mIsDestroyed) {
            Logger.w(LOG_TAG, "Already destroyed");
            return;
        }
        String peerId = signalingClient.getPeerIdForAccessId(roomId);
        if (peerId == null) {
            Logger.w(LOG_TAG, "No remotePeerId found");
            return;
        }
        peerEventListener.onMessageReceived(peerId, payload);
    }

    @Override
    public void onPeerErrorNotified(ServiceError error) {
        notifyPeerError(error);
    }

    /**
     * Unlike signOut, this skips the destroyed and network checks and clears only the stored
     * access ids. Guest ids and expiries stay, and signaling is told whether the network is
     * available.
     */
    public void signOutAndReset(PeerSignOutListener listener) {
        localAccessStore.clearAll();
        disconnect();
        localPeerId = null;
        signalingClient.signOutSimply(listener, isNetworkReady());
    }

    /**
     * Requests a reservation with no specific guest id, so the wrapper reuses or assigns the next
     * free guest id on success.
     */
    public void unreserveAccessId(String roomId, AccessIdListener listener) {
        if (checkNotDestroyed(listener) || !checkSignedIn(listener) ||
                !checkRoomId(roomId, listener) || !checkNetworkOrFail(listener)) {
            return;
        }
        signalingClient.reserveAccessId(roomId, new AccessIdCallbackWrapper(listener));
    }

    @Override
    public void onLeftFromRoom(String roomId, PeerLeftListener listener) {
        Logger.d(LOG_TAG, "onLeftFromRoom");
        joinedRoomIds.remove(roomId);
        guestIdRegistry.removeGuestIdsFor(roomId);
        expirationManager.removeWithPrefix(roomId);
        Logger.d(LOG_TAG,
                "Remove from local: room=" + roomId + ", accessId=" +
                        localAccessStore.getAccessId(roomId));
        localAccessStore.removeAccessId(roomId);
        if (listener != null) {
            listener.onPeerLeft(roomId);
        }
    }

    /**
     * Resynchronizes guest ids for rooms this device owns on any access id change, whether added
     * or removed.
     */
    @Override
    public void onAccessIdUpdated(String roomId, String peerId, String newAccessId,
            boolean removed) {
        Logger.d(LOG_TAG, "onAccessIdUpdated: roomId=" + roomId + " peerId=" + peerId +
                " accessId=" + newAccessId + " removed=" + removed);
        if (isOwnRoom(roomId, localPeerId)) {
            syncAccessIds(roomId);
        }
    }

    @Override
    public void onAppearedOnRoom(String roomId, boolean hasReservedId) {
        Logger.d(LOG_TAG, "onAppearedOnRoom");
        talkTimer.stop();
    }

    /**
     * Parameters are cleared first, so isDisconnected is true at once and late remote descriptions
     * are dropped. joinedRoomIds is left unchanged, so a later online transition can reconnect.
     */
    public void disconnect() {
        if (mIsDestroyed) {
            Logger.w(LOG_TAG, "Already destroyed");
            return;
        }
        signalingParamsByRoom.clear();
        for (String roomId : joinedRoomIds) {
            signalingClient.disconnectFromRoom(roomId);
        }
    }

    /**
     * Tells the remote side the session ended and unregisters it. If the peer has no other
     * connected session, a presence monitor starts in each room where it is still in talk, so it
     * is reported OFFLINE if it does not come back.
     */
    @Override
    public void onClosedActively(PeerConnectionSession connection) {
        String remotePeerId = connection.getPeerId();
        Logger.d(LOG_TAG, "onClosedActively: " + remotePeerId + " isInitiator=" +
                connection.isInitiator() + " type=" + connection.getType() + " label=" +
                connection.getLabel());

        if (mIsDestroyed) {
            Logger.w(LOG_TAG, "Failed to onClosedActively: Already destroyed");
            return;
        }

        signalingClient.sendEnd(remotePeerId, connection.getType(), connection.getLabel(),
                connection);

        if (connection instanceof MediaCall) {
            mediaConnections.remove((MediaCall) connection);
        }
        else if (connection instanceof DataConnection) {
            dataConnections.remove((DataConnection) connection);
        }

        if (!hasActiveConnection(remotePeerId)) {
            for (String roomId : getSignalingRoomIds()) {
                if (signalingClient.isPeerInTalk(roomId, remotePeerId)) {
                    peerStateManager.startMonitor(roomId, remotePeerId);
                }
            }
        }
    }

    /**
     * A quiet disconnect with no connected session starts the offline monitor. Otherwise any
     * monitor is cancelled, and if that changes the effective status the corrected status is sent
     * to the app.
     */
    @Override
    public void onRemoteDisconnected(String roomId, String peerId, boolean quietly) {
        Logger.d(LOG_TAG, "onRemoteDisconnected: " + peerId + " in " + roomId + " : " + quietly);
        if (quietly && !hasActiveConnection(peerId)) {
            peerStateManager.startMonitor(roomId, peerId);
        }
        else {
            PeerStatus presence = peerStateManager.getEffectiveStatus(roomId, peerId);
            peerStateManager.cancelMonitor(roomId, peerId);
            PeerStatus currentPresence = peerStateManager.getEffectiveStatus(roomId, peerId);
            if (presence != currentPresence && currentPresence != null) {
                Logger.d(LOG_TAG,
                        "stop regarding as OFFLINE : correct online state is " + currentPresence);
                peerEventListener.onPeerChanged(roomId, peerId, currentPresence);
            }
        }
    }

    /**
     * disconnect runs before the flag is set because it returns early once destroyed. The factory
     * is disposed on the executor thread, after any work already queued there.
     */
    public void destroy() {
        if (mIsDestroyed) {
            Logger.w(LOG_TAG, "Already destroyed");
            return;
        }
        disconnect();
        mIsDestroyed = true;
        networkStateListener = null;
        peerStateManager.destroy();
        mediaConnections.closeAll();
        dataConnections.closeAll();
        if (peerConnectionFactory != null) {
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    peerConnectionFactory.dispose();
                }
            });
        }
        signalingClient.destroy();
        networkMonitor.destroy();
    }

    @Override
    public void onDisconnectedFromRoom(String roomId) {
        Logger.d(LOG_TAG, "onDisconnectedFromRoom");
        signalingParamsByRoom.remove(roomId);
        peerEventListener.onPeerDisconnected();
    }

    @Override
    public void onNetworkStateChanged(NetworkType networkType) {
        if (networkStateListener != null) {
            networkStateListener.onNetworkStateChanged(networkType);
        }
        else {
            Logger.d(LOG_TAG, "mNetworkStateListener is null");
        }
    }

    @Override
    public void onSignalingServerConnectionChanged(boolean connected) {
        Logger.d(LOG_TAG, "onSignalingServerConnectionChanged: " + connected);
        signalingConnected = connected;
        peerEventListener.onSignalingServerConnectionChanged(connected);
    }

    /**
     * The peer id is stored even when already destroyed; only the notification is skipped. A
     * per-request listener takes precedence over the app listener.
     */
    @Override
    public void onSignedIn(String peerId, PeerSignInListener listener) {
        Logger.d(LOG_TAG, "onSignedIn");
        localPeerId = peerId;
        if (mIsDestroyed) {
            Logger.w(LOG_TAG, "Already destroyed");
            return;
        }
        if (listener != null) {
            listener.onPeerSignedIn(peerId);
        }
        else {
            peerEventListener.onPeerSignedIn(peerId);
        }
    }

    @Override
    public void onRoomProtected(String roomId) {
        Logger.d(LOG_TAG, "onRoomProtected");
        if (mIsDestroyed) {
            Logger.w(LOG_TAG, "Already destroyed");
            return;
        }
        peerEventListener.onProtected(roomId);
    }

    @Override
    public void onRoomUnprotected(String roomId) {
        Logger.d(LOG_TAG, "onRoomUnprotected");
        if (mIsDestroyed) {
            Logger.w(LOG_TAG, "Already destroyed");
            return;
        }
        peerEventListener.onUnprotected(roomId);
    }

    public String getDisplayName(String roomId, String peerId) {
        if (checkNotDestroyed(peerEventListener) || !checkRoomId(roomId, peerEventListener)) {
            return null;
        }
        return signalingClient.getDisplayName(roomId, peerId);
    }

    /**
     * Returns the room owner value reported by signaling.
     */
    public String getRoomAccessKey(String roomId) {
        if (checkNotDestroyed(peerEventListener) || !checkRoomId(roomId, peerEventListener)) {
            return null;
        }
        return signalingClient.getRoomOwner(roomId);
    }

    /**
     * Defaults to OFFLINE when destroyed or the room id is invalid, so onNetworkTypeChanged skips
     * such rooms.
     */
    public PeerStatus getOnlineStateOf(String roomId) {
        if (checkNotDestroyed(peerEventListener) || !checkRoomId(roomId, peerEventListener)) {
            return PeerStatus.OFFLINE;
        }
        return peerStateManager.getStatus(roomId);
    }

    public List<String> getReservedAccessIds(String roomId) {
        if (checkNotDestroyed(peerEventListener) || !checkSignedIn(peerEventListener) ||
                !checkRoomId(roomId, peerEventListener)) {
            return Collections.emptyList();
        }
        return signalingClient.getReservedAccessIds(roomId);
    }

    public boolean isRoomProtected(String roomId) {
        if (checkNotDestroyed(peerEventListener) || !checkSignedIn(peerEventListener) ||
                !checkRoomId(roomId, peerEventListener)) {
            return false;
        }
        return signalingClient.isRoomProtected(roomId);
    }

    public List<String> getAccessIdsOf(String roomId) {
        if (checkNotDestroyed(peerEventListener) || !checkSignedIn(peerEventListener) ||
                !checkRoomId(roomId, peerEventListener)) {
            return Collections.emptyList();
        }
        return signalingClient.getRoomPeerIds(roomId);
    }

    /**
     * Only initiating media sessions carry analytics records. Answering sessions and data sessions
     * yield null, which turns off analytics for them downstream.
     */
    private static AnalyticsDataConnect getCallRecord(PeerConnectionSession connection) {
        if (connection instanceof MediaCall && connection.isInitiator()) {
            MediaCall call = (MediaCall) connection;
            return call.getSdpOptions();
        }
        return null;
    }

    private static AnalyticsDataNetwork getCallMetrics(PeerConnectionSession connection) {
        if (connection instanceof MediaCall && connection.isInitiator()) {
            MediaCall call = (MediaCall) connection;
            return call.getDataOptions();
        }
        return null;
    }

    private static boolean hasConnectedConnection(
            List<? extends PeerConnectionSession> connections) {
        if (connections != null) {
            for (PeerConnectionSession connection : connections) {
                PeerConnection.IceConnectionState state = connection.getIceConnectionState();
                if (state == PeerConnection.IceConnectionState.CONNECTED ||
                        state == PeerConnection.IceConnectionState.COMPLETED) {
                    return true;
                }
            }
        }
        return false;
    }

    private void updateConnectionState(String roomId, PeerStatus status) {
        CallConfig callConfig = roomConfig;
        switch (status) {
            case ONLINE_TALK:
                talkTimer.start();
                signalingClient.connectToRoom(roomId, buildConnectionOptions(callConfig,
                        true, networkMonitor.getNetworkType()));
                break;
            case ONLINE_SILENT:
                talkTimer.start();
                signalingClient.connectToRoom(roomId, buildConnectionOptions(callConfig,
                        false, networkMonitor.getNetworkType()));
                break;
            case OFFLINE:
                talkTimer.stop();
                talkTimer.clearStartTime();
                signalingClient.disconnectFromRoom(roomId);
                break;
            default:
                Logger.e(LOG_TAG, "Unknown argument: " + status);
        }
    }

    /**
     * ICE servers come from the room where presence finds an online peer, then from any connected
     * room, then an empty list. They are decrypted, filtered for 2G, then filtered for TURN. Only
     * the online room's parameters can set the ICE transports type.
     */
    private PeerConnection createPeerConnection(PeerConnection.Observer observer, String remotePeerId) {
        NetworkType localNetworkType = getNetworkTypeOf(localPeerId);
        NetworkType remoteNetworkType = getNetworkTypeOf(remotePeerId);
        Logger.d(LOG_TAG, "localNetworkType: " + localNetworkType);
        Logger.d(LOG_TAG, "remoteNetworkType: " + remoteNetworkType);
        PeerConnection.IceTransportsType iceTransportsType = null;
        List<PeerConnection.IceServer> iceServers = null;
        String roomId = peerStateManager.findOnlinePeer();
        if (roomId != null) {
            SignalingClient.SignalingParameters params = signalingParamsByRoom.get(roomId);
            if (params != null) {
                iceServers = params.iceServers;
                boolean useTurn = params.useTurn;
                iceTransportsType = params.iceTransportsType;
            }
        }
        // The fallback takes whichever room the concurrent map enumerates first; that order is not
        // defined, so with several rooms any one may be used.
        if (iceServers == null) {
            Enumeration<SignalingClient.SignalingParameters> paramsList =
                    signalingParamsByRoom.elements();
            if (paramsList.hasMoreElements()) {
                iceServers = paramsList.nextElement().iceServers;
            }
            else {
                Logger.e(LOG_TAG, "No SignalingParameters on connection");
                iceServers = Collections.emptyList();
            }
        }

        // Entries whose credentials fail to decrypt are dropped, not passed through with encrypted
        // values.
        iceServers = decryptIceServers(iceServers);

        if (localNetworkType != null && remoteNetworkType != null &&
                NetworkUtils.isAnyMobile2G(localNetworkType, remoteNetworkType)) {
            iceServers = filterLocalIceServers(iceServers);
        }

        iceServers = filterTurnServers(iceServers);

        Logger.d(LOG_TAG, "iceServer uris...");
        for (PeerConnection.IceServer iceServer : iceServers) {
            Logger.d(LOG_TAG, "uri: " + iceServer.uri);
        }

        PeerConnection.RTCConfiguration rtcConfig = buildRtcConfiguration(iceServers, iceTransportsType);

        // DTLS-SRTP key agreement is requested as an optional constraint for every connection.
        MediaConstraints pcConstraints = new MediaConstraints();
        pcConstraints.optional.add(
                new MediaConstraints.KeyValuePair("DtlsSrtpKeyAgreement",
                        String.valueOf(true)));

        return peerConnectionFactory.createPeerConnection(rtcConfig, pcConstraints,
                observer);
    }

    /**
     * TCP candidates are disabled, media is bundled on one transport with RTCP muxing required,
     * gathering continues after the first pass, and ECDSA certificates are used. The transports
     * type is overridden only when one is given.
     */
    private static PeerConnection.RTCConfiguration buildRtcConfiguration(List<PeerConnection.IceServer> iceServers,
            PeerConnection.IceTransportsType iceTransportsType) {
        PeerConnection.RTCConfiguration rtcConfig =
                new PeerConnection.RTCConfiguration(iceServers);
        rtcConfig.tcpCandidatePolicy = PeerConnection.TcpCandidatePolicy.DISABLED;
        rtcConfig.bundlePolicy = PeerConnection.BundlePolicy.MAXBUNDLE;
        rtcConfig.rtcpMuxPolicy = PeerConnection.RtcpMuxPolicy.REQUIRE;
        rtcConfig.continualGatheringPolicy =
                PeerConnection.ContinualGatheringPolicy.GATHER_CONTINUALLY;
        rtcConfig.keyType = PeerConnection.KeyType.ECDSA;
        if (iceTransportsType != null) {
            rtcConfig.iceTransportsType = iceTransportsType;
        }
        return rtcConfig;
    }

    /**
     * The condition reduces to "TURN scheme with TCP transport", and only those entries are
     * dropped. A TURN URI with transport=tcp is removed, while TURN over UDP and all STUN entries
     * remain.
     */
    List<PeerConnection.IceServer> filterLocalIceServers(List<PeerConnection.IceServer> iceServers) {
        List<PeerConnection.IceServer> filteredIceServers = new ArrayList<>();
        for (PeerConnection.IceServer iceServer : iceServers) {
            Uri uri = Uri.parse(iceServer.uri);
            if (NetworkUtils.hasTurnScheme(uri) &&
                    (!NetworkUtils.hasTurnScheme(uri) || NetworkUtils.hasTcpTransport(uri))) {
                continue;
            }
            filteredIceServers.add(iceServer);
        }
        return filteredIceServers;
    }

    /**
     * TURN entries are kept only when NetworkUtils.isTurnRequired is true, and non-TURN entries
     * always survive. With it false, a STUN plus TURN list leaves only the STUN entry.
     */
    private List<PeerConnection.IceServer> filterTurnServers(List<PeerConnection.IceServer> iceServers) {
        List<PeerConnection.IceServer> filteredIceServers = new ArrayList<>();
        boolean restrictMobileData = NetworkUtils.isTurnRequired(mContext);
        for (PeerConnection.IceServer iceServer : iceServers) {
            Uri uri = Uri.parse(iceServer.uri);
            if (NetworkUtils.hasTurnScheme(uri) && !restrictMobileData) {
                continue;
            }
            filteredIceServers.add(iceServer);
        }
        return filteredIceServers;
    }

    /**
     * Returns null when the factory could not be created; otherwise camera events from the stream
     * go to cameraEventsHandler.
     */
    MediaStream createLocalStream(MediaOptions options) {
        if (!isFactoryReady()) {
            return null;
        }
        return LocalMediaManager.createStream(mContext, peerConnectionFactory,
                cameraEventsHandler, options);
    }

    private static String concat3 (String str1, String str2, String str3)
    {
        StringBuilder result = new StringBuilder(str1);
        result.append(str2);
        result.append(str3);
        return result.toString();
    }

    /**
     * An empty value is returned as-is without decryption. Base64 text is decrypted with the
     * cipher from createCipher and decoded as UTF-8. Cipher setup or padding failures return null,
     * which makes decryptIceServers drop the server.
     */
    private String decryptValue(String encryptedValue) {
        if (encryptedValue.isEmpty()) {
            return encryptedValue;
        } else {
            byte[] encryptedBytes;
            byte[] decryptedBytes;
            try {
                encryptedBytes = Base64.decode(encryptedValue, Base64.DEFAULT);
                Cipher cipher = createCipher(Cipher.DECRYPT_MODE);
                if (cipher == null) {
                    return null;
                }
                decryptedBytes = cipher.doFinal(encryptedBytes);
            } catch (IllegalBlockSizeException | BadPaddingException | IllegalStateException e) {
                Logger.e(LOG_TAG, "decrypt failed: " + e);
                return null;
            }
            return new String(decryptedBytes, utf8Charset);
        }
    }

    /**
     * Builds an AES-CBC cipher whose IV and key are each the UTF-8 bytes of three joined parts
     * taken from KeyProvider, hex literals and string resources. The JCE rejects an IV that is not
     * 16 bytes or a key that is not 16, 24 or 32 bytes, and either case returns null.
     */
    private Cipher createCipher(int opmode) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

            String s1 = concat3(KeyProvider.getDefaultKey(), new String(HexBinary.hexToBytes("7463727838"), utf8Charset), mContext.getResources().getString(ResourceIds.ResourceStrings.param_constant_in_third_code));
            IvParameterSpec ivSpec = new IvParameterSpec(s1.getBytes(utf8Charset));

            String s2 = concat3(mContext.getResources().getString(ResourceIds.ResourceStrings.key_constant_in_first_code), "XXXXX", new String(HexBinary.hexToBytes(KeyProvider.getKey()), utf8Charset));
            SecretKeySpec secretKeySpec = new SecretKeySpec(s2.getBytes(utf8Charset), "AES");
            cipher.init(opmode, secretKeySpec, ivSpec);

            return cipher;
        } catch (InvalidAlgorithmParameterException | NoSuchAlgorithmException | NoSuchPaddingException |
                InvalidKeyException e) {
            Logger.e(LOG_TAG, "initCipher failed: " + e);
            return null;
        }
    }

    /**
     * Static ICE settings are copied only when a config exists; the talk flag and network type are
     * always set.
     */
    private SignalingClient.ConnectionOptions buildConnectionOptions(CallConfig callConfig,
            boolean onlineTalk, NetworkType networkType) {
        SignalingClient.ConnectionOptions options = new SignalingClient.ConnectionOptions();
        options.onlineTalk = onlineTalk;
        if (callConfig != null) {
            options.iceServers = callConfig.iceServers;
            options.useTurn = callConfig.useTurn;
            options.iceTransportsType = callConfig.iceTransportsType;
        }
        options.networkType = networkType;
        return options;
    }

    /**
     * Returns the first connected room this device is ONLINE_TALK in, or null; only the debug
     * metrics paths use it.
     */
    private String findOnlineTalkRoom() {
        for (String roomId : getSignalingRoomIds()) {
            if (getOnlineStateOf(roomId) == PeerStatus.ONLINE_TALK) {
                return roomId;
            }
        }
        return null;
    }

    /**
     * Only entries that NetworkUtils marks as non-default STUN servers have their username and
     * password decrypted; all others pass through unchanged.
     */
    private List<PeerConnection.IceServer> decryptIceServers(List<PeerConnection.IceServer> srcIceServers) {
        List<PeerConnection.IceServer> decryptedIceServers = new ArrayList<>();
        for (PeerConnection.IceServer iceServer : srcIceServers) {
            if (NetworkUtils.isNonDefaultStunServer(iceServer.uri)) {
                String username = decryptValue(iceServer.username);
                String password = decryptValue(iceServer.password);
                if (username != null && password != null) {
                    decryptedIceServers.add(new PeerConnection.IceServer(iceServer.uri, username, password));
                }
            } else {
                decryptedIceServers.add(iceServer);
            }
        }
        return decryptedIceServers;
    }

    /**
     * Stats are requested while gathering and on completion for initiating media sessions; outside
     * debug builds startStatsCollection ignores these because last is false.
     */
    @Override
    public void onIceGatheringChange(PeerConnectionSession connection,
            PeerConnection.IceGatheringState newState) {
        Logger.d(LOG_TAG, "onIceGatheringStateChange: " + connection.getPeerId());

        if (newState == PeerConnection.IceGatheringState.GATHERING ||
                newState == PeerConnection.IceGatheringState.COMPLETE) {
            if (connection instanceof MediaCall && connection.isInitiator()) {
                MediaCall call = (MediaCall) connection;
                startStatsCollection(call, false);
            }
        }
    }

    @Override
    public void onIceConnectionChange(PeerConnectionSession session, PeerConnection.IceConnectionState newState) {
        String peerId = session.getPeerId();

        Logger.d(LOG_TAG, "onIceConnectionStateChange: " + peerId);
        // Every ICE state change refreshes presence: a peer with a connected session has its
        // monitors cancelled, and a peer with none is monitored in the rooms where it is still in
        // talk.
        if (hasActiveConnection(peerId)) {
            prepareConnections(peerId);
        }
        else {
            for (String roomId : getSignalingRoomIds()) {
                if (signalingClient.isPeerInTalk(roomId, peerId)) {
                    peerStateManager.startMonitor(roomId, peerId);
                }
            }
        }

        if (!(session instanceof MediaCall)) {
            return;
        }

        AnalyticsDataConnect call = getCallRecord(session);
        if (call != null) {
            call.onIceConnectionStateChanged(newState);
        }

        // CHECKING and CONNECTED request stats with last set, which runs in release builds too and
        // updates the shared candidate types.
        if (newState == PeerConnection.IceConnectionState.CHECKING ||
                newState == PeerConnection.IceConnectionState.CONNECTED) {
            if (session.isInitiator()) {
                MediaCall mediaCall = (MediaCall) session;
                startStatsCollection(mediaCall, true);
            }
        }
        else if (newState == PeerConnection.IceConnectionState.CLOSED) {

            // Relay time is counted once per closed initiating session if either end's last seen
            // candidate type was relay.
            if (session.isInitiator() && (
                    "relay".equals(localCandidateType) ||
                    "relay".equals(remoteCandidateType))
            ) {
                recordRelayTalkTime();
            }

            // The room-in time is attached only when positive, so a cleared or unstarted timer
            // leaves the record unchanged before it is sent.
            if (call != null) {
                long inTime = talkTimer.getCompleteTime();
                if (inTime > 0) {
                    call.setRoomInTime(inTime);
                }
                sendAnalytics(call, callMetrics, getCallMetrics(session));
                recordRoomAnalytics(peerId, call);
            }
        }
    }

    private void recordRoomAnalytics(String peerId, AnalyticsDataConnect call) {
    }

    private void sendAnalytics(AnalyticsDataConnect callRecord,
            AnalyticsDataNetwork clientMetrics, AnalyticsDataNetwork esMetrics) {
        Logger.d(LOG_TAG, "sendAnalyticsData");
        analyticsReporter.logConnectEvent(callRecord, clientMetrics, esMetrics);
    }

    /**
     * In release builds only the last request runs. The callback stores the active pair's
     * candidate types for all sessions, and in debug builds also copies the types, transport and
     * RTT into the session's record. A null report array is ignored.
     */
    private void startStatsCollection(final MediaCall connection, final boolean last) {
        final boolean debug = AnalyticsFactory.isDebugBuild();
        if (!debug && !last) {
            return;
        }
        connection.getStats(new StatsObserver() {
            @Override
            public void onComplete(StatsReport[] reports) {
                if (reports == null) {
                    return;
                }
                if (Logger.isLoggable()) {
                    Logger.d(LOG_TAG, "StatsReport: length=" + reports.length);
                    for (int i = 0; i < reports.length; i++) {
                        Logger.d(LOG_TAG, "  [" + i + "]:{ " + reports[i] + " },");
                    }
                }
                AnalyticsDataConnect record = connection.getSdpOptions();
                StatsParser parser = StatsParser.fromReports(reports);
                StatsParser.StatsSummary summary = parser.getActiveCandidatePair();
                if (summary != null) {
                    localCandidateType = summary.localCandidateType;
                    remoteCandidateType = summary.remoteCandidateType;
                    if (debug) {
                        record.setLocalCandidateType(localCandidateType);
                        record.setRemoteCandidateType(remoteCandidateType);
                        record.setTransportType(summary.transportType);
                        record.setRtt(summary.rtt);
                    }
                }
            }
        }, !debug);
    }

    /**
     * The remote end's close is applied to every session under this type and label key, and an
     * unknown type is only logged.
     */
    @Override
    public void onRemoteEnded(String roomId, String type, String label) {
        Logger.d(LOG_TAG, "onRemoteEnded: " + roomId + " type=" + type + " label=" + label);

        if (mIsDestroyed) {
            Logger.w(LOG_TAG, "Already destroyed");
            return;
        }

        String remotePeerId = signalingClient.getPeerIdForAccessId(roomId);
        if (remotePeerId == null) {
            Logger.w(LOG_TAG, "No remotePeerId found");
            return;
        }

        if ("media".equals(type)) {
            if (!closeConnections(mediaConnections, remotePeerId, label)) {
                Logger.d(LOG_TAG, "MediaConnection does not exist");
            }
        }
        else if ("data".equals(type)) {
            if (!closeConnections(dataConnections, remotePeerId, label)) {
                Logger.d(LOG_TAG, "DataConnection does not exist");
            }
        }
        else {
            Logger.e(LOG_TAG, "Unknown connection type: " + type);
        }
    }

    /**
     * Each matching session is closed and then removed; returns false when nothing matched so the
     * caller can log it.
     */
    private static <T extends PeerConnectionSession> boolean closeConnections(
            ConnectionRegistry<T> connectionContainer, String remotePeerId,
            String connectionId) {
        List<T> targetConnections =
                connectionContainer.getConnections(remotePeerId, connectionId);
        if (targetConnections == null || targetConnections.isEmpty()) {
            return false;
        }
        for (T connection : targetConnections) {
            connection.close();
            connectionContainer.remove(connection);
        }
        return true;
    }

    private void notifyPeerError(ServiceError error) {
        reportPeerError(peerEventListener, error);
    }

    /**
     * Delivery is always posted to the executor, so callers must not expect the error before the
     * method returns.
     */
    private void reportPeerError(final PeerErrorListener listener, final ServiceError error) {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                listener.onPeerError(error);
            }
        });
    }

    /**
     * An invalid access id is logged and reported as INVALID_ACCESS_ID when a listener is given;
     * the caller then stops.
     */
    private boolean checkAccessId(String accessId, PeerErrorListener listener) {
        if (!signalingClient.isValidAccessId(accessId)) {
            Logger.e(LOG_TAG, "Invalid Access ID: " + accessId);
            if (listener != null) {
                reportPeerError(listener, new ServiceError(ServiceError.ErrorCode.INVALID_ACCESS_ID,
                        "Invalid Access ID: " + accessId));
            }
            return false;
        }
        return true;
    }

    private boolean checkRoomId(String roomId, PeerErrorListener listener) {
        if (!signalingClient.isValidGroupId(roomId)) {
            Logger.e(LOG_TAG, "Invalid Room ID: " + roomId);
            if (listener != null) {
                reportPeerError(listener, new ServiceError(ServiceError.ErrorCode.INVALID_ROOM_ID,
                        "Invalid Room ID: " + roomId));
            }
            return false;
        }
        return true;
    }

    /**
     * When not signed in, NOT_SIGN_IN is posted to the listener if one exists, and the method
     * returns false.
     */
    private boolean checkSignedIn(PeerErrorListener listener) {
        if (localPeerId == null) {
            Logger.e(LOG_TAG, "Peer does not sign in");
            if (listener != null) {
                reportPeerError(listener,
                        new ServiceError(ServiceError.ErrorCode.NOT_SIGN_IN,
                                "Peer does not sign in"));
            }
            return false;
        }
        return true;
    }

    /**
     * Each media session gets its own analytics objects. Audio settings are applied before the
     * PeerConnection is attached, and the session is registered last, after the PeerConnection
     * exists.
     */
    private MediaCall createMediaConnection(String remotePeerId) {
        AnalyticsFactory factory = new AnalyticsFactory();

        MediaCall MediaCall = new MediaCall(remotePeerId, this,
                executor, factory.createDataConnect(), factory.createDataNetwork(mContext));
        configureAudioQuality(MediaCall);
        final PeerConnection.Observer observer = MediaCall.getPeerConnectionObserver();
        MediaCall.attachPeerConnection(createPeerConnection(observer, remotePeerId));
        mediaConnections.add(remotePeerId, MediaCall);
        return MediaCall;
    }

    private DataConnection createDataConnection(String remotePeerId) {
        DataConnection conn = new DataConnection(remotePeerId, this, executor);
        final PeerConnection.Observer observer = conn.getPeerConnectionObserver();
        conn.attachPeerConnection(createPeerConnection(observer, remotePeerId));
        dataConnections.add(remotePeerId, conn);
        return conn;
    }

    /**
     * Static values from the config are used when any of the three is set. Otherwise settings
     * derive from the local network, capped by the remote's: local WIFI gives 24000/16000, and a
     * remote on 3G lowers that to 16000/8000. With no local network type, codec stays null and
     * both rates stay 0. The max is passed to setSdpBandwidthAudio and the min to
     * setSdpBandwidthVideo.
     */
    private void configureAudioQuality(MediaCall MediaCall) {
        String codec = getAudioCodec();
        int maxBps = getAudioMaxBps();
        int minBps = getAudioMinBps();
        if (codec == null && maxBps == 0 && minBps == 0) {
            NetworkType networkType = networkMonitor.getNetworkType();
            if (networkType != null) {
                codec = "opus";
                switch (networkType) {
                    case BLUETOOTH:
                    case MOBILE_3G:
                        maxBps = 16000;
                        minBps = 8000;
                        break;
                    case MOBILE_4G:
                    case WIFI:
                    case ETHERNET:
                        maxBps = 24000;
                        minBps = 16000;
                        break;
                    default:
                        maxBps = 8000;
                        minBps = 6000;
                        break;
                }
                networkType = getNetworkTypeOf(MediaCall.getPeerId());
                if (networkType != null) {
                    switch (networkType) {
                        case BLUETOOTH:
                        case MOBILE_3G:
                            maxBps = Math.min(maxBps, 16000);
                            minBps = Math.min(minBps, 8000);
                            break;
                        case MOBILE_4G:
                        case WIFI:
                        case ETHERNET:
                            maxBps = Math.min(maxBps, 24000);
                            minBps = Math.min(minBps, 16000);
                            break;
                        default:
                            maxBps = Math.min(maxBps, 8000);
                            minBps = Math.min(minBps, 6000);
                            break;
                    }
                }
            }
            Logger.d(LOG_TAG, "setAudioQuality: " + MediaCall.getPeerId()
                    + " Dynamic audio quality: " + codec + "/" + maxBps + " " + minBps + "bps");
        }
        else {
            Logger.d(LOG_TAG, "setAudioQuality: " + MediaCall.getPeerId()
                    + " PeerOption's static audio quality: " + codec + "/"
                    + maxBps + " " + minBps + "bps");
        }
        MediaCall.setSdpExtra(codec);
        MediaCall.setSdpBandwidthAudio(maxBps);
        MediaCall.setSdpBandwidthVideo(minBps);
    }

    /**
     * Returns true when destroyed, so callers stop on true; the PEER_INVALID error is posted only
     * when a listener exists.
     */
    private boolean checkNotDestroyed(PeerErrorListener listener) {
        if (mIsDestroyed) {
            Logger.e(LOG_TAG, "Peer was destroyed already");
            if (listener != null) {
                reportPeerError(listener, new ServiceError(ServiceError.ErrorCode.PEER_INVALID,
                        "Peer was destroyed already"));
            }
            return true;
        }
        return false;
    }
}
