/*
 * Runs this peer's signaling over a Firebase Realtime Database: sign-in, creating, joining,
 * connecting to, disconnecting from and leaving rooms, and relaying offer, answer, candidate, end
 * and custom messages to other peers by writing into their per-access-id inboxes. Most public
 * methods queue their work on one shared single-thread executor. There the internal methods block
 * on database callbacks through latches bounded by a 30-second timeout, so queued operations run
 * one at a time in call order. Per-room peer state lives in peerInfoContainer and is fed by
 * peerEventListener; this peer's own access id per room comes from the user node. Sign-in must
 * come first, since most operations check myPeerId and userNode.
 */
package com.velnenor.anytimetalk.core;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.velnenor.anytimetalk.core.ServiceError.ErrorCode;
import com.velnenor.anytimetalk.core.analytics.AnalyticsDataNetwork;
import com.velnenor.anytimetalk.core.analytics.AnalyticsDataStore;
import com.velnenor.anytimetalk.core.analytics.AnalyticsFactory;
import com.velnenor.anytimetalk.core.analytics.AnalyticsNetworkInfo;
import com.velnenor.anytimetalk.core.signaling.AnswerMessage;
import com.velnenor.anytimetalk.core.signaling.CandidateMessage;
import com.velnenor.anytimetalk.core.signaling.CustomMessage;
import com.velnenor.anytimetalk.core.signaling.EndMessage;
import com.velnenor.anytimetalk.core.signaling.OfferMessage;
import com.velnenor.anytimetalk.core.signaling.RemoveCandidatesMessage;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.IceCandidate;
import org.webrtc.PeerConnection;
import org.webrtc.SessionDescription;

/**
 * Implements SignalingClient on top of NodeFactory nodes, an AuthManager session and direct
 * DatabaseUtils references. Public query methods such as getOnlineState read local caches and
 * return at once. Public action methods hand their work to getExecutorService() and report back
 * through roomListener or the per-call listener. A timeout in any blocking wait usually ends with
 * resetNode.reset(), which lets the next operation start from a reset connection-status node.
 */
class FirebaseRoomController implements SignalingClient {

    private static final String LOG_TAG = "w";

    /**
     * The upper bound for every blocking wait and for every TimeoutListener write in this class. A
     * wait that runs past it throws TimeoutException from LatchValue.awaitValue or the
     * Blocking*Listener await methods. Write completions that come later than this are reported
     * through onTimeout instead.
     */
    private static final long AWAIT_TIMEOUT_MS = 30000L;

    /**
     * Static, so every controller instance shares one worker thread. Keeping all *Internal methods
     * on that single thread serialises them, which the many unsynchronised fields depend on.
     * getExecutorService() creates the executor lazily and creates a new one if it has been shut
     * down.
     */
    private static ExecutorService executorService;

    /**
     * Completion listeners that only log the outcome under their name. They are passed to
     * fire-and-forget writes whose result no caller waits for.
     */
    private final LoggingCompletionListener setValueTag = new LoggingCompletionListener("setValue");
    private final LoggingCompletionListener removeValueTag = new LoggingCompletionListener("removeValue");
    private final LoggingCompletionListener cancelOnDisconnectTag = new LoggingCompletionListener("OnDisconnect-cancel");

    /**
     * Rooms this peer has joined. It is filled on join success and on invitation events, and
     * emptied by leave. A copy-on-write list lets the getters called from other threads read it
     * while executor tasks change it, and lets the leave-all loop iterate a stable snapshot.
     */
    private final CopyOnWriteArrayList<String> joinedRoomIds = new CopyOnWriteArrayList<>();

    /**
     * Holds a PeerInfo per peer id per room, plus the access ids reserved in each room. Event
     * callbacks, the senders and the public getters all read or update entries here by (peerId,
     * roomId).
     */
    private final PeerStore peerInfoContainer = new PeerStore();

    private final AuthManager firebaseSession;
    private final NodeFactory nodeFactory;
    private final TokenExpiryStore networkTokenStore;
    /**
     * Reset after any blocking wait times out, so a stalled connection does not keep failing later
     * operations.
     */
    private final NodeFactory.ConnectionStatusNode resetNode;
    /**
     * Starts listening in the constructor. Its offset turns the local clock into server time in
     * getServerTime, which drives token expiry and deep-link expiry checks.
     */
    private final NodeFactory.ServerTimeOffsetNode serverTimeNode;

    /**
     * Receives every event and result that is not tied to a per-call listener. These include
     * sign-in, room joins and connections, peer state changes, ICE servers and general signaling
     * errors.
     */
    private final SignalingClient.Listener roomListener;
    private final Context mContext;
    /**
     * Main-looper handler handed to NodeFactory and to every TimeoutListener, so the write
     * timeouts are timed on the main thread. destroyInternal clears it first, so no timeout fires
     * after teardown.
     */
    private final Handler mMainHandler;

    /**
     * Null means not signed in. It is volatile because it is written on the executor and in the
     * sign-out callbacks, and read by query methods that may run on other threads. It is also
     * compared with peer ids in event callbacks to tell this peer's own entries apart.
     */
    private volatile String myPeerId;
    /**
     * The room whose join, direct and offline nodes are live. connectToRoomInternal sets it and
     * disconnectFromRoomInternal clears it. It is kept apart from joinedRoomIds because a peer can
     * be a member of many rooms but connected to one.
     */
    private String connectedRoomId;
    /**
     * The room that was connected before the last disconnect. sendEnd falls back to it, so an end
     * message can still reach the remote peer after the local side has already disconnected.
     */
    private String lastConnectedRoomId;

    /**
     * Set by onSignedInInternal. Its room map gives this peer's access id per room through
     * getAccessIdForRoom, so a null user node makes every access-id lookup return null.
     */
    private NodeFactory.UserNode userNode;
    /**
     * This peer's presence entry in the connected room. It is null when not connected, and
     * getOnlineState then reports every peer as OFFLINE.
     */
    private NodeFactory.JoinNode joinNode;
    /**
     * These two nodes carry the network-token refresh exchange. The request-code node waits for a
     * code from the server, and the ICE-servers node receives the issued servers and their expiry.
     */
    private NodeFactory.RequestCodeNode requestCodeNode;
    private NodeFactory.IceServersNode networkTokenNode;
    /**
     * The attestation in progress for a request code. Cancelling it and setting it to null tells
     * the pending result callback in attestAndRefresh not to send its result.
     */
    private NetworkAttestation.Cancelable attestationTask;
    /**
     * Inbox nodes under this peer's access id in the connected room: one for direct signaling and
     * one for offline messages. signOutSimplyInternal checks whether they exist to decide whether
     * a database connection is still in use.
     */
    private NodeFactory.DirectNode directNode;
    private NodeFactory.MessageNode offlineNode;
    /**
     * Set only by setAnalyticsFactory on the executor. It stays null until then, and every use
     * checks for null first.
     */
    private AnalyticsDataStore networkInfoStore;

    /**
     * Turns node events from NodeFactory into updates of peerInfoContainer and roomListener calls.
     * Remote peers are found through their access id. This peer's own entries are matched by
     * comparing with getAccessIdForRoom or myPeerId.
     */
    private final NodeFactory.NodeEventListener peerEventListener = new NodeFactory.NodeEventListener() {

        @Override
        public void onJoinChanged(final String roomId, final PeerInfo peerInfo) {
            final String accessId = peerInfo.accessId;
            Logger.debug(LOG_TAG, "onPeerUserJoined");

            final String peerId;
            if (accessId.equals(getAccessIdForRoom(roomId))) {
                peerId = peerInfo.peerId;
            } else {
                // Get peerId corresponding to accessId
                peerId = peerInfoContainer.findPeerByAccessId(accessId, roomId);
            }

            // An access id that has no bound peer id yet cannot be mapped to a PeerInfo, so the
            // event is dropped after a warning.
            if (peerId == null) {
                logWarning("PeerUserInfoChanged", "logic error: peer id should be gotten by access id");
                return;
            }

            // Find current peer info
            final PeerInfo currentInfo = peerInfoContainer.getPeerInfo(peerId, roomId);
            if (currentInfo == null) {
                logWarning("PeerUserInfoChanged", "logic error: PeerUserInfo should be gotten");
                return;
            }

            // The old status and reserved flag must be captured before the copy below overwrites
            // them. The change notifications compare against these copies.
            final PeerStatus prevStatus = currentInfo.status;
            final boolean prevReserved = currentInfo.reserved;

            // Only this peer's own talk state goes to onNetworkStateChanged. The comparison has to
            // come before the copy below, or it would always see equal values.
            if (peerId.equals(myPeerId) && currentInfo.talkState != peerInfo.talkState) {
                Logger.debug(LOG_TAG, "NetworkStateChanged:= " + currentInfo.talkState + " -> " + peerInfo.talkState);
                Logger.debug(LOG_TAG, "onNetworkStateChanged:= " + peerInfo.talkState);
                roomListener.onNetworkStateChanged(peerInfo.talkState);
            }

            // Update peerInfo if exists.
            currentInfo.status = peerInfo.status;
            currentInfo.statusTimestamp = peerInfo.statusTimestamp;
            currentInfo.talkState = peerInfo.talkState;
            currentInfo.reserved = peerInfo.reserved;

            if (!peerId.equals(myPeerId)) {
                // Example: with visible false, a change from ONLINE to ONLINE sends nothing, while
                // ONLINE to OFFLINE sends onPeerFound with joined=false. With visible true, a
                // notification is sent even if the status did not change.
                if (currentInfo.visible || (prevStatus != currentInfo.status)) {
                    boolean onlineStateOnly = false;
                    notifyPeerStateChanged(roomId, peerId, currentInfo.status, onlineStateOnly);
                }
                // A change of the reserved flag goes out through notifyPeerAccessIdBound, which
                // reports it as onRemoteDisconnected.
                if (prevReserved != currentInfo.reserved) {
                    notifyPeerAccessIdBound(roomId, peerId, currentInfo.reserved);
                }
            }

            // Cleared after each update, so a later event with the same status stays quiet unless
            // something sets visible again.
            currentInfo.visible = false;
        }

        @Override
        public void onMemberChanged(final String roomId, final PeerInfo peerInfo, final boolean invited) {
            Logger.debug(LOG_TAG, "onPeerUserAdded");

            // The member must already be bound to a peer id through the access-id events;
            // otherwise nothing is stored.
            String peerId = peerInfoContainer.findPeerByAccessId(peerInfo.accessId, roomId);

            if (peerId == null) {
                logWarning("PeerUserInfoChanged", "Access ID has not bound Peer ID");
                return;
            }

            // When addPeer yields null, the existing entry is fetched instead. The same pattern
            // recurs wherever a PeerInfo is bound in this class.
            PeerInfo currentInfo = peerInfoContainer.addPeer(peerId, roomId);
            if (currentInfo == null) {
                currentInfo = peerInfoContainer.getPeerInfo(peerId, roomId);
            }
            if (currentInfo != null) {
                if (peerInfo.displayName != null) {
                    currentInfo.displayName = peerInfo.displayName;
                }
                if (peerInfo.lastUpdated > 0) {
                    currentInfo.lastUpdated = peerInfo.lastUpdated;
                }
            }

            if (invited) {
                if (peerInfo.accessId.equals(getAccessIdForRoom(roomId))) {
                    // Recording the join and notifying on the executor keeps this in order with
                    // executor tasks such as leaveRoomInternal, which also changes joinedRoomIds.
                    // The null listener passed to onJoinedToRoom marks it as a join not requested
                    // by a caller.
                    getExecutorService().execute(new Runnable() {
                        @Override
                        public void run() {
                            joinedRoomIds.addIfAbsent(roomId);
                            roomListener.onJoinedToRoom(roomId, null);
                        }
                    });
                } else {
                    PeerStatus status;
                    if (currentInfo != null) {
                        status = currentInfo.status;
                    } else {
                        logError("PeerUserInfoChanged", "PeerUserInfoContainer logic error");
                        status = PeerStatus.OFFLINE;
                    }
                    boolean onlineStateOnly = true;
                    notifyPeerStateChanged(roomId, peerId, status, onlineStateOnly);
                }
            }
        }

        @Override
        public void onJoinRemoved(final String roomId, final PeerInfo peerInfo) {
            Logger.debug(LOG_TAG, "onPeerUserRemoved");

            final String accessId = peerInfo.accessId;
            final String peerId;
            if (accessId.equals(getAccessIdForRoom(roomId))) {
                peerId = peerInfo.peerId;
            } else {
                // Get peerId corresponding to accessId
                peerId = peerInfoContainer.findPeerByAccessId(accessId, roomId);
            }

            if (peerId == null) {
                logWarning("PeerUserInfoChanged", "logic error: peer id should be gotten by access id");
                return;
            }

            // Find current peer info and update peerInfo if exists.
            final PeerInfo currentInfo = peerInfoContainer.getPeerInfo(peerId, roomId);
            if (currentInfo != null) {
                currentInfo.status = PeerStatus.OFFLINE;
                currentInfo.statusTimestamp = 0;
                currentInfo.talkState = null;
                currentInfo.reserved = false;

                if (!peerId.equals(myPeerId)) {
                    notifyPeerStateChanged(roomId, peerId, PeerStatus.OFFLINE, false);
                }
            } else {
                logWarning("PeerUserInfoChanged", "logic error: PeerUserInfo should be gotten");
            }
        }

        @Override
        public void onRoomError(final String roomId, final String accessId,
                                    ErrorCode errorCode, final String message) {
            getExecutorService().execute(new Runnable() {
                @Override
                public void run() {
                    logInfo("PeerUserInfoChanged", message);
                    peerInfoContainer.removeGroup(roomId);
                }
            });

            // We are removed.
            String myAccessId = getAccessIdForRoom(roomId);
            logInfo("PeerUserInfoChanged", "onError: accessId=" + accessId + " current myAccessId=" + myAccessId);
            if (accessId.equals(myAccessId) && errorCode == ErrorCode.REMOVED_FROM_ROOM) {
                final ServiceError serviceError = new ServiceError(errorCode, message);
                getExecutorService().execute(new Runnable() {
                    @Override
                    public void run() {
                        roomListener.onPeerErrorNotified(serviceError);
                    }
                });
                leaveRoom(roomId, (PeerLeftListener) null);
            }
        }

        @Override
        public void onMemberRemoved(final String roomId, String accessId) {
            String peerId = peerInfoContainer.findPeerByAccessId(accessId, roomId);
            if (peerId == null) {
                logWarning("PeerUserInfoChanged", "Access ID is not bound to Peer ID");
                return;
            }

            PeerInfo peerInfo = peerInfoContainer.getPeerInfo(peerId, roomId);
            if (peerInfo != null) {
                peerInfo.displayName = null;
                peerInfo.lastUpdated = 0;
            }

            final String finalPeerId = peerId;
            getExecutorService().execute(new Runnable() {
                @Override
                public void run() {
                    roomListener.onRemoteLeft(roomId, finalPeerId);
                }
            });
        }

        @Override
        public void onRequestCodeChanged(final String roomId, final String requestCode) {
            getExecutorService().execute(new Runnable() {
                @Override
                public void run() {
                    logInfo("PeerUserInfoChanged", "onRequestCodeUpdated code=" + requestCode);
                    if (requestCode == null) {
                        final long now = getServerTime();
                        requestRefreshCode(now);
                    } else {
                        if (requestCodeNode != null) {
                            disposeListener(requestCodeNode, false, null);
                        }
                        reuseNetworkToken(roomId);
                        attestAndRefresh(roomId, requestCode);
                    }
                }
            });
        }

        @Override
        public void onRoomAccessChanged(final String roomId, String peerId, final String accessId, final boolean reserved) {
            if (reserved) {
                if (!TextUtils.isEmpty(peerId)) {
                    // Remove Previous bound peerId(can get from previous access id)
                    peerInfoContainer.removePeer(peerId, roomId);
                } else {
                    // With no peer id in the event, the bound peer is found through the access id
                    // so that its stale binding can be cleared.
                    String boundPeerId = peerInfoContainer.findPeerByAccessId(accessId, roomId);
                    if (boundPeerId != null) {
                        PeerInfo peerInfo = peerInfoContainer.getPeerInfo(boundPeerId, roomId);
                        if (peerInfo != null) {
                            peerInfo.accessId = null;
                        }
                    }
                }
                peerInfoContainer.removeReservedAccessId(accessId, roomId);
            } else {
                if (TextUtils.isEmpty(peerId)) {
                    peerInfoContainer.addReservedAccessId(accessId, roomId);
                    Logger.debug("PeerUserInfoChanged", "accessId reserve completed.");
                } else {
                    // The peer entry is created on demand, so an access id can be bound before any
                    // presence or member event has arrived for that peer.
                    PeerInfo peerInfo = peerInfoContainer.addPeer(peerId, roomId);
                    if (peerInfo == null) {
                        peerInfo = peerInfoContainer.getPeerInfo(peerId, roomId);
                    }
                    if (peerInfo != null) {
                        peerInfo.accessId = accessId;
                    }
                    peerInfoContainer.removeReservedAccessId(accessId, roomId);
                }
            }
            notifyPeerAccessChanged(roomId, peerId, accessId, reserved);
        }

        @Override
        public void onJoinsRefreshed(String roomId, List<String> accessIds) {
            List<String> previousPeerIds = peerInfoContainer.getPeersOf(roomId);
            for (String peerId : previousPeerIds) {
                PeerInfo prevPeerUser = peerInfoContainer.getPeerInfo(peerId, roomId);
                if (prevPeerUser != null
                        && prevPeerUser.accessId != null
                        && prevPeerUser.status != PeerStatus.OFFLINE
                        && !accessIds.contains(prevPeerUser.accessId)) {
                    onJoinRemoved(roomId, prevPeerUser);
                }
            }
        }

        @Override
        public void onIceServers(final String roomId, final List<DatabaseUtils.IceServer> iceServers) {
            getExecutorService().execute(new Runnable() {
                @Override
                public void run() {
                    logInfo("PeerUserInfoChanged", "onIceServerUpdated");

                    for (DatabaseUtils.IceServer iceServer : iceServers) {
                        String uri = iceServer.getUri();
                        String username = (iceServer.getUsername() != null) ? iceServer.getUsername() : "";
                        String password = (iceServer.getPassword() != null) ? iceServer.getPassword() : "";

                        PeerConnection.IceServer ice = new PeerConnection.IceServer(uri, username, password);
                        roomListener.onIceServerAdded(roomId, ice);

                        // Servers without an expiry leave the stored refresh time as it was.
                        Long expires = iceServer.getExpiry();
                        if (expires != null) {
                            // Refresh twelve hours before the token expires
                            networkTokenStore.putExpiry(roomId, expires - 43200000L);
                        }
                    }
                }
            });
        }

        @Override
        public void onRoomFound(final String roomId, final String peerId, final String accessId) {
            if (!TextUtils.isEmpty(accessId)) {
                PeerInfo peerInfo = peerInfoContainer.addPeer(myPeerId, roomId);
                if (peerInfo == null) {
                    peerInfo = peerInfoContainer.getPeerInfo(myPeerId, roomId);
                }
                if (peerInfo != null) {
                    peerInfo.accessId = accessId;
                }
            }
        }
    };

    /**
     * Builds the session, the node factory and the two long-lived nodes. Sign-in results that
     * arrive through the session's own listener, and not from a signIn call, are routed to
     * onSignedInInternal with a null listener. Failures from that listener go to
     * roomListener.onPeerErrorNotified.
     */
    FirebaseRoomController(Context context, SignalingClient.Listener listener) {
        mContext = context;
        roomListener = listener;
        mMainHandler = new Handler(Looper.getMainLooper());

        AuthManager.SignInListener internalSignInListener = new AuthManager.SignInListener() {
            @Override
            public void onSignInResult(final String peerId, final ServiceError serviceError) {
                if (peerId != null) {
                    getExecutorService().execute(new Runnable() {
                        @Override
                        public void run() {
                            onSignedInInternal(peerId, null);
                        }
                    });
                } else if (serviceError != null) {
                    getExecutorService().execute(new Runnable() {
                        @Override
                        public void run() {
                            roomListener.onPeerErrorNotified(serviceError);
                        }
                    });
                }
            }
        };

        // Created before NodeFactory because the factory's nodes need the session.
        firebaseSession = new AuthManager(context, internalSignInListener);

        nodeFactory = new NodeFactory(firebaseSession, roomListener, peerEventListener, mMainHandler);

        resetNode = nodeFactory.newConnectionStatusNode();

        serverTimeNode = nodeFactory.newServerTimeOffsetNode();
        // Listening starts at once, so getServerTime is corrected as soon as an offset arrives.
        // Until then the offset comes from the node as it stands.
        serverTimeNode.startListening();

        networkTokenStore = new TokenExpiryStore(mContext);
    }

    /**
     * Turns the callback-based getAuthState into a blocking call on the executor. It returns the
     * first reported state, which can be null. It throws TimeoutException if no state arrives
     * within 30 seconds.
     */
    private AuthManager.AuthState awaitSignInState() throws InterruptedException, TimeoutException {
        final LatchValue<AuthManager.AuthState> authState = new LatchValue<>(1, null);
        AuthManager.AuthStateListener listener = new AuthManager.AuthStateListener() {
            @Override
            public void onAuthState(AuthManager.AuthState state) {
                authState.setValue(state);
                authState.countDown();
            }
        };

        firebaseSession.getAuthState(null, listener);
        return authState.awaitValue(AWAIT_TIMEOUT_MS, TimeUnit.MILLISECONDS);
    }

    /**
     * Reads the keys under the user's rooms node once and returns them as room ids. On a database
     * error or a denied permission, no value is set, so the null default becomes an empty list.
     * Callers therefore see "no rooms" instead of an error; a timeout still throws.
     */
    private List<String> getMyRoomsSync() throws InterruptedException, TimeoutException {
        BlockingValueListener<List<String>> bvListener = new BlockingValueListener<List<String>>(true, null) {
            @Override
            protected void onError(com.google.firebase.database.DatabaseError error) {
                logWarning("getMyRoomsSync", "Get user rooms error: " + error);
                checkTokenError(error);
            }

            @Override
            protected void onPermissionDenied(com.google.firebase.database.DatabaseError error) {
                logWarning("getMyRoomsSync", "Get user rooms error: " + error);
            }

            @Override
            protected void onData(com.google.firebase.database.DataSnapshot snapshot) {
                int size = (int) snapshot.getChildrenCount();
                List<String> rooms = new ArrayList<>(size);
                for (com.google.firebase.database.DataSnapshot item : snapshot.getChildren()) {
                    String roomId = item.getKey();
                    rooms.add(roomId);
                }
                setValue(rooms);
            }
        };
        DatabaseUtils.userRef(myPeerId).child("rooms").addListenerForSingleValueEvent(bvListener);
        List<String> rooms = bvListener.awaitValue(AWAIT_TIMEOUT_MS, TimeUnit.MILLISECONDS);
        if (rooms == null) {
            rooms = Collections.emptyList();
        }
        return rooms;
    }

    private void refreshAuthToken() {
        firebaseSession.scheduleTokenCheck();
    }

    /**
     * Tears everything down on the executor without deleting any database data: each dispose
     * passes removeValue=false. Pending main-thread timeouts are removed first, so none fires
     * after teardown. Room nodes and the attestation go before the node factory is cleared. The
     * user node goes after the peer state. The session is destroyed last, just before
     * roomListener.onRtcClientDestroyed.
     */
    private void destroyInternal() {
        mMainHandler.removeCallbacksAndMessages(null);
        disposeListener(joinNode, false, null);
        disposeListener(requestCodeNode, false, null);
        disposeListener(networkTokenNode, false, null);
        disposeListener(directNode, false, null);
        disposeListener(offlineNode, false, null);
        if (attestationTask != null) {
            attestationTask.cancel();
            attestationTask = null;
        }
        nodeFactory.clearChildNodes();
        nodeFactory.clearMemberNodes();
        nodeFactory.clearRoomSubNodes();
        nodeFactory.clearPresetNodes();
        peerInfoContainer.clearAll();
        disposeListener(userNode, false, null);
        nodeFactory.clearAll();
        firebaseSession.destroy();
        roomListener.onRtcClientDestroyed();
    }

    private String getConnectedRoomId() {
        return connectedRoomId;
    }

    private String getLastConnectedRoomId() {
        return lastConnectedRoomId;
    }

    /**
     * Both fields are needed because the user node supplies every access id. A failure is reported
     * to roomListener as NOT_SIGN_IN, not to a per-call listener.
     */
    private boolean checkSignedIn() {
        if (myPeerId == null || userNode == null) {
            Logger.error(LOG_TAG, "Not signed in");
            postSignalingError(ErrorCode.NOT_SIGN_IN, "Not signed in");
            return false;
        }
        return true;
    }

    /**
     * Example shape: "AID_" followed by a 36-character random UUID. Neither part contains a
     * character that isValidFirebaseKey rejects, so the id is always usable as a database key.
     */
    private String generateAccessId() {
        return "AID_" + UUID.randomUUID().toString();
    }

    /**
     * Resolves this peer's access id for the connected room. It is null when no room is connected
     * or when the user node has no entry for the room.
     */
    private String getMyAccessIdOfConnectedRoom() {
        String roomId = getConnectedRoomId();
        if (roomId == null) {
            Logger.debug(LOG_TAG, "Any room ID does not exist");
            return null;
        }
        return getAccessIdForRoom(roomId);
    }

    /**
     * Guards the Dynamic Links calls, which need Google Play services. Any state other than 0 is
     * logged with its error string and gives false.
     */
    private boolean isGooglePlayServicesAvailable() {
        com.google.android.gms.common.GoogleApiAvailability controller = com.google.android.gms.common.GoogleApiAvailability.getInstance();
        int state = controller.isGooglePlayServicesAvailable(mContext);
        // 0 means the services are available
        if (state == 0) {
            return true;
        }
        Logger.warn(LOG_TAG, "Google Play Services is not available: " + controller.getErrorString(state));
        return false;
    }

    private Uri buildInvitationUri(String scheme, String host,
                                   String key, String roomId,
                                   String accessId, String expires) {
        Uri.Builder builder = new Uri.Builder();
        builder.scheme(scheme);
        builder.authority(host);
        builder.appendQueryParameter("action", "invite");
        builder.appendQueryParameter("key", key);
        builder.appendQueryParameter("group_id", roomId);
        builder.appendQueryParameter("api_version", String.valueOf(DeviceInfo2.getApiVersion(mContext)));

        if (expires != null) {
            builder.appendQueryParameter("expires", expires);
        }
        if (accessId != null) {
            builder.appendQueryParameter("access_id", accessId);
        }

        return builder.build();
    }

    /**
     * Undoes a failed createNewRoom. It deletes the room tree and removes the room from the user's
     * room list, without waiting for either write.
     */
    private void detachRoomListener(com.google.firebase.database.DatabaseReference roomRef, String roomId) {
        roomRef.removeValue(removeValueTag);
        userNode.removeRoom(roomId, removeValueTag);
    }

    /**
     * Errors not tied to a caller's listener go to roomListener.onPeerErrorNotified, posted on the
     * executor.
     */
    private void postSignalingError(final ErrorCode errorCode, final String message) {
        Logger.debug(LOG_TAG, "performSignalingError: " + errorCode + " : " + message);
        final ServiceError serviceError = new ServiceError(errorCode, message);
        getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                roomListener.onPeerErrorNotified(serviceError);
            }
        });
    }

    /**
     * A null listener means the caller asked for no result, so the error is only logged.
     */
    private void postPeerError(final PeerErrorListener listener, final ErrorCode errorCode, final String message) {
        Logger.debug(LOG_TAG, "performPeerError: " + errorCode + " : " + message + " to " + listener);

        if (listener == null) {
            return;
        }

        final ServiceError serviceError = new ServiceError(errorCode, message);
        getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                listener.onPeerError(serviceError);
            }
        });
    }

    private void postPeerError(final PeerErrorListener listener, final ServiceError serviceError) {
        Logger.debug(LOG_TAG, "performPeerError: " + serviceError.errorCode + " : " + serviceError.errorMessage + " to " + listener);

        if (listener == null) {
            return;
        }

        getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                listener.onPeerError(serviceError);
            }
        });
    }

    /**
     * A failure tied to a session is reported straight to the session. Only sends without a
     * session fall back to the room-wide error path.
     */
    private void postSendFailure(final PeerConnectionSession session, String message) {
        if (session != null) {
            session.reportError(new ServiceError(ErrorCode.SIGNALING_FAILED, message));
            return;
        }
        postSignalingError(ErrorCode.SIGNALING_FAILED, message);
    }

    /**
     * Builds a long Dynamic Link for one package, appends extra query parameters and asks for a
     * short link. Results from the calls for all packages collect in the shared uriMap.
     * onUriCreated fires once the map holds `length` entries. Example: with two package names, the
     * second short link to succeed triggers the callback with both links. A failure posts
     * CREATE_LINK_FAILED.
     */
    private void createShortLink(final String domainUriPrefix, final Uri sourceUri, final UriCreatedListener listener, final String packageName,
                                 final HashMap<String, Uri> uriMap, final int length) {
        Uri playStoreUri = Uri.parse("https://play.google.com/store/apps/details?id=com.example.companion");

        com.google.firebase.dynamiclinks.DynamicLink.AndroidParameters androidParams = new com.google.firebase.dynamiclinks.DynamicLink.AndroidParameters.Builder(packageName).build();

        com.google.firebase.dynamiclinks.DynamicLink.IosParameters iosParams = new com.google.firebase.dynamiclinks.DynamicLink.IosParameters.Builder("com.example.companion.ios").setFallbackUrl(playStoreUri)
                .build();

        com.google.firebase.dynamiclinks.DynamicLink.Builder dynamicLinkBuilder = com.google.firebase.dynamiclinks.FirebaseDynamicLinks.getInstance().createDynamicLink().setLink(sourceUri).setDomainUriPrefix(domainUriPrefix)
                .setAndroidParameters(androidParams).setIosParameters(iosParams);
        // The long link is built once, extended by appendPlayStoreParams, and then fed back as the
        // long link from which the short link is made.
        Uri longLink = appendPlayStoreParams(dynamicLinkBuilder.buildDynamicLink().getUri());
        Logger.debug(LOG_TAG, "Long link: " + longLink.toString());

        // Build the short link from the extended long link
        dynamicLinkBuilder.setLongLink(longLink).setDomainUriPrefix(domainUriPrefix).buildShortDynamicLink().addOnSuccessListener(new com.google.android.gms.tasks.OnSuccessListener<com.google.firebase.dynamiclinks.ShortDynamicLink>() {
            @Override
            public void onSuccess(com.google.firebase.dynamiclinks.ShortDynamicLink result) {
                Logger.debug(LOG_TAG, "createDynamicLink:onSuccess");
                Uri deepLink = null;
                if (result != null) {
                    deepLink = result.getShortLink();
                }
                if (deepLink != null) {
                    Logger.debug(LOG_TAG, "short link uri: " + deepLink.toString());
                    if (listener != null) {
                        uriMap.put(packageName, deepLink);
                        if (uriMap.size() == length) {
                            listener.onUriCreated(uriMap);
                        }
                    }
                } else {
                    Logger.debug(LOG_TAG, "failed to create short dynamic link");
                    if (listener != null) {
                        ServiceError error = new ServiceError(ErrorCode.CREATE_LINK_FAILED, "failed to create short dynamic link");
                        postPeerError(listener, error);
                    }
                }
            }
        }).addOnFailureListener(new com.google.android.gms.tasks.OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                String message = "createDynamicLink:onFailure: " + e.getMessage();
                Logger.debug(LOG_TAG, message);
                postPeerError(listener, new ServiceError(ErrorCode.CREATE_LINK_FAILED, message));
            }
        });
    }

    /**
     * Checks in order before writing a signaling message to a remote peer's direct inbox: a room
     * is connected, the peer is known and not OFFLINE, a MediaCall session needs the peer in
     * ONLINE_TALK, and the peer has an access id. The first failing check reports through
     * postSendFailure and stops.
     */
    private void sendDirectMessageToPeer(final String peerId, final SignalingMessage message,
                                         final PeerConnectionSession session) {
        final String roomId = getConnectedRoomId();
        if (roomId == null) {
            Logger.warn(LOG_TAG, "Connected Room ID was lost, cancel sendDirectMessage: \"" + message.getType() + "\"");
            postSendFailure(session, message.getType() + ": not connect any rooms");
            return;
        }

        final PeerInfo peerInfo = peerInfoContainer.getPeerInfo(peerId, roomId);
        if (peerInfo == null || peerInfo.status == PeerStatus.OFFLINE) {
            Logger.warn(LOG_TAG, "The remote peer is not online, cancel sendDirectMessage: \"" + message.getType() + "\"");
            postSendFailure(session, message.getType() + ": remote peer is not online");
            return;
        }

        if (session instanceof MediaCall && peerInfo.status != PeerStatus.ONLINE_TALK) {
            Logger.warn(LOG_TAG, "The remote peer is not online talk, cancel sendDirectMessage: \"" + message.getType() + "\"");
            postSendFailure(session, message.getType() + ": remote peer is not online talk");
            return;
        }

        if (peerInfo.accessId == null) {
            Logger.warn(LOG_TAG, "Access ID of the remote peer cannot be gotten, cancel sendDirectMessage: \"" + message.getType() + "\"");
            postSendFailure(session, message.getType() + ": Access ID of the remote peer cannot be gotten");
            return;
        }

        writeDirectMessage(roomId, peerInfo.accessId, message, session);
    }

    /**
     * The visible argument is stored as the event's joined flag. Invitation events pass true,
     * while presence changes and removals pass false.
     */
    private void notifyPeerStateChanged(final String roomId, final String peerId, final PeerStatus status, final boolean visible) {
        final RemoteFoundEvent event = new RemoteFoundEvent();
        event.peerId = peerId;
        event.status = status;
        event.joined = visible;
        getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                roomListener.onPeerFound(roomId, event);
            }
        });
    }

    /**
     * Serialises the message with its type, wraps it with the sender's peer id, and appends it
     * under the target access id's direct inbox. A JSON error fails at once. A write error other
     * than PERMISSION_DENIED, or no reply within 30 seconds, reports a send failure to the session
     * or to roomListener.
     */
    private void writeDirectMessage(String roomId, String targetAccessId, final SignalingMessage message,
                                    final PeerConnectionSession session) {
        String mbody;
        try {
            mbody = message.toJsonWithType(new JSONObject()).toString();
        } catch (JSONException e) {
            Logger.error(LOG_TAG, "Failed to sendDirectMessage: \"" + message.getType() + "\" " + e.toString());
            postSendFailure(session, message.getType() + ": json error");
            return;
        }

        DatabaseUtils.TextMessage textMessage = new DatabaseUtils.TextMessage(message.getPeerId(), mbody);
        Map<String, Object> dataMap = textMessage.toMap();

        TimeoutListener timeoutListener = new TimeoutListener(mMainHandler, "setValue") {
            @Override
            protected void onFailure(com.google.firebase.database.DatabaseError error) {
                // Permission denied is ignored
                if (error.getCode() != com.google.firebase.database.DatabaseError.PERMISSION_DENIED) {
                    postSendFailure(session, message.getType() + ": server error");
                }
            }

            @Override
            protected void onTimeout() {
                postSendFailure(session, message.getType() + ": timeout");
            }
        };

        // push() is used to write the message under a new child, so messages are not meant to
        // overwrite each other.
        com.google.firebase.database.DatabaseReference dataRef = DatabaseUtils.directSignalingRef(roomId, targetAccessId).push();
        // push() creates a new key for each message, so several messages to the same peer are
        // stored side by side and none overwrites another.
        dataRef.setValue(dataMap, timeoutListener.withTimeout(AWAIT_TIMEOUT_MS));
    }

    /**
     * The last, asynchronous step of a join: it writes this peer's presence under
     * members/<accessId>. On failure, the access id and the room data are removed on the executor
     * and JOIN_FAILED is posted. On success, the room is marked joined and its nodes are attached.
     * When a listener was given, this peer also subscribes to the messaging topic named after the
     * room and roomListener is told. A timeout is only logged.
     */
    private void addMemberToRoom(final String roomId, final String accessId,
                                 final String displayName, final PeerJoinedListener listener) {
        // add room member
        Map<String, Object> dataMap = new DatabaseUtils.UserPresence(displayName).toMap();

        TimeoutListener timeoutListener = new TimeoutListener(mMainHandler, "setValue") {
            @Override
            protected void onFailure(com.google.firebase.database.DatabaseError error) {
                logWarning("addMemberToRoom", "Join room error: " + roomId + " : " + error);
                checkTokenError(error);

                getExecutorService().execute(new Runnable() {
                    @Override
                    public void run() {
                        removeAccessIdFromRoom(roomId, accessId, false);
                        removeRoomListeners(roomId, accessId);
                    }
                });

                postPeerError(listener, ErrorCode.JOIN_FAILED, "Join room error");
            }

            @Override
            protected void onSuccess() {
                getExecutorService().execute(new Runnable() {
                    @Override
                    public void run() {
                        joinedRoomIds.addIfAbsent(roomId);
                        // The child, member, room and preset nodes are the same set that
                        // joinRoomInternal attaches for an existing membership. Together they
                        // drive peerEventListener for this room.
                        nodeFactory.obtainChildNode(roomId).attach();
                        nodeFactory.obtainMemberNode(roomId, accessId).attach();
                        nodeFactory.obtainRoomSubNode(roomId).startListening();
                        nodeFactory.obtainPresetNode(roomId, firebaseSession).attach();
                        // Only a caller-requested join subscribes to the room topic and notifies
                        // roomListener. A null listener joins silently.
                        if (listener != null) {
                            com.google.firebase.messaging.FirebaseMessaging.getInstance().subscribeToTopic(roomId);
                            roomListener.onJoinedToRoom(roomId, listener);
                        }
                    }
                });
            }

            @Override
            protected void onTimeout() {
                logWarning("addMemberToRoom", "Join room timeout: " + roomId);
            }
        };

        DatabaseUtils.roomMembersRef(roomId).child(accessId).setValue(dataMap, timeoutListener.withTimeout(AWAIT_TIMEOUT_MS));
    }

    private boolean checkSignedInOrNotify(PeerErrorListener listener) {
        if (myPeerId == null || userNode == null) {
            Logger.error(LOG_TAG, "Not signed in");
            postPeerError(listener, ErrorCode.NOT_SIGN_IN, "Not signed in");
            return false;
        }
        return true;
    }

    // Returns false if node is null.
    private boolean disposeListener(DatabaseNode node, boolean removeValue, com.google.firebase.database.DatabaseReference.CompletionListener listener) {
        if (node == null) {
            return false;
        }
        if (node instanceof ChildListener) {
            ((ChildListener) node).detach();
        } else if (node instanceof ValueListener) {
            ((ValueListener) node).release();
        }
        if (removeValue) {
            if (listener == null) {
                listener = removeValueTag;
            }
            node.removeValue(listener);
        }
        nodeFactory.removeReference(node);

        return true;
    }

    /**
     * Clears this peer's join, direct and offline data for a room, one signal type at a time,
     * through removeFromSourceInternal. A null room id disposes the live nodes with no path-based
     * delete and is logged as "(all)". With a leave listener, the first failing type stops the
     * loop. Without one, every type is tried, and the returned value is the result for the last
     * type.
     */
    private boolean removeFromSource(final String roomId, final PeerLeftListener postLeaveListener, final String accessId) {
        String targetRoomId = (roomId != null) ? roomId : "(all)";
        boolean result = false;

        for (DatabaseUtils.SignalType type : DatabaseUtils.SignalType.values()) {
            String procInfo = null;
            ChildListener targetListener = null;
            com.google.firebase.database.DatabaseReference targetRef = null;
            switch (type) {
                case JOIN:
                    procInfo = "removeJoin";
                    targetListener = joinNode;
                    if (roomId != null && accessId != null) {
                        targetRef = DatabaseUtils.joinRef(roomId).child(accessId);
                    }
                    break;
                case DIRECT:
                    procInfo = "removeDirect";
                    targetListener = directNode;
                    if (roomId != null && accessId != null) {
                        targetRef = DatabaseUtils.directSignalingRef(roomId, accessId);
                    }
                    break;
                case OFFLINE:
                    procInfo = "removeOfflineMessage";
                    targetListener = offlineNode;
                    if (roomId != null && accessId != null) {
                        targetRef = DatabaseUtils.offlineMessageRef(roomId, accessId);
                    }
                    break;
                default:
                    break;
            }

            result = removeFromSourceInternal(procInfo, targetRoomId, targetRef, targetListener,
                    roomId, accessId, postLeaveListener);
            if (postLeaveListener != null && !result) {
                return result;
            }
        }
        return result;
    }

    /**
     * For the connected room under this peer's own access id, or for a null room id, the live node
     * is disposed with its value removed and nothing is awaited, so it returns true. For any other
     * room with a path, the value is deleted and the call waits. Failure, interruption or a
     * timeout posts LEAVE_FAILED, and a timeout also resets the status node.
     */
    private boolean removeFromSourceInternal(final String procInfo, final String targetRoomId, final com.google.firebase.database.DatabaseReference targetRef,
                                             ChildListener targetListener, String myRoomId, String myAccessId,
                                             final PeerLeftListener postLeaveListener) {
        RoomOperationListener removeValueListener = new RoomOperationListener(true, procInfo, targetRoomId);
        // The live listener is disposed directly when it belongs to the connected room and my access id
        if (myRoomId == null || isOwnAccessIdInRoom(myRoomId, myAccessId)) {
            disposeListener(targetListener, true, removeValueListener);
        } else if (targetRef != null) {
            targetRef.removeValue(removeValueListener);
            try {
                if (!removeValueListener.awaitResult(AWAIT_TIMEOUT_MS, TimeUnit.MILLISECONDS)) {
                    postPeerError(postLeaveListener, ErrorCode.LEAVE_FAILED, "failed to " + procInfo);
                    return false;
                }
            } catch (InterruptedException e) {
                postPeerError(postLeaveListener, ErrorCode.LEAVE_FAILED, "interrupted in " + procInfo);
                return false;
            } catch (TimeoutException te) {
                postPeerError(postLeaveListener, ErrorCode.LEAVE_FAILED, "timeout in " + procInfo);
                resetNode.reset();
                return false;
            }
        }
        return true;
    }

    /**
     * Removes this peer from one room during a leave. The member entry and the access id are
     * removed only when the server's access id for this peer matches the given one; otherwise
     * those steps are skipped. The room tree and the user's room entry are then removed. A failure
     * stops the leave only while the room is still in joinedRoomIds. The single-room leave removes
     * it first, so there those failures are ignored.
     */
    private boolean removeMeFromRoom(String accessId, String roomId, PeerLeftListener listener) {
        String myAccessId = null;
        if (myPeerId != null) {
            myAccessId = getAccessIdSync(roomId, myPeerId, false);
        } else {
            Logger.error(LOG_TAG, "removeMeFromRoom: logic error");
        }

        // Example: if the server maps this peer to AID_x but AID_y was passed in, the member and
        // access-id removals are skipped and only the room and user entries are removed.
        if (myAccessId != null && myAccessId.equals(accessId)) {
            if (!removeMemberFromRoom(roomId, accessId)) {
                if (joinedRoomIds.contains(roomId)) {
                    postPeerError(listener, ErrorCode.LEAVE_FAILED, "failed to remove member from room");
                    return false;
                }
            }
            if (!removeAccessIdFromRoom(roomId, accessId, false)) {
                if (joinedRoomIds.contains(roomId)) {
                    postPeerError(listener, ErrorCode.LEAVE_FAILED, "failed to remove access from room");
                    return false;
                }
            }

        } else {
            if (myAccessId == null) {
                Logger.warn(LOG_TAG, "removeMeFromRoom: access id does not exist on room, skip");
            } else {
                Logger.warn(LOG_TAG, "removeMeFromRoom: access id is used by other user, skip");
            }
        }

        // removeRoom counts a denied permission as success, so a member allowed to remove only its
        // own entries still gets past this step.
        if (!removeRoom(roomId)) {
            if (joinedRoomIds.contains(roomId)) {
                postPeerError(listener, ErrorCode.LEAVE_FAILED, "failed to remove room");
                return false;
            }
        }

        // remove my entry from user-bind roomlist.
        RoomOperationListener removeValueListener = new RoomOperationListener(false, "leaveRoom_removeUserRoom", roomId);
        // The last step waits for its write. It is the only step whose failure is reported whether
        // or not the room is still in joinedRoomIds.
        userNode.removeRoom(roomId, removeValueListener);
        try {
            if (!removeValueListener.awaitResult(AWAIT_TIMEOUT_MS, TimeUnit.MILLISECONDS)) {
                postPeerError(listener, ErrorCode.LEAVE_FAILED, "failed to remove user's room");
                return false;
            }
            return true;
        } catch (InterruptedException e) {
            postPeerError(listener, ErrorCode.LEAVE_FAILED,
                    "leave room interrupted in removing user's room");
            return false;
        } catch (TimeoutException te) {
            postPeerError(listener, ErrorCode.LEAVE_FAILED,
                    "leave room timeout in removing user's room");
            resetNode.reset();
            return false;
        }
    }

    private void logError(String tag, String message) {
        Logger.error(LOG_TAG, tag + "#" + message);
    }

    /**
     * Writes the room with its access id into the user's room list and binds the access id to this
     * peer locally before waiting for the write. On interruption or timeout, the room and user
     * entries are rolled back and the exception is rethrown. A plain write failure returns false
     * without rollback.
     */
    private boolean addRoomToUser(String roomId, String accessId)
            throws InterruptedException, TimeoutException {
        // update to User tree
        RoomOperationListener listener = new RoomOperationListener(false, "addRoomToUser", roomId);
        userNode.setRoom(roomId, accessId, listener);

        // The local binding is made before the wait, so getPeerAccessId sees the new access id
        // even while the write is still pending.
        PeerInfo peerInfo = peerInfoContainer.addPeer(myPeerId, roomId);
        if (peerInfo == null) {
            peerInfo = peerInfoContainer.getPeerInfo(myPeerId, roomId);
        }
        if (peerInfo != null) {
            peerInfo.accessId = accessId;
        }

        try {
            return listener.awaitResult(AWAIT_TIMEOUT_MS, TimeUnit.MILLISECONDS);
        } catch (InterruptedException | TimeoutException e) {
            // If failed to add user to room, remove room from user.
            clearAccessIdFromRoom(roomId);
            throw e;
        }
    }

    /**
     * Returns the preset id the preset node already holds for this access id, or null if none is
     * known yet.
     */
    private Integer getCachedPresetId(String roomId, String accessId) {
        return nodeFactory.obtainPresetNode(roomId, firebaseSession).getPresetValue(roomId, accessId);
    }

    /**
     * Runs a transaction on the room's preset info. An empty node gets a first preset for the
     * access id, an existing one gets a preset added unless one is already there, and an existing
     * preset is left as it is. The preset id is read from the committed snapshot. Errors,
     * uncommitted transactions and a missing preset become PRESET_INFO_FAILED inside the result.
     */
    private PresetResult<Integer> registerWithPresetInfo(final String roomId, final String accessId)
            throws InterruptedException, TimeoutException {
        final LatchValue<PresetResult<Integer>> handleResult = new LatchValue<>(1, null);
        com.google.firebase.database.Transaction.Handler txHandler = new com.google.firebase.database.Transaction.Handler() {
            @Override
            public com.google.firebase.database.Transaction.Result doTransaction(com.google.firebase.database.MutableData mutableData) {
                logInfo("registerWithPresetInfo", "doTransaction: " + mutableData);
                // A transaction handler can run more than once with fresh data. Each run therefore
                // rebuilds the value from what it reads now instead of from earlier state.
                Map<String, Object> value = DatabaseUtils.readObjectMapFromQuery(mutableData);
                if (value == null) {
                    value = new HashMap<>();
                    DatabaseUtils.PresetInfo.addFirstPreset(value, accessId);
                } else {
                    DatabaseUtils.PresetInfo existing = DatabaseUtils.PresetInfo.findPreset(value, accessId, true);
                    if (existing == null) {
                        DatabaseUtils.PresetInfo.addPreset(value, accessId);
                    } else {
                        Logger.debug("registerWithPresetInfo", "already registered preset info: " + existing);
                    }
                }
                mutableData.setValue(value);
                return com.google.firebase.database.Transaction.success(mutableData);
            }

            @Override
            public void onComplete(com.google.firebase.database.DatabaseError error, boolean committed, com.google.firebase.database.DataSnapshot snapshot) {
                PresetResult<Integer> result = new PresetResult<>();
                if (error != null) {
                    String message = "Register preset info error: " + roomId + " : " + error;
                    logWarning("registerWithPresetInfo", message);
                    result.error = new ServiceError(ErrorCode.PRESET_INFO_FAILED, message);
                } else if (!committed) {
                    String message = "Register preset info error: " + roomId + " (not committed)";
                    logWarning("registerWithPresetInfo", message);
                    result.error = new ServiceError(ErrorCode.PRESET_INFO_FAILED, message);
                } else {
                    // The preset id is taken from the committed snapshot rather than from
                    // doTransaction's value, so it reflects the data the transaction finally
                    // wrote.
                    DatabaseUtils.PresetInfo presetInfo = DatabaseUtils.PresetInfo.findInSnapshot(snapshot, accessId);
                    if (presetInfo != null) {
                        logInfo("registerWithPresetInfo", "Succeeded to register preset info");
                        result.result = presetInfo.presetId;
                    } else {
                        String message = "Register preset info error: " + roomId + " (unexpected data) : " + snapshot;
                        logWarning("registerWithPresetInfo", message);
                        result.error = new ServiceError(ErrorCode.PRESET_INFO_FAILED, message);
                    }
                }
                handleResult.setValue(result);
                handleResult.countDown();
            }
        };
        // The transaction's result arrives through onComplete, which fills the latch. The executor
        // thread waits here for it or for the timeout.
        DatabaseUtils.presetInfoRef(roomId).runTransaction(txHandler);
        return handleResult.awaitValue(AWAIT_TIMEOUT_MS, TimeUnit.MILLISECONDS);
    }

    /**
     * True only for the connected room when the access id is this peer's own. These are the cases
     * where a live node exists and removeFromSourceInternal can dispose it instead of deleting by
     * path.
     */
    private boolean isOwnAccessIdInRoom(String roomId, String accessId) {
        String myAccessId = getAccessIdForRoom(roomId);
        return roomId.equals(connectedRoomId) &&
                myAccessId != null &&
                myAccessId.equals(accessId);
    }

    private void logInfo(String tag, String message) {
        Logger.debug(LOG_TAG, tag + "#" + message);
    }

    private void logWarning(String tag, String message) {
        Logger.warn(LOG_TAG, tag + "#" + message);
    }

    /**
     * Blocks until the user node's room list has delivered its first snapshot or been cancelled,
     * waiting at most 30 seconds. It goes on to report sign-in either way; a timeout or
     * interruption is only logged. Waiting first means the room-to-access-id map is filled before
     * onSignedIn, so getAccessIdForRoom works for the caller straight away.
     */
    private void syncRoomListThenNotify(PeerSignInListener listener) {
        Logger.debug(LOG_TAG, "performOnSignedInAfterSyncRoomList");

        final CountDownLatch syncLatch = new CountDownLatch(1);

        Logger.debug(LOG_TAG, "syncRoomList start");
        userNode.observeRoomList(new com.google.firebase.database.ValueEventListener() {
            @Override
            public void onDataChange(com.google.firebase.database.DataSnapshot snapshot) {
                syncLatch.countDown();
            }

            @Override
            public void onCancelled(com.google.firebase.database.DatabaseError error) {
                syncLatch.countDown();
            }
        });

        try {
            if (syncLatch.await(AWAIT_TIMEOUT_MS, TimeUnit.MILLISECONDS)) {
                Logger.debug(LOG_TAG, "syncRoomList end");
            } else {
                Logger.warn(LOG_TAG, "performOnSignedInAfterSyncRoomList timeout");
            }
        } catch (InterruptedException e) {
            Logger.warn(LOG_TAG, "performOnSignedInAfterSyncRoomList interrupted");
        }

        // Reported from this executor after the node sync onRoomsSnapshot queued on it, so a
        // reply to the sign-in (a sign-out clearing the access ids) cannot be overtaken by it.
        final String peerId = myPeerId;
        getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                roomListener.onSignedIn(peerId, listener);
            }
        });
    }

    /**
     * Full sign-out. It first checks that the session is usable: a null state fails, and an
     * expired state asks for re-authentication. It then deletes the join, direct and offline
     * entries, and leaves every room in the user's room list that has a known access id. Finally
     * it deletes the user tree and signs out of the session. Any failure stops at that point and
     * posts SIGN_OUT_FAILED; steps already done are not undone.
     */
    private void signOutInternal(final PeerSignOutListener listener) {
        Logger.debug(LOG_TAG, "signOutInternal start");

        try {
            AuthManager.AuthState authState = awaitSignInState();
            if (authState == null) {
                postPeerError(listener, ErrorCode.SIGN_OUT_FAILED, "sign out error");
                return;
            } else if (authState == AuthManager.AuthState.SIGN_EXPIRED) {
                postPeerError(listener, ErrorCode.SIGN_OUT_NEED_SIGN_IN, "sign out needs to reauthenticate");
                return;
            }

            // Remove join
            if (joinNode != null) {
                // Each node's value is deleted and the call waits for it before the next step. The
                // field is set to null even if the delete later fails.
                RoomOperationListener joinedRemoveValueListener = new RoomOperationListener(true, "signOut_removeJoin", connectedRoomId);
                disposeListener(joinNode, true, joinedRemoveValueListener);
                joinNode = null;

                Logger.debug(LOG_TAG, "removeJoin: sync start");
                boolean result = joinedRemoveValueListener.awaitResult(AWAIT_TIMEOUT_MS, TimeUnit.MILLISECONDS);
                Logger.debug(LOG_TAG, "removeJoin: sync end");
                if (!result) {
                    postPeerError(listener, ErrorCode.SIGN_OUT_FAILED, "sign out error");
                    return;
                }
            }

            // Remove direct
            if (directNode != null) {
                RoomOperationListener joinedRemoveValueListener = new RoomOperationListener(true, "signOut_removeDirect", connectedRoomId);
                disposeListener(directNode, true, joinedRemoveValueListener);
                directNode = null;

                Logger.debug(LOG_TAG, "removeDirect: sync start");
                boolean result = joinedRemoveValueListener.awaitResult(AWAIT_TIMEOUT_MS, TimeUnit.MILLISECONDS);
                Logger.debug(LOG_TAG, "removeDirect: sync end");
                if (!result) {
                    postPeerError(listener, ErrorCode.SIGN_OUT_FAILED, "sign out error");
                    return;
                }
            }

            // Remove offline
            if (offlineNode != null) {
                RoomOperationListener joinedRemoveValueListener = new RoomOperationListener(true, "signOut_removeOffline", connectedRoomId);
                disposeListener(offlineNode, true, joinedRemoveValueListener);
                offlineNode = null;

                Logger.debug(LOG_TAG, "removeOffline: sync start");
                boolean result = joinedRemoveValueListener.awaitResult(AWAIT_TIMEOUT_MS, TimeUnit.MILLISECONDS);
                Logger.debug(LOG_TAG, "removeOffline: sync end");
                if (!result) {
                    postPeerError(listener, ErrorCode.SIGN_OUT_FAILED, "sign out error");
                    return;
                }
            }

            // Local room nodes and peer state are cleared here, but the user node is kept. The
            // room loop below still needs it, because getAccessIdForRoom reads access ids from it.
            nodeFactory.clearChildNodes();
            nodeFactory.clearMemberNodes();
            nodeFactory.clearRoomSubNodes();
            nodeFactory.clearPresetNodes();
            peerInfoContainer.clearAll();

            if (myPeerId != null) {
                Logger.debug(LOG_TAG, "getMyRoomsSync: sync start");
                List<String> rooms = getMyRoomsSync();
                Logger.debug(LOG_TAG, "getMyRoomsSync: sync end");

                // For each room: the analytics data is cleaned, the preset is unregistered, this
                // peer is removed from the room, and the room topic is unsubscribed. A room with
                // no known access id is skipped entirely.
                for (String roomId : rooms) {
                    String myAccessId = getAccessIdForRoom(roomId);
                    if (myAccessId != null) {

                        if (networkInfoStore != null) {
                            networkInfoStore.cleanData(roomId, myAccessId);
                        }

                        Logger.debug(LOG_TAG, "unregisterWithPresetInfo " + roomId + ": sync start");
                        boolean result = unregisterWithPresetInfo(roomId, myAccessId);
                        Logger.debug(LOG_TAG, "unregisterWithPresetInfo " + roomId + ": sync end");
                        if (!result) {
                            postPeerError(listener, ErrorCode.SIGN_OUT_FAILED, "sign out error");
                            return;
                        }

                        Logger.debug(LOG_TAG, "removeMeFromRoomOnSignOut " + roomId + ": sync start");
                        result = removeMeFromRoomOnSignOut(myAccessId, roomId);
                        Logger.debug(LOG_TAG, "removeMeFromRoomOnSignOut " + roomId + ": sync end");
                        if (!result) {
                            postPeerError(listener, ErrorCode.SIGN_OUT_FAILED, "sign out error");
                            return;
                        }

                        com.google.firebase.messaging.FirebaseMessaging.getInstance().unsubscribeFromTopic(roomId);
                    }
                }
            }

            // If the user node is already null but a peer id is known, disposeListener returns
            // false, so the user tree is deleted by its path instead.
            if (userNode != null || myPeerId != null) {
                RoomOperationListener removeValueListener = new RoomOperationListener(false, "signOut_removeUser");

                if (!disposeListener(userNode, true, removeValueListener)) {
                    com.google.firebase.database.DatabaseReference roomUserRef = DatabaseUtils.userRef(myPeerId);
                    roomUserRef.removeValue(removeValueListener);
                }
                Logger.debug(LOG_TAG, "removeUser: sync start");
                boolean result = removeValueListener.awaitResult(AWAIT_TIMEOUT_MS, TimeUnit.MILLISECONDS);
                Logger.debug(LOG_TAG, "removeUser: sync end");
                if (!result) {
                    postPeerError(listener, ErrorCode.SIGN_OUT_FAILED, "sign out error");
                    return;
                }
            }

        } catch (InterruptedException e) {
            postPeerError(listener, ErrorCode.SIGN_OUT_FAILED, "sign out interrupted");
            return;
        } catch (TimeoutException e) {
            postPeerError(listener, ErrorCode.SIGN_OUT_FAILED, "sign out timeout");
            resetNode.reset();
            return;
        }

        AuthManager.SignOutListener internalListener = new AuthManager.SignOutListener() {
            @Override
            public void onSignOutResult(ServiceError serviceError) {
                if (serviceError == null) {
                    // The peer id is cleared only once the session sign-out succeeds. On failure,
                    // the caller can retry with the same identity.
                    myPeerId = null;
                    if (listener != null) {
                        listener.onPeerSignedOut();
                    }
                } else {
                    postPeerError(listener, serviceError);
                }
            }
        };

        // The factory is cleared right after the sign-out is requested, without waiting for its
        // result.
        firebaseSession.signOut(getExecutorService(), internalListener);
        nodeFactory.clearAll();

        Logger.debug(LOG_TAG, "signOutInternal end");
    }

    /**
     * Sign-out that skips leaving rooms. Unless skipDbAccess is set, it refuses with
     * NETWORK_UNAVAILABLE while any join, direct or offline node exists. Otherwise those nodes are
     * disposed with their values deleted, which is not awaited. Local state is then cleared, the
     * user node is disposed without deleting its data, and the session does a simple sign-out.
     */
    private void signOutSimplyInternal(final PeerSignOutListener listener, boolean skipDbAccess) {
        Logger.debug(LOG_TAG, "signOutSimplyInternal start");

        // check if any connection exists
        if (!skipDbAccess && (joinNode != null || directNode != null || offlineNode != null)) {
            postPeerError(listener, ErrorCode.NETWORK_UNAVAILABLE, "Network is unavailable");
            return;
        }

        disposeListener(joinNode, true, null);
        disposeListener(directNode, true, null);
        disposeListener(offlineNode, true, null);
        joinNode = null;
        directNode = null;
        offlineNode = null;

        nodeFactory.clearChildNodes();
        nodeFactory.clearMemberNodes();
        nodeFactory.clearRoomSubNodes();
        nodeFactory.clearPresetNodes();

        peerInfoContainer.clearAll();

        disposeListener(userNode, false, null);

        AuthManager.SignOutListener internalListener = new AuthManager.SignOutListener() {
            @Override
            public void onSignOutResult(ServiceError serviceError) {
                if (serviceError == null) {
                    myPeerId = null;
                    if (listener != null) {
                        listener.onPeerSignedOut();
                    }
                } else {
                    postPeerError(listener, serviceError);
                }
            }
        };

        firebaseSession.signOutSimply(getExecutorService(), internalListener);
        Logger.debug(LOG_TAG, "signOutSimplyInternal end");
    }

    /**
     * Reserves a fresh access id in a room by writing an empty string under access_ids/<id> in a
     * transaction. Success calls the listener directly from the transaction callback. An error or
     * an uncommitted transaction posts RESERVE_FAILED through the executor.
     */
    private void reserveAccessIdInternal(final String roomId, final AccessIdListener listener) {
        final String generatedId = generateAccessId();
        Logger.debug(LOG_TAG, "generated accessId: " + generatedId);

        com.google.firebase.database.Transaction.Handler txHandler = new com.google.firebase.database.Transaction.Handler() {
            @Override
            public com.google.firebase.database.Transaction.Result doTransaction(com.google.firebase.database.MutableData mutableData) {
                logInfo("reserveAccessIdInternal", "doTransaction: " + mutableData);
                // Only the child for the new id is touched, so the rest of the access_ids map
                // passes through the transaction unchanged.
                com.google.firebase.database.MutableData ref = mutableData.child(generatedId);
                ref.setValue("");   // Empty string marks a reservation.
                return com.google.firebase.database.Transaction.success(mutableData);
            }

            @Override
            public void onComplete(com.google.firebase.database.DatabaseError error, boolean committed, com.google.firebase.database.DataSnapshot snapshot) {
                ServiceError serviceError = null;
                if (error != null) {
                    logWarning("reserveAccessIdInternal", "Reserve access id error: " + roomId + " : " + error);
                    serviceError = new ServiceError(ErrorCode.RESERVE_FAILED, "failed to reserve access id");

                } else if (committed) {
                    listener.onAccessIdReserved(roomId, generatedId);

                } else {
                    logWarning("reserveAccessIdInternal", "Reserve access id error: " + roomId + " (commit failed) : " + snapshot);
                    serviceError = new ServiceError(ErrorCode.RESERVE_FAILED, "failed to reserve access id");
                }

                if (serviceError != null) {
                    postPeerError(listener, serviceError);
                }
            }
        };

        DatabaseUtils.roomAccessIdsRef(roomId).runTransaction(txHandler);
    }

    /**
     * Looks for an offline message with the given key in the inbox of every known peer that has an
     * access id, in every owned room. The first hit goes to the listener and the search ends. No
     * hit posts SERVER_ERROR. Each read blocks for up to 30 seconds, and a timeout or interruption
     * ends the whole search with an error.
     */
    private void getOfflineMessageInternal(String messageKey, OfflineMessageListener listener) {
        try {
            for (String roomId : getOwnedRoomIds()) {
                for (String peerId : peerInfoContainer.getPeersOf(roomId)) {
                    PeerInfo peerInfo = peerInfoContainer.getPeerInfo(peerId, roomId);
                    if (peerInfo != null && peerInfo.accessId != null) {
                        String message = getOfflineMessageSync(roomId, peerInfo.accessId, messageKey);
                        if (message != null) {
                            listener.onPeerGetOfflineMessage(message);
                            return;
                        }
                    }
                }
            }
            postPeerError(listener, ErrorCode.SERVER_ERROR, "offline message failed");
        } catch (InterruptedException | TimeoutException e) {
            postPeerError(listener, ErrorCode.SERVER_ERROR, "offline message failed: " + e);
        }
    }

    /**
     * Leaves one room, or every joined room when roomId is null. It first clears this peer's join,
     * direct and offline data; a failure there returns, since removeFromSource has already
     * reported it. It then drops the token-refresh state, local nodes and peer state, unregisters
     * the preset and removes this peer from the room or rooms on the server. Success is reported
     * through onLeftFromRoom or onLeftFromRooms.
     */
    private void leaveRoomInternal(final String roomId, final PeerLeftListener listener) {
        Logger.debug(LOG_TAG, "leaveRoomInternal start: roomId: " + roomId);
        if (!checkSignedInOrNotify(listener)) {
            return;
        }

        String accessId = null;
        if (roomId != null) {
            accessId = getAccessIdForRoom(roomId);
            // Removing the room from joinedRoomIds before the server steps makes removeMeFromRoom
            // treat most failures in this room as non-fatal, because it stops only while the room
            // is still listed.
            joinedRoomIds.remove(roomId);
        }

        Logger.debug(LOG_TAG, "leaveRoomInternal get accessId from roomId: " + accessId);

        if (!removeFromSource(roomId, listener, accessId)) {
            return;
        }

        // The token request and ICE server values are deleted without waiting. The attestation is
        // cancelled, so a result that comes later is not sent.
        if (requestCodeNode != null) {
            requestCodeNode.removeValue(removeValueTag);
        }
        if (networkTokenNode != null) {
            networkTokenNode.removeValue(removeValueTag);
        }
        if (attestationTask != null) {
            attestationTask.cancel();
            attestationTask = null;
        }

        if (roomId == null) {
            nodeFactory.clearChildNodes();
            nodeFactory.clearMemberNodes();
            nodeFactory.clearRoomSubNodes();
            nodeFactory.clearPresetNodes();
            peerInfoContainer.clearAll();

            // In leave-all mode the rooms are still in joinedRoomIds, so any server failure ends
            // the leave early. The list then stays intact and onLeftFromRooms is not called.
            for (String rid : joinedRoomIds) {
                String aid = getAccessIdForRoom(rid);
                if (aid != null) {
                    if (networkInfoStore != null) {
                        networkInfoStore.cleanData(rid, aid);
                    }
                    if (!unregisterPresetAndLeave(rid, aid, listener)) {
                        Logger.warn(LOG_TAG, "leave room " + rid + " failed on unregister preset info");
                        return;
                    }
                    if (!removeMeFromRoom(aid, rid, listener)) {
                        Logger.warn(LOG_TAG, "leave room " + rid + " failed");
                        return;
                    }
                }
            }

            // The ids are copied before the list is cleared, so the listener gets the rooms that
            // were left.
            List<String> leftIds = new ArrayList<>(joinedRoomIds);
            joinedRoomIds.clear();
            roomListener.onLeftFromRooms(leftIds, listener);

        } else {
            nodeFactory.removeChildNode(roomId);
            nodeFactory.removeRoomSubNode(roomId);
            nodeFactory.removeMemberNode(roomId);
            nodeFactory.removePresetNode(roomId);

            peerInfoContainer.removeGroup(roomId);

            if (accessId != null) {
                networkTokenStore.removeExpiry(roomId);

                if (networkInfoStore != null) {
                    networkInfoStore.cleanData(roomId, accessId);
                }
                if (!unregisterPresetAndLeave(roomId, accessId, listener)) {
                    Logger.warn(LOG_TAG, "leave room " + roomId + " failed on unregister preset info");
                    return;
                }
                if (!removeMeFromRoom(accessId, roomId, listener)) {
                    Logger.warn(LOG_TAG, "leave room " + roomId + " failed");
                    return;
                }
            }

            // Even when the room had no access id, the room topic is unsubscribed and
            // roomListener.onLeftFromRoom is called.
            com.google.firebase.messaging.FirebaseMessaging.getInstance().unsubscribeFromTopic(roomId);
            roomListener.onLeftFromRoom(roomId, listener);
        }

        Logger.debug(LOG_TAG, "leaveRoomInternal end");
    }

    /**
     * Returns a preset id for this peer's access id in a room. A cached value is used first;
     * otherwise it is registered through a transaction. Without an access id it returns quietly
     * and the listener gets no call. Failures post PRESET_INFO_FAILED or the error carried by the
     * result, and a timeout also resets the status node.
     */
    private void registerPresetInfoInternal(String roomId, PeerPresetInfoListener listener) {
        if (!checkSignedInOrNotify(listener)) {
            return;
        }

        String accessId = getAccessIdForRoom(roomId);
        if (accessId == null) {
            Logger.debug(LOG_TAG, "could not register PresetInfo. accessId not found.");
            return;
        }

        Integer cachedPresetId = getCachedPresetId(roomId, accessId);
        if (cachedPresetId != null) {
            Logger.debug(LOG_TAG, "Return cached preset id: " + cachedPresetId);
            if (listener != null) {
                listener.onPeerPresetInfo(roomId, accessId, cachedPresetId);
            }
            return;
        }

        try {
            PresetResult<Integer> presetResult = registerWithPresetInfo(roomId, accessId);
            if (presetResult == null || presetResult.result == null) {
                if (presetResult != null && presetResult.error != null) {
                    postPeerError(listener, presetResult.error);
                    return;
                }
                postPeerError(listener, ErrorCode.PRESET_INFO_FAILED, "Register preset info: logic error");
                return;
            }
            if (listener != null) {
                listener.onPeerPresetInfo(roomId, accessId, presetResult.result);
            }
        } catch (InterruptedException e) {
            postPeerError(listener, ErrorCode.PRESET_INFO_FAILED, "registerPresetInfo interrupted");
        } catch (TimeoutException e) {
            postPeerError(listener, ErrorCode.PRESET_INFO_FAILED, "registerPresetInfo timeout");
            resetNode.reset();
        }
    }

    /**
     * Starts a session sign-in. An error goes to the caller's listener; a peer id continues in
     * onSignedInInternal, which sets up the user node before the caller is told of success.
     */
    private void signInInternal(String accessIdSource, final PeerSignInListener listener) {
        AuthManager.SignInListener internalListener = new AuthManager.SignInListener() {
            @Override
            public void onSignInResult(String peerId, ServiceError serviceError) {
                if (serviceError != null) {
                    postPeerError(listener, serviceError);
                } else if (peerId != null) {
                    onSignedInInternal(peerId, listener);
                } else {
                    postPeerError(listener, ErrorCode.SIGN_IN_UNEXPECTED, "unexpected logic error");
                }
            }
        };

        firebaseSession.signIn(accessIdSource, getExecutorService(), internalListener);
    }

    /**
     * Makes a joined room the connected one. It prepares or drops the inbox nodes depending on
     * online talk, and attaches the room's nodes. When TURN is needed, it starts or reuses the
     * network-token refresh. It then replaces the join node and builds the ICE server list.
     * roomListener.onConnectedToRoom is called only when the room differs from the one already
     * connected.
     */
    private void connectToRoomInternal(final String roomId, ConnectionOptions options) {
        if (!checkSignedIn()) {
            return;
        }

        String myAccessId = getAccessIdForRoom(roomId);
        if (myAccessId == null) {
            Logger.warn(LOG_TAG, "access id is not found");
            return;
        }

        boolean sameRoom = roomId.equals(connectedRoomId);

        // For online talk, the direct and offline inbox nodes for this room are obtained and their
        // old contents deleted, so stale messages are not processed. Nodes of a different room are
        // disposed first, with their data kept. Without online talk, both nodes are disposed and
        // their data deleted.
        if (options.onlineTalk) {
            if (directNode != null && !sameRoom) {
                disposeListener(directNode, false, null);
            }
            directNode = nodeFactory.obtainDirectNode(roomId, myAccessId);
            directNode.removeValue(removeValueTag);

            if (offlineNode != null && !sameRoom) {
                disposeListener(offlineNode, false, null);
            }
            offlineNode = nodeFactory.obtainMessageNode(roomId, myAccessId);
            offlineNode.removeValue(removeValueTag);
        } else {
            disposeListener(directNode, true, null);
            disposeListener(offlineNode, true, null);
        }

        nodeFactory.obtainChildNode(roomId).attach();
        nodeFactory.obtainMemberNode(roomId, myAccessId).attach();
        nodeFactory.obtainRoomSubNode(roomId).startListening();
        nodeFactory.obtainPresetNode(roomId, firebaseSession).attach();

        // Example: if the stored refresh time is 10 hours ahead of server time, remaining falls
        // between 0 and one day and the issued token is reused. A stored 0, left after a failed
        // attestation write, gives a negative remaining time and starts a new request-code
        // exchange.
        if (NetworkUtils.isTurnRequired(mContext)) {
            Logger.debug(LOG_TAG, "TURN supported. Listen IceServersNode.");
            long now = getServerTime();
            long remaining = networkTokenStore.getExpiry(roomId) - now;
            // Token is reused while it is still valid for less than a day
            if (remaining > 0 && remaining < 86400000L) {
                // On reconnecting to the same room, the ICE servers node is already listening, so
                // nothing is started again.
                if (sameRoom) {
                    Logger.debug(LOG_TAG, "Re-enter to same room, token should already be downloaded");
                } else {
                    Logger.debug(LOG_TAG, "Reuse existing nw token");
                    reuseNetworkToken(roomId);
                }
            } else {
                Logger.debug(LOG_TAG, "Get request code to the request to refresh nw token");
                requestNetworkToken(roomId);
            }
        }

        // Set only after sameRoom has been computed from the old value and the token step has used
        // it.
        connectedRoomId = roomId;

        // The old presence entry is left and its node disposed before the new join node is
        // attached. refreshJoins then gives onJoinsRefreshed a current list to compare peers
        // against.
        if (joinNode != null) {
            joinNode.leave();
        }
        disposeListener(joinNode, false, null);
        joinNode = nodeFactory.obtainJoinNode(roomId, myPeerId, myAccessId,
                options.onlineTalk, options.networkType);
        joinNode.attach();
        joinNode.refreshJoins();

        // Starts from the caller's ICE servers and appends each of the two default server fields
        // only when an entry with that field's uri is not already present. Example: if the options
        // already contain the first default's uri, only the second default is added.
        List<PeerConnection.IceServer> iceServers = new ArrayList<>();
        boolean stunMissing = true;
        boolean turnMissing = true;
        if (options.iceServers != null) {
            iceServers.addAll(options.iceServers);
        }
        for (PeerConnection.IceServer iceServer : iceServers) {
            // if both STUN/TURN are exist with settings, not loading defaults.
            // if either of STUN or TURN is exists with settings, only fills another.
            if (iceServer.uri.equals(twilioStunServer.uri)) {
                stunMissing = false;
                if (!turnMissing) {
                    break;
                }
            } else if (iceServer.uri.equals(googleStunServer.uri)) {
                turnMissing = false;
                if (!stunMissing) {
                    break;
                }
            }
        }
        if (stunMissing) {
            iceServers.add(twilioStunServer);
        }
        if (turnMissing) {
            iceServers.add(googleStunServer);
        }

        if (options.onlineTalk && directNode != null) {
            directNode.attach();
        }

        // The last_join_time stamp and the onConnectedToRoom callback happen only when switching
        // to a new room. A repeated connect to the same room produces neither.
        if (!sameRoom) {
            com.google.firebase.database.DatabaseReference lastJoinRef = DatabaseUtils.roomRef(roomId).child("last_join_time");
            lastJoinRef.setValue(com.google.firebase.database.ServerValue.TIMESTAMP, setValueTag);

            Logger.debug(LOG_TAG, "ICE servers result");
            for (PeerConnection.IceServer iceServer : iceServers) {
                Logger.debug(LOG_TAG, "ICE server uri: " + iceServer.uri);
            }

            SignalingParameters sp = new SignalingParameters();
            sp.iceServers = iceServers;
            sp.useTurn = options.useTurn;
            sp.iceTransportsType = options.iceTransportsType;
            roomListener.onConnectedToRoom(roomId, sp);
        }
    }

    /**
     * Creates a room after two checks. The room limit applies only to new rooms: with 5 rooms and
     * limit 5, a new id fails with ROOM_OVER_LIMIT, while an id already in the list passes.
     * checkRoomExists must then report false. Success calls onPeerReady directly; failures post
     * CREATE_ROOM_FAILED, and a timeout also resets the status node.
     */
    private void createRoomInternal(String roomId, String roomName, int maxMembers, int limit,
                                    final PeerReadyListener listener) {
        Logger.debug(LOG_TAG, "createRoomInternal start");

        if (!checkSignedInOrNotify(listener)) {
            return;
        }

        try {
            List<String> myRooms = getMyRoomsSync();
            if (myRooms.size() >= limit && !myRooms.contains(roomId)) {
                postPeerError(listener, ErrorCode.ROOM_OVER_LIMIT, "Rooms reach the limit");
                return;
            }

            if (checkRoomExists(roomId)) {
                Logger.debug(LOG_TAG, "Room " + roomId + " already exists");
                postPeerError(listener, ErrorCode.ROOM_ALREADY_EXISTS, "Room " + roomId + " already exists");
                return;
            }

            if (createNewRoom(roomId, roomName, maxMembers)) {
                if (listener != null) {
                    listener.onPeerReady(roomId);
                }
                return;
            }
            postPeerError(listener, ErrorCode.CREATE_ROOM_FAILED, "Failed to create room: " + roomId);
        } catch (InterruptedException e) {
            postPeerError(listener, ErrorCode.CREATE_ROOM_FAILED, "createRoom interrupted");
        } catch (TimeoutException e) {
            postPeerError(listener, ErrorCode.CREATE_ROOM_FAILED, "createRoom timeout");
            resetNode.reset();
        } finally {
            Logger.debug(LOG_TAG, "createRoomInternal end");
        }
    }

    /**
     * Joins a room in stages: the limit check, then a shortcut for an existing membership, then
     * the user's room entry, the room's member cap, the access id claim, and finally the
     * asynchronous member write. Each failure after the user entry has been written rolls back the
     * room and user entries with clearAccessIdFromRoom. Interruptions and timeouts are reported as
     * JOIN_FAILED, and a timeout also resets the status node.
     */
    private void joinRoomInternal(final String roomId, String displayName, final String accessId,
                                  int limit, final PeerJoinedListener listener) {
        Logger.debug(LOG_TAG, "joinRoomInternal start");

        if (!checkSignedInOrNotify(listener)) {
            return;
        }

        try {
            List<String> myRooms = getMyRoomsSync();
            if (myRooms.size() >= limit && !myRooms.contains(roomId)) {
                postPeerError(listener, ErrorCode.ROOM_OVER_LIMIT, "Rooms reach the limit");
                return;
            }

            String nameAid = accessId;
            if (nameAid == null) {
                nameAid = getAccessIdForRoom(roomId);
            }
            // If a member entry already exists under this access id with the same display name,
            // the room is only reattached locally and reported as joined. Nothing is written.
            if (nameAid != null && checkRoomMembersContain(roomId, nameAid, displayName)) {
                joinedRoomIds.addIfAbsent(roomId);

                nodeFactory.obtainChildNode(roomId).attach();
                nodeFactory.obtainMemberNode(roomId, nameAid).attach();
                nodeFactory.obtainRoomSubNode(roomId).startListening();
                nodeFactory.obtainPresetNode(roomId, firebaseSession).attach();

                if (listener != null) {
                    roomListener.onJoinedToRoom(roomId, listener);
                }
                return;
            }

            // The access id comes from the caller, or from this peer's existing entry for the
            // room, or is newly generated, in that order.
            final String finalAccessId = (nameAid == null) ? generateAccessId() : nameAid;

            if (!addRoomToUser(roomId, finalAccessId)) {
                postPeerError(listener, ErrorCode.JOIN_FAILED, "Join room error");
                return;
            }

            try {
                long roomMaxMembers = getRoomMaxMembers(roomId);
                // A value of zero or less, including the -1 that getRoomMaxMembers returns when
                // its read fails, ends the join.
                if (roomMaxMembers <= 0) {
                    postPeerError(listener, ErrorCode.JOIN_FAILED, "Join room error");
                    clearAccessIdFromRoom(roomId);
                    return;
                }

                ErrorCode errorCode = addAccessIdToRoom(roomId, finalAccessId, roomMaxMembers);
                if (errorCode != ErrorCode.NO_ERROR) {
                    if (errorCode == ErrorCode.ROOM_MEMBER_OVER_LIMIT) {
                        postPeerError(listener, errorCode, "Join room error: member limits");
                    } else {
                        postPeerError(listener, errorCode, "Join room error");
                    }
                    clearAccessIdFromRoom(roomId);
                    return;
                }
            } catch (InterruptedException | TimeoutException e) {
                clearAccessIdFromRoom(roomId);
                throw e;
            }

            // The method returns before the member write completes. addMemberToRoom reports the
            // final success or failure.
            addMemberToRoom(roomId, finalAccessId, displayName, listener);

            Logger.debug(LOG_TAG, "joinRoomInternal end (wait callback)");
            return;

        } catch (InterruptedException e) {
            postPeerError(listener, ErrorCode.JOIN_FAILED, "joinRoom interrupted");
        } catch (TimeoutException e) {
            postPeerError(listener, ErrorCode.JOIN_FAILED, "joinRoom timeout");
            resetNode.reset();
        }
        Logger.debug(LOG_TAG, "joinRoomInternal end");
    }

    /**
     * Appends an offline message under the target access id's offline inbox, using a new push key
     * for each message. A server error other than PERMISSION_DENIED, or a timeout, is reported to
     * roomListener with the message body in its text.
     */
    private void writeOfflineMessage(String roomId, String targetAccessId, final String body,
                                     String senderName, String updatedTime) {
        DatabaseUtils.SignalMessage offlineMessage
                = new DatabaseUtils.SignalMessage(targetAccessId, body, senderName, updatedTime);
        Map<String, Object> dataMap = offlineMessage.toMap();
        TimeoutListener timeoutListener = new TimeoutListener(mMainHandler, "setValue") {
            @Override
            protected void onFailure(com.google.firebase.database.DatabaseError error) {
                // Permission denied is ignored
                if (error.getCode() != com.google.firebase.database.DatabaseError.PERMISSION_DENIED) {
                    postSignalingError(ErrorCode.SIGNALING_FAILED, body + ": server error");
                }
            }

            @Override
            protected void onTimeout() {
                postSignalingError(ErrorCode.SIGNALING_FAILED, body + ": timeout");
            }
        };

        com.google.firebase.database.DatabaseReference offlineRef = DatabaseUtils.offlineMessageRef(roomId, targetAccessId).push();
        offlineRef.setValue(dataMap, timeoutListener.withTimeout(AWAIT_TIMEOUT_MS));
    }

    /**
     * Creates the room data with a fresh access id for this peer. The user's room entry is written
     * without waiting, and the access id is bound locally. The room object holds protect=false,
     * the name, the member cap, this peer as owner, the access id mapped to this peer's id, and a
     * member entry holding an empty string. Only the room write is awaited.
     */
    private boolean createNewRoom(String roomId, String roomName, int maxMembers)
            throws InterruptedException, TimeoutException {
        String accessId = generateAccessId();

        // add to User tree
        userNode.setRoom(roomId, accessId, setValueTag);

        // save access id with user id
        PeerInfo peerInfo = peerInfoContainer.addPeer(myPeerId, roomId);
        if (peerInfo == null) {
            peerInfo = peerInfoContainer.getPeerInfo(myPeerId, roomId);
        }
        if (peerInfo != null) {
            peerInfo.accessId = accessId;
        }

        Map<String, Object> accessIds = new HashMap<>();
        accessIds.put(accessId, myPeerId);

        Map<String, Object> accessMembers = new HashMap<>();
        accessMembers.put(accessId, "");

        Map<String, Object> roomData = new HashMap<>();
        roomData.put("protect", false);
        roomData.put("room_name", roomName);
        roomData.put("max_members", maxMembers);
        roomData.put("owner", myPeerId);
        roomData.put("access_ids", accessIds);
        roomData.put("members", accessMembers);

        // add to Rooms tree
        com.google.firebase.database.DatabaseReference roomRef = DatabaseUtils.roomRef(roomId);
        RoomOperationListener listener = new RoomOperationListener(false, "createNewRoom", roomId);
        roomRef.setValue(roomData, listener);

        // result stays false if the wait throws. The finally block therefore rolls back the room
        // and user entries on failure, interruption and timeout alike, before any exception
        // propagates.
        boolean result = false;
        try {
            result = listener.awaitResult(AWAIT_TIMEOUT_MS, TimeUnit.MILLISECONDS);
        } finally {
            if (!result) {
                detachRoomListener(roomRef, roomId);
            }
        }
        return result;
    }

    /**
     * Wraps unregisterWithPresetInfo for the leave paths. Every failure, interruption or timeout
     * posts LEAVE_FAILED to the listener and gives false; a timeout does not reset the status node
     * here.
     */
    private boolean unregisterPresetAndLeave(String roomId, String accessId, final PeerLeftListener listener) {
        boolean unregisterResult = false;
        try {
            unregisterResult = unregisterWithPresetInfo(roomId, accessId);
            if (!unregisterResult) {
                postPeerError(listener, ErrorCode.LEAVE_FAILED, "leave room error");
            }
        } catch (TimeoutException e) {
            Logger.warn(LOG_TAG, "unregisterWithPresetInfo timeout");
            postPeerError(listener, ErrorCode.LEAVE_FAILED, "leave room timeout");
        } catch (InterruptedException e) {
            Logger.warn(LOG_TAG, "unregisterWithPresetInfo interrupted");
            postPeerError(listener, ErrorCode.LEAVE_FAILED, "leave room interrupted");
        }
        return unregisterResult;
    }

    /**
     * Deletes an access id from the room's access_ids map in a transaction. A missing id is left
     * alone; a reserved id (an empty string), this peer's own id, or a value that is not a string
     * is deleted. An id held by another peer is deleted only when byOwner is set, and otherwise
     * aborts. Commit and PERMISSION_DENIED count as success. Errors, aborts, interruptions and
     * timeouts give false.
     */
    private boolean removeAccessIdFromRoom(final String roomId, final String accessId, final boolean byOwner) {
        final LatchValue<Boolean> handleResult = new LatchValue<>(1, false);
        com.google.firebase.database.Transaction.Handler txHandler = new com.google.firebase.database.Transaction.Handler() {
            @Override
            public com.google.firebase.database.Transaction.Result doTransaction(com.google.firebase.database.MutableData mutableData) {
                logInfo("removeAccessIdFromRoom", "doTransaction: " + mutableData);

                com.google.firebase.database.MutableData ref = mutableData.child(accessId);
                Object value = ref.getValue();
                if (value == null) {
                    logInfo("removeAccessIdFromRoom", "skip: access id was removed already");

                } else {
                    if (value instanceof String) {
                        if (value.equals("")) {
                            logInfo("removeAccessIdFromRoom", "remove reserved access id");
                        } else if (value.equals(myPeerId)) {
                            logInfo("removeAccessIdFromRoom", "remove my access id");
                        } else {
                            // Example: peer P calls with byOwner=false on an id that maps to peer
                            // Q; the transaction aborts, is not committed, and the method returns
                            // false.
                            if (byOwner) {
                                logInfo("removeAccessIdFromRoom", "remove guest's access id as owner");
                            } else {
                                logWarning("removeAccessIdFromRoom", "abort: other uid was set");
                                return com.google.firebase.database.Transaction.abort();
                            }
                        }

                    } else {
                        logWarning("removeAccessIdFromRoom", "remove but unexpected value was set");
                    }

                    ref.setValue(null);
                }
                return com.google.firebase.database.Transaction.success(mutableData);
            }

            @Override
            public void onComplete(com.google.firebase.database.DatabaseError error, boolean committed, com.google.firebase.database.DataSnapshot snapshot) {
                if (error != null) {
                    if (error.getCode() != com.google.firebase.database.DatabaseError.PERMISSION_DENIED) {
                        logWarning("removeAccessIdFromRoom", "Remove access id error: " + roomId + ":" + accessId + " : " + error);
                        checkTokenError(error);
                    } else {
                        logInfo("removeAccessIdFromRoom", "Remove access id error: " + roomId + ":" + accessId + " : " + error);
                        // A denied permission is taken as success, so callers do not fail when
                        // they are no longer allowed to touch the entry.
                        handleResult.setValue(true);
                    }
                } else if (!committed) {
                    logWarning("removeAccessIdFromRoom", "Remove access id error: " + roomId + ":" + accessId + " (commit failed)");
                } else {
                    handleResult.setValue(true);
                }
                handleResult.countDown();
            }
        };

        DatabaseUtils.roomAccessIdsRef(roomId).runTransaction(txHandler);
        try {
            return handleResult.awaitValue(AWAIT_TIMEOUT_MS, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Logger.debug(LOG_TAG, "interrupted");
        } catch (TimeoutException te) {
            Logger.debug(LOG_TAG, "timeout");
            resetNode.reset();
        }
        return false;
    }

    /**
     * Writes the given server time under requested in this peer's request-token node.
     * onRequestCodeChanged then receives the issued code. The write's outcome is only logged.
     */
    private void requestRefreshCode(long now) {
        Logger.debug(LOG_TAG, "Send request to generate RequestCode");

        com.google.firebase.database.DatabaseReference reqRef = DatabaseUtils.requestTokenRef(myPeerId).child("requested");
        TimeoutListener timeoutListener = new TimeoutListener(mMainHandler, "setValue");
        reqRef.setValue(now, timeoutListener.withTimeout(AWAIT_TIMEOUT_MS));
    }

    /**
     * Deletes this peer's member entry in the room and waits for it. It is a silent operation, so
     * a denied permission counts as success, while other errors, interruptions and timeouts give
     * false.
     */
    private boolean removeMemberFromRoom(String roomId, String accessId) {
        RoomOperationListener listener = new RoomOperationListener(true, "removeMemberFromRoom");
        com.google.firebase.database.DatabaseReference ref = DatabaseUtils.roomMembersRef(roomId).child(accessId);
        ref.removeValue(listener);

        try {
            return listener.awaitResult(AWAIT_TIMEOUT_MS, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Logger.debug(LOG_TAG, "interrupted");
        } catch (TimeoutException te) {
            Logger.debug(LOG_TAG, "timeout");
            resetNode.reset();
        }
        return false;
    }

    /**
     * Removes the access id's preset from the room's preset info in a transaction; an empty node
     * is committed unchanged. It returns true when the committed data no longer holds a preset for
     * the id, or when permission is denied. Other errors, an uncommitted transaction, or a preset
     * that is still present give false.
     */
    private boolean unregisterWithPresetInfo(final String roomId, final String accessId)
            throws InterruptedException, TimeoutException {
        final LatchValue<Boolean> handleResult = new LatchValue<>(1, false);
        com.google.firebase.database.Transaction.Handler txHandler = new com.google.firebase.database.Transaction.Handler() {
            @Override
            public com.google.firebase.database.Transaction.Result doTransaction(com.google.firebase.database.MutableData mutableData) {
                logInfo("unregisterWithPresetInfo", "doTransaction: " + mutableData);
                Map<String, Object> value = DatabaseUtils.readObjectMapFromQuery(mutableData);
                if (value != null) {
                    DatabaseUtils.PresetInfo.removePreset(value, accessId);
                    mutableData.setValue(value);
                }
                return com.google.firebase.database.Transaction.success(mutableData);
            }

            @Override
            public void onComplete(com.google.firebase.database.DatabaseError error, boolean committed, com.google.firebase.database.DataSnapshot snapshot) {
                // true is the default, so an empty or missing snapshot after a commit counts as
                // removed.
                boolean removed = true;
                if (error != null) {
                    if (error.getCode() != com.google.firebase.database.DatabaseError.PERMISSION_DENIED) {
                        logWarning("unregisterWithPresetInfo", "Unregister preset info error: " + roomId + " : " + error);
                    } else {
                        logWarning("unregisterWithPresetInfo", "Unregister preset info error: " + roomId
                                + " (permission denied, room member was removed already?)");
                        handleResult.setValue(removed);
                    }
                } else if (!committed) {
                    logWarning("unregisterWithPresetInfo", "Unregister preset info error: " + roomId + " (commit failed)");
                } else {
                    // Example: if the committed snapshot still holds a preset for this access id,
                    // removed becomes false and the caller sees a failure.
                    if (snapshot.exists() && snapshot.getChildrenCount() != 0
                            && DatabaseUtils.PresetInfo.findInSnapshot(snapshot, accessId) != null) {
                        removed = false;
                    }
                    handleResult.setValue(removed);
                }
                handleResult.countDown();
            }
        };
        DatabaseUtils.presetInfoRef(roomId).runTransaction(txHandler);
        return handleResult.awaitValue(AWAIT_TIMEOUT_MS, TimeUnit.MILLISECONDS);
    }

    /**
     * The sign-out form of removeMeFromRoom. Every failed step returns false at once, whether or
     * not the room is joined, and interruptions and timeouts propagate to signOutInternal. When
     * the user node is already null, the user's room entry is not removed.
     */
    private boolean removeMeFromRoomOnSignOut(String accessId, String roomId)
            throws InterruptedException, TimeoutException {
        String myAccessId = null;
        if (myPeerId != null) {
            myAccessId = getAccessIdSync(roomId, myPeerId, false);
        } else {
            Logger.error(LOG_TAG, "removeMeFromRoomOnSignOut: logic error");
        }

        if (myAccessId != null && myAccessId.equals(accessId)) {
            if (!removeMemberFromRoom(roomId, accessId)) {
                return false;
            }
            if (!removeAccessIdFromRoom(roomId, accessId, false)) {
                return false;
            }
        } else {
            if (myAccessId == null) {
                Logger.warn(LOG_TAG, "removeMeFromRoomOnSignOut: access id does not exist on room, skip");
            } else {
                Logger.warn(LOG_TAG, "removeMeFromRoomOnSignOut: access id is used by other user, skip");
            }
        }

        if (!removeRoom(roomId)) {
            return false;
        }

        // remove my entry from user-bind roomlist.
        if (userNode != null) {
            RoomOperationListener removeValueListener = new RoomOperationListener(false, "signOut_removeUserRoom", roomId);
            userNode.removeRoom(roomId, removeValueListener);
            if (!removeValueListener.awaitResult(AWAIT_TIMEOUT_MS, TimeUnit.MILLISECONDS)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Writes a message into this peer's own offline inbox in the room, using its own access id,
     * display name and last-update time. It needs a non-OFFLINE local entry for this peer with an
     * access id. Otherwise it only logs and returns, and nobody is notified.
     */
    private void sendOfflineMessageInternal(final String roomId, final String message) {
        final PeerInfo peerInfo = peerInfoContainer.getPeerInfo(myPeerId, roomId);
        if (peerInfo == null || peerInfo.status == PeerStatus.OFFLINE) {
            Logger.warn(LOG_TAG, "The peer is offline, cancel sendOfflineMessage: \"" + message + "\"");
            return;
        }

        if (peerInfo.accessId == null) {
            Logger.warn(LOG_TAG, "Access ID of the peer cannot be gotten, cancel sendOfflineMessage: \"" + message + "\"");
            return;
        }

        writeOfflineMessage(roomId, peerInfo.accessId, message, peerInfo.displayName,
                String.valueOf(peerInfo.lastUpdated));
    }

    /**
     * Decodes the hex request code into bytes and starts attestation with them. The result is
     * passed to the executor and sent only if the task was not cancelled in the meantime; leave
     * and disconnect cancel it by setting the field to null.
     */
    private void attestAndRefresh(final String roomId, String requestCode) {
        Logger.debug(LOG_TAG, "Do attest and send result to refresh nw token");
        byte[] code = HexBinary.hexToBytes(requestCode);
        attestationTask = NetworkAttestation.attest(mContext, code, new NetworkAttestation.TokenListener() {
            @Override
            public void onTokenReceived(final String result) {
                getExecutorService().execute(new Runnable() {
                    @Override
                    public void run() {
                        if (attestationTask != null) {
                            sendAttestationResult(roomId, result);
                        }
                        attestationTask = null;
                    }
                });
            }
        });
    }

    /**
     * Writes the attestation result under request_params/attestation_statement in this peer's
     * request-token node. When the write fails or times out, the room's stored refresh time is set
     * to 0. The next connect then sees a negative remaining time and starts a new request.
     */
    private void sendAttestationResult(final String roomId, String result) {
        com.google.firebase.database.DatabaseReference attestRef = DatabaseUtils.requestTokenRef(myPeerId)
                .child("request_params").child("attestation_statement");
        TimeoutListener completionListener = new TimeoutListener(mMainHandler, "setValue") {
            @Override
            protected void onFailure(com.google.firebase.database.DatabaseError error) {
                networkTokenStore.putExpiry(roomId, 0);
            }

            @Override
            protected void onTimeout() {
                networkTokenStore.putExpiry(roomId, 0);
            }
        };

        attestRef.setValue(result, completionListener.withTimeout(AWAIT_TIMEOUT_MS));
    }

    /**
     * Cleanup after a failed member write: the room tree and this user's entry for the room are
     * deleted without waiting. With no user node, the entry path is built from the id passed in.
     */
    private void removeRoomListeners(String roomId, String accessId) {
        com.google.firebase.database.DatabaseReference roomRef = DatabaseUtils.roomRef(roomId);
        roomRef.removeValue(removeValueTag);

        if (userNode != null) {
            userNode.removeRoom(roomId, removeValueTag);
            return;
        }
        com.google.firebase.database.DatabaseReference entryRef = DatabaseUtils.userRef(accessId).child("rooms").child(roomId);
        entryRef.removeValue(removeValueTag);
    }

    /**
     * Claims an access id in the room's access_ids map for this peer through a transaction, within
     * a member cap. It returns NO_ERROR only when the committed snapshot maps the id to this peer.
     * It returns ROOM_MEMBER_OVER_LIMIT when the cap stopped the claim. Other outcomes give the
     * default JOIN_FAILED; a timeout throws.
     */
    private ErrorCode addAccessIdToRoom(final String roomId, final String accessId, final long roomMaxMembers)
            throws InterruptedException, TimeoutException {

        final LatchValue<ErrorCode> handleResult = new LatchValue<>(1, ErrorCode.JOIN_FAILED);
        com.google.firebase.database.Transaction.Handler txHandler = new com.google.firebase.database.Transaction.Handler() {
            @Override
            public com.google.firebase.database.Transaction.Result doTransaction(com.google.firebase.database.MutableData mutableData) {
                logInfo("addAccessIdToRoom", "doTransaction: " + mutableData);

                long childCount = mutableData.getChildrenCount();
                String targetLog;
                com.google.firebase.database.MutableData ref = mutableData.child(accessId);
                Object value = ref.getValue();
                if (value != null) {
                    if (value instanceof String) {
                        // A reserved slot, holding an empty string, is taken over by writing this
                        // peer's id into it; it does not count against the cap check.
                        if (value.equals("")) {
                            targetLog = "update with my uid";
                        } else if (value.equals(myPeerId)) {
                            logInfo("addAccessIdToRoom", "skip: my uid was set already");
                            return com.google.firebase.database.Transaction.success(mutableData);
                        } else {
                            targetLog = "abort: other uid was set already";
                            logWarning("addAccessIdToRoom", targetLog);
                            return com.google.firebase.database.Transaction.abort();
                        }
                    } else {
                        targetLog = "abort: unexpected value was set";
                        logWarning("addAccessIdToRoom", targetLog);
                        return com.google.firebase.database.Transaction.abort();
                    }
                } else {
                    // Example: with a cap of 4, a new id is added while the map holds 0 to 3
                    // entries, reserved ones included. A fifth id is refused once the map holds 4.
                    if (childCount < roomMaxMembers) {
                        targetLog = "add my uid";
                    } else {
                        logWarning("addAccessIdToRoom", "abort: access ids reach the limit");
                        // The limit code is set inside doTransaction, so it survives the aborted
                        // transaction's onComplete, which leaves the value as it is.
                        handleResult.setValue(ErrorCode.ROOM_MEMBER_OVER_LIMIT);
                        return com.google.firebase.database.Transaction.abort();
                    }
                }

                logInfo("addAccessIdToRoom", targetLog);
                ref.setValue(myPeerId);
                return com.google.firebase.database.Transaction.success(mutableData);
            }

            @Override
            public void onComplete(com.google.firebase.database.DatabaseError error, boolean committed, com.google.firebase.database.DataSnapshot snapshot) {
                if (error != null) {
                    logWarning("addAccessIdToRoom", "Join room error: " + roomId + " : " + error);
                    checkTokenError(error);
                } else if (!committed) {
                    logWarning("addAccessIdToRoom", "Join room error: " + roomId + " (commit failed) : " + snapshot);
                } else {
                    String value = DatabaseUtils.readValue(snapshot.child(accessId), String.class);
                    if (value != null && value.equals(myPeerId)) {
                        handleResult.setValue(ErrorCode.NO_ERROR);
                    } else {
                        logWarning("addAccessIdToRoom", "Join room error: " + roomId + " (committed but not exists) : " + snapshot);
                    }
                }
                handleResult.countDown();
            }
        };

        DatabaseUtils.roomAccessIdsRef(roomId).runTransaction(txHandler);
        return handleResult.awaitValue(AWAIT_TIMEOUT_MS, TimeUnit.MILLISECONDS);
    }

    /**
     * Sets the room's protect flag to true and waits. A non-silent listener is used, so a denied
     * permission counts as failure and posts PROTECT_FAILED. Interruptions and timeouts report the
     * same code, and a timeout also resets the status node.
     */
    private void protectRoomInternal(final String roomId, final ProtectionListener listener) {
        if (!checkSignedInOrNotify(listener)) {
            return;
        }

        RoomOperationListener handleListener
                = new RoomOperationListener(false, "protectRoom", roomId);
        com.google.firebase.database.DatabaseReference ref = DatabaseUtils.roomRef(roomId).child("protect");
        ref.setValue(true, handleListener);

        boolean result;
        try {
            result = handleListener.awaitResult(AWAIT_TIMEOUT_MS, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            postPeerError(listener, ErrorCode.PROTECT_FAILED, "protect room interrupted");
            return;
        } catch (TimeoutException te) {
            postPeerError(listener, ErrorCode.PROTECT_FAILED, "protect room timeout");
            resetNode.reset();
            return;
        }

        if (result) {
            if (listener != null) {
                listener.onProtected(roomId);
            }
        } else {
            postPeerError(listener, ErrorCode.PROTECT_FAILED, "protect room failed");
        }
    }

    /**
     * Handles a signed-in peer id. The same id as before keeps the existing user node; only a
     * listener, if given, is told after the room list is synced. A new id clears the stored token
     * expiries of the previous identity and replaces the user node. The caller is then reported
     * after the room list syncs, even when the listener is null.
     */
    private void onSignedInInternal(String newPeerId, final PeerSignInListener listener) {
        Logger.debug(LOG_TAG, "onSignedIn: " + newPeerId);

        if (myPeerId != null && myPeerId.equals(newPeerId)) {
            Logger.debug(LOG_TAG, "skip because my peer id does not change");
            if (listener != null) {
                if (userNode != null) {
                    syncRoomListThenNotify(listener);
                    return;
                }
                // Reached when the peer id is set but the user node is not, as in the comment's
                // case; the caller is told at once, without a room sync.
                Logger.warn(LOG_TAG, "UserNode should not be null except that sign-out needs reauthenticate");
                roomListener.onSignedIn(myPeerId, listener);
            }
            return;
        }

        myPeerId = newPeerId;
        networkTokenStore.clear();

        disposeListener(userNode, false, null);

        userNode = nodeFactory.obtainUserNode(myPeerId);
        userNode.attach();

        syncRoomListThenNotify(listener);
    }

    /**
     * Passes a change of a peer's reserved flag to roomListener through onRemoteDisconnected,
     * posted on the executor.
     */
    private void notifyPeerAccessIdBound(final String roomId, final String peerId, final boolean reserved) {
        getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                roomListener.onRemoteDisconnected(roomId, peerId, reserved);
            }
        });
    }

    /**
     * The reverse of protectRoomInternal: it writes false to the protect flag, with the same
     * waiting and error handling, and reports UNPROTECT_FAILED on any failure.
     */
    private void unprotectRoomInternal(final String roomId, final ProtectionListener listener) {
        if (!checkSignedInOrNotify(listener)) {
            return;
        }

        RoomOperationListener handleListener
                = new RoomOperationListener(false, "unprotectRoom", roomId);
        com.google.firebase.database.DatabaseReference ref = DatabaseUtils.roomRef(roomId).child("protect");
        ref.setValue(false, handleListener);

        boolean result;
        try {
            result = handleListener.awaitResult(AWAIT_TIMEOUT_MS, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            postPeerError(listener, ErrorCode.UNPROTECT_FAILED, "unprotect room interrupted");
            return;
        } catch (TimeoutException te) {
            postPeerError(listener, ErrorCode.UNPROTECT_FAILED, "unprotect room timeout");
            resetNode.reset();
            return;
        }

        if (result) {
            if (listener != null) {
                listener.onUnprotected(roomId);
            }
        } else {
            postPeerError(listener, ErrorCode.UNPROTECT_FAILED, "unprotect room failed");
        }
    }

    /**
     * Queues roomListener.onAccessIdUpdated with the binding change exactly as received in
     * onRoomAccessChanged.
     */
    private void notifyPeerAccessChanged(final String roomId, final String peerId, final String accessId, final boolean reserved) {
        getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                roomListener.onAccessIdUpdated(roomId, peerId, accessId, reserved);
            }
        });
    }

    // Reports an invalid or expired token; returns true when the error was handled here.
    private boolean checkTokenError(final com.google.firebase.database.DatabaseError error) {
        // Only these two error codes are treated as token errors; every other error returns false
        // with no side effects.
        int code = error.getCode();
        if (code != -6 && code != -7) {
            return false;
        }
        firebaseSession.reportTokenError();
        postSignalingError(ErrorCode.SIGN_IN_INVALID_TOKEN, error.getMessage());
        return true;
    }

    /**
     * Double-checked creation under the class lock. A shut-down executor is replaced, so later
     * tasks still run, on a new single thread.
     */
    static ExecutorService getExecutorService() {
        if (executorService == null || executorService.isShutdown()) {
            synchronized (FirebaseRoomController.class) {
                if (executorService == null || executorService.isShutdown()) {
                    executorService = ExecutorFactory.newNamedSingleThreadExecutor("AnytimeTalkCoreFirebaseThread");
                }
            }
        }
        return executorService;
    }

    /**
     * Decides whether a room exists by trying a write that the database rules allow or deny. An
     * empty string is written under this user's temp_rooms/<roomId>. A successful write gives true
     * and deletes the temporary entry. A denied permission is logged as "not exist yet", and the
     * listener's default result is returned.
     */
    private boolean checkRoomExists(final String roomId) throws InterruptedException, TimeoutException {
        final com.google.firebase.database.DatabaseReference tempRoomRef = DatabaseUtils.userRef(myPeerId).child("temp_rooms").child(roomId);
        final com.google.firebase.database.OnDisconnect tempRoomListener = tempRoomRef.onDisconnect();

        BlockingCompletionListener listener = new BlockingCompletionListener(true) {
            @Override
            protected void onSuccess(com.google.firebase.database.DatabaseReference ref) {
                tempRoomRef.removeValue(removeValueTag);
                tempRoomListener.cancel(cancelOnDisconnectTag);
                setResult(true);
            }

            @Override
            protected void onPermissionDenied(com.google.firebase.database.DatabaseError error, com.google.firebase.database.DatabaseReference ref) {
                logInfo("checkRoomExists", "Not exist yet: " + roomId);
                tempRoomListener.cancel(cancelOnDisconnectTag);
            }

            @Override
            protected void onError(com.google.firebase.database.DatabaseError error, com.google.firebase.database.DatabaseReference ref) {
                logWarning("checkRoomExists", "Error at checkRoomExists: " + roomId + " : " + error);
                tempRoomListener.cancel(cancelOnDisconnectTag);
                checkTokenError(error);
            }
        };

        // The delete-on-disconnect is armed before the write, so the temporary entry is cleaned up
        // even if the connection drops before the result arrives. Each outcome cancels it again.
        tempRoomListener.removeValue();
        tempRoomRef.setValue("", listener);

        return listener.awaitResult(AWAIT_TIMEOUT_MS, TimeUnit.MILLISECONDS);
    }

    /**
     * Reads the room's max_members once. A missing value, a database error or a denied permission
     * leaves the default of -1, which callers treat as failure; a timeout throws.
     */
    private long getRoomMaxMembers(final String roomId) throws InterruptedException, TimeoutException {
        BlockingValueListener<Long> bvListener = new BlockingValueListener<Long>(true, -1L) {
            @Override
            protected void onError(com.google.firebase.database.DatabaseError error) {
                logWarning("getRoomMaxMembers", "error: " + roomId + " : " + error);
                checkTokenError(error);
            }

            @Override
            protected void onPermissionDenied(com.google.firebase.database.DatabaseError error) {
                logWarning("getRoomMaxMembers", "error: " + roomId + " : " + error);
            }

            @Override
            protected void onData(com.google.firebase.database.DataSnapshot snapshot) {
                Long value = DatabaseUtils.readValue(snapshot, Long.class);
                if (value != null) {
                    setValue(value);
                } else {
                    logWarning("getRoomMaxMembers", "error: " + roomId + " (value null)");
                }
            }
        };

        DatabaseUtils.roomRef(roomId).child("max_members").addListenerForSingleValueEvent(bvListener);
        return bvListener.awaitValue(AWAIT_TIMEOUT_MS, TimeUnit.MILLISECONDS).longValue();
    }

    /**
     * Stops being connected to a room. For the connected room the live nodes are disposed with
     * their values deleted. For any other room the join, direct and offline entries are deleted by
     * path under this peer's access id. Token-refresh state is dropped in both cases, and
     * roomListener.onDisconnectedFromRoom is always called.
     */
    private void disconnectFromRoomInternal(String roomId) {
        String myAccessId = getAccessIdForRoom(roomId);
        Logger.debug(LOG_TAG, "disconnectFromRoomInternal roomId: " + roomId + " myAccessId: " + myAccessId);
        if (roomId.equals(connectedRoomId) && joinNode != null) {
            disposeListener(joinNode, true, null);
            joinNode = null;
        } else if (myAccessId != null) {
            DatabaseUtils.joinRef(roomId).child(myAccessId).removeValue(removeValueTag);
        }

        // removeValue() on the request token reference is called without keeping its result.
        DatabaseUtils.requestTokenRef(myPeerId).removeValue();
        if (requestCodeNode != null) {
            disposeListener(requestCodeNode, false, null);
        }
        if (networkTokenNode != null) {
            disposeListener(networkTokenNode, false, null);
        }
        if (attestationTask != null) {
            attestationTask.cancel();
            attestationTask = null;
        }

        if (roomId.equals(connectedRoomId) && directNode != null) {
            disposeListener(directNode, true, null);
            directNode = null;
        } else if (myAccessId != null) {
            DatabaseUtils.directSignalingRef(roomId, myAccessId).removeValue(removeValueTag);
        }

        if (roomId.equals(connectedRoomId) && offlineNode != null) {
            disposeListener(offlineNode, true, null);
            offlineNode = null;
        } else if (myAccessId != null) {
            DatabaseUtils.offlineMessageRef(roomId, myAccessId).removeValue(removeValueTag);
        }

        // The room id is kept as lastConnectedRoomId, so sendEnd can still find the room after the
        // disconnect.
        if (roomId.equals(connectedRoomId)) {
            if (connectedRoomId != null) {
                lastConnectedRoomId = connectedRoomId;
            }
            connectedRoomId = null;
        }
        roomListener.onDisconnectedFromRoom(roomId);
    }

    /**
     * Deletes the whole room tree and waits. It is a silent operation, so a denied permission
     * counts as success, while other errors, interruptions and timeouts give false.
     */
    private boolean removeRoom(String roomId) {
        RoomOperationListener listener = new RoomOperationListener(true, "removeRoom");
        com.google.firebase.database.DatabaseReference entryRef = DatabaseUtils.roomRef(roomId);
        entryRef.removeValue(listener);

        try {
            return listener.awaitResult(AWAIT_TIMEOUT_MS, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Logger.debug(LOG_TAG, "interrupted");
        } catch (TimeoutException te) {
            Logger.debug(LOG_TAG, "timeout");
            resetNode.reset();
        }
        return false;
    }

    /**
     * Replaces any request-code node with a new one for this room and starts it. This begins the
     * exchange that ends in onIceServers.
     */
    private void requestNetworkToken(String roomId) {
        if (requestCodeNode != null) {
            disposeListener(requestCodeNode, false, null);
        }
        requestCodeNode = nodeFactory.obtainRequestCodeNode(roomId, myPeerId);
        requestCodeNode.startListening();
    }

    /**
     * Replaces any ICE-servers node with a new one for this room and starts it. This picks up
     * servers that are already issued without a new request.
     */
    private void reuseNetworkToken(String roomId) {
        if (networkTokenNode != null) {
            disposeListener(networkTokenNode, false, null);
        }
        networkTokenNode = nodeFactory.obtainIceServersNode(roomId, myPeerId);
        networkTokenNode.startListening();
    }

    /**
     * A rollback that deletes the room tree and this user's entry for the room without waiting.
     * The user node must be non-null.
     */
    private void clearAccessIdFromRoom(String roomId) {
        DatabaseUtils.roomRef(roomId).removeValue(removeValueTag);
        userNode.removeRoom(roomId, removeValueTag);
    }

    // Firebase keys must not be empty, contain ".", "$", "#", "[", "]", "/" or control characters,
    // and must fit in 768 bytes.
    private static boolean isValidFirebaseKey(String id) {
        boolean result = false;
        if (!TextUtils.isEmpty(id)) {
            if (Pattern.compile("[\\.$#\\[\\]/\\x00-\\x1f\\x7f]").matcher(id).find()) {
                result = false;
            } else {
                if (id.getBytes(StandardCharsets.UTF_8).length <= 768) {
                    result = true;
                } else {
                    result = false;
                }
            }
        }

        return result;
    }

    /**
     * Returns true only when members/<accessId> holds a parsable presence whose user name equals
     * displayName; displayName must not be null. A reserved entry without children, a different
     * name, unparsable data, an error or a denied permission leaves the default false. Example:
     * stored name "Ann" with displayName "Ann" gives true; with "Bob" it gives false.
     */
    private boolean checkRoomMembersContain(final String roomId, final String accessId, final String displayName)
            throws InterruptedException, TimeoutException {
        BlockingValueListener<Boolean> bvListener = new BlockingValueListener<Boolean>(true, false) {
            @Override
            protected void onPermissionDenied(com.google.firebase.database.DatabaseError error) {
                logInfo("checkRoomMembersContain", "not joined yet");
            }

            @Override
            protected void onData(com.google.firebase.database.DataSnapshot snapshot) {
                if (snapshot.hasChildren()) {
                    DatabaseUtils.UserPresence presence = DatabaseUtils.UserPresence.fromSnapshot(snapshot);
                    if (presence == null) {
                        logWarning("checkRoomMembersContain", "reserved join but unexpected value : " + snapshot);
                        return;
                    }
                    if (displayName.equals(presence.userName)) {
                        logInfo("checkRoomMembersContain", "joined already");
                        setValue(true);
                        return;
                    }
                    if (presence.userName != null) {
                        logInfo("checkRoomMembersContain", "joined already(?) but user name is different : " + snapshot);
                        return;
                    }
                } else if (snapshot.getValue() == null) {
                    logWarning("checkRoomMembersContain", "not joined but why can read?");
                    return;
                }
                // reserved by owner means it does not exist.
                logInfo("checkRoomMembersContain", "reserved join by owner");
            }

            @Override
            protected void onError(com.google.firebase.database.DatabaseError error) {
                logWarning("checkRoomMembersContain", "Join room error: " + roomId + " : " + error);
                checkTokenError(error);
            }
        };

        DatabaseUtils.roomMembersRef(roomId).child(accessId).addListenerForSingleValueEvent(bvListener);
        return bvListener.awaitValue(AWAIT_TIMEOUT_MS, TimeUnit.MILLISECONDS).booleanValue();
    }

    /**
     * Appends two fixed query parameters as plain text to the long link. The link must already
     * have a query, which the built Dynamic Link supplies; otherwise the leading "&" would not
     * start one.
     */
    private Uri appendPlayStoreParams(Uri longLink) {
        String linkStr = longLink.toString();

        StringBuilder builder = new StringBuilder(linkStr);
        builder.append("&");
        builder.append("efr");
        builder.append("=");
        builder.append("1");

        builder.append("&");
        builder.append("ofl");
        builder.append("=");
        builder.append("https://play.google.com/store/apps/details?id=com.example.companion");

        String uriStr = builder.toString();
        return Uri.parse(uriStr);
    }

    /**
     * Reads one offline message by key from the access id's inbox and returns its body. A missing
     * message, invalid data, an error or a denied permission gives null; a timeout throws.
     */
    private String getOfflineMessageSync(final String roomId, final String accessId, String messageKey)
            throws InterruptedException, TimeoutException {
        com.google.firebase.database.DatabaseReference messageRef = DatabaseUtils.offlineMessageRef(roomId, accessId).child(messageKey);
        BlockingValueListener<String> bvListener = new BlockingValueListener<String>(true, null) {
            @Override
            protected void onError(com.google.firebase.database.DatabaseError error) {
                logWarning("getOfflineMessageSync", "Get offline message error: " + roomId + "/" + accessId + " : " + error);
                checkTokenError(error);
            }

            @Override
            protected void onPermissionDenied(com.google.firebase.database.DatabaseError error) {
                logWarning("getOfflineMessageSync", "Get offline message error: " + roomId + "/" + accessId + " : " + error);
            }

            @Override
            protected void onData(com.google.firebase.database.DataSnapshot snapshot) {
                if (snapshot.exists()) {
                    DatabaseUtils.SignalMessage message = DatabaseUtils.SignalMessage.fromSnapshot(snapshot);
                    if (message != null) {
                        logInfo("getOfflineMessageSync", "Get offline message: " + roomId + "/" + accessId + " : " + message.body);
                        setValue(message.body);
                        return;
                    }
                    logWarning("getOfflineMessageSync",
                            "Get offline message error: " + roomId + "/" + accessId + " : (invalid message data)");
                    return;
                }
                logInfo("getOfflineMessageSync", "Not exist offline message: " + roomId + "/" + accessId);
            }
        };
        messageRef.addListenerForSingleValueEvent(bvListener);
        return bvListener.awaitValue(AWAIT_TIMEOUT_MS, TimeUnit.MILLISECONDS);
    }

    /**
     * Returns the expires parameter in milliseconds, or 0 when it is absent or not a number.
     * getDeepLinkUri then treats such a link as expired, since server time is past 0.
     */
    private long parseExpires(Uri uri) {
        long ms = 0;

        String expires = uri.getQueryParameter("expires");
        if (expires != null) {
            try {
                ms = Long.parseLong(expires);
            } catch (NumberFormatException e) {
                // ignore
            }
        }

        return ms;
    }

    @Override
    public void subscribeOfflineState() {
        Logger.debug(LOG_TAG, "subscribeOfflineStateTopic");
        com.google.firebase.messaging.FirebaseMessaging.getInstance().subscribeToTopic("offline");
    }

    @Override
    public void unsubscribeOfflineState() {
        Logger.debug(LOG_TAG, "unsubscribeOfflineStateTopic");
        com.google.firebase.messaging.FirebaseMessaging.getInstance().unsubscribeFromTopic("offline");
    }

    /**
     * Returns a new list filled from the user node, or an empty list before sign-in. Callers can
     * change it without affecting the node.
     */
    @Override
    public List<String> getOwnedRoomIds() {
        List<String> roomIds = new ArrayList<>();
        if (userNode != null) {
            roomIds.addAll(userNode.getRoomIds());
        }
        return roomIds;
    }

    /**
     * Local clock plus the offset reported by the server-time node, in milliseconds.
     */
    @Override
    public long getServerTime() {
        return System.currentTimeMillis() + serverTimeNode.getServerTimeOffset();
    }

    @Override
    public void refreshToken() {
        Logger.debug(LOG_TAG, "refreshToken");
        getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                refreshAuthToken();
            }
        });
    }

    /**
     * Checks every part of an invite link before returning, so each bad field is logged: the https
     * scheme, the invite host, action, key, group_id, a numeric expires, and access_id. Any
     * failure gives INVALID_FORMAT. Only a link that passes all of them has its api_version
     * checked. trustKey must not be null.
     */
    @Override
    public ErrorCode validateInviteUri(Uri uri, String trustKey) {
        Logger.debug(LOG_TAG, "isValidUri");

        ErrorCode ec = ErrorCode.NO_ERROR;

        String scheme = uri.getScheme();
        if (!"https".equals(scheme)) {
            Logger.debug(LOG_TAG, "invalid scheme: " + scheme);
            ec = ErrorCode.INVALID_FORMAT;
        }

        String host = uri.getHost();
        if (!"invite.example".equals(host)) {
            Logger.debug(LOG_TAG, "invalid host: " + host);
            ec = ErrorCode.INVALID_FORMAT;
        }

        String action = uri.getQueryParameter("action");
        if (!"invite".equals(action)) {
            Logger.debug(LOG_TAG, "invalid action: " + action);
            ec = ErrorCode.INVALID_FORMAT;
        }

        String key = uri.getQueryParameter("key");
        if (!trustKey.equals(key)) {
            Logger.debug(LOG_TAG, "invalid key: " + key);
            ec = ErrorCode.INVALID_FORMAT;
        }

        String groupId = uri.getQueryParameter("group_id");
        if (!isValidGroupId(groupId)) {
            Logger.debug(LOG_TAG, "invalid group_id: " + groupId);
            ec = ErrorCode.INVALID_FORMAT;
        }

        // A missing expires parameter makes parseLong throw NumberFormatException too, so it is
        // rejected like a non-numeric value.
        String expires = uri.getQueryParameter("expires");
        try {
            Long.parseLong(expires);
        } catch (NumberFormatException e) {
            Logger.debug(LOG_TAG, "invalid expires: " + expires);
            ec = ErrorCode.INVALID_FORMAT;
        }

        // isValidAccessId rejects an empty or missing value, so a link without access_id is
        // INVALID_FORMAT.
        String accessId = uri.getQueryParameter("access_id");
        if (!isValidAccessId(accessId)) {
            Logger.debug(LOG_TAG, "invalid access_id: " + accessId);
            ec = ErrorCode.INVALID_FORMAT;
        }

        if (ec != ErrorCode.NO_ERROR) {
            return ec;
        }

        String apiVersion = uri.getQueryParameter("api_version");
        if (!DeviceInfo2.isApiVersionSupported(mContext, apiVersion)) {
            Logger.debug(LOG_TAG, "invalid api_version: " + apiVersion);
            ec = ErrorCode.UNSUPPORTED_API_VERSION;
        }

        return ec;
    }

    /**
     * Finds a peer's access id in a room. The local binding is used first when getCache is set.
     * Otherwise the room's access_ids map is read once and the first key whose value equals the
     * peer id is taken. A found id is bound locally. Errors, a missing peer, interruptions and
     * timeouts give null. Because it blocks, callers run it on the executor.
     */
    public String getAccessIdSync(final String roomId, final String peerId, boolean getCache) {
        if (getCache) {
            String cachedId = getPeerAccessId(roomId, peerId);
            if (cachedId != null) {
                return cachedId;
            }
        }

        BlockingValueListener<String> listener = new BlockingValueListener<String>(true, null) {
            @Override
            protected void onData(com.google.firebase.database.DataSnapshot snapshot) {
                Map<String, String> accessIds = DatabaseUtils.readStringMap(snapshot);
                if (accessIds != null && accessIds.containsValue(peerId)) {
                    for (Map.Entry<String, String> entry : accessIds.entrySet()) {
                        if (peerId.equals(entry.getValue())) {
                            String accessId = entry.getKey();

                            PeerInfo peerInfo = peerInfoContainer.addPeer(peerId, roomId);
                            if (peerInfo == null) {
                                peerInfo = peerInfoContainer.getPeerInfo(peerId, roomId);
                            }
                            if (peerInfo != null) {
                                peerInfo.accessId = accessId;
                            }
                            setValue(accessId);
                            return;
                        }
                    }
                    return;
                }
                String message;
                if (accessIds == null) {
                    message = "Leave room error: " + roomId + " (value null)";
                } else {
                    message = "Leave room error: " + roomId + " does not contains peer id";
                }
                logWarning("getAccessIdSync", message);
            }

            @Override
            protected void onError(com.google.firebase.database.DatabaseError error) {
                logWarning("getAccessIdSync", "Leave room error: " + roomId + " : " + error);
                checkTokenError(error);
            }

            @Override
            protected void onPermissionDenied(com.google.firebase.database.DatabaseError error) {
                logWarning("getAccessIdSync", "Leave room error: " + roomId + " : " + error);
            }
        };

        DatabaseUtils.roomAccessIdsRef(roomId).addListenerForSingleValueEvent(listener);

        try {
            return listener.awaitValue(AWAIT_TIMEOUT_MS, TimeUnit.MILLISECONDS);
        } catch (InterruptedException | TimeoutException e) {
            Logger.warn(LOG_TAG, "failed to get access id.", e);
            return null;
        }
    }

    @Override
    public void getDeepLinkUri(Intent intent, final UriFoundListener listener) {
        Logger.debug(LOG_TAG, "getDeepLinkUri");

        if (!isGooglePlayServicesAvailable()) {
            postPeerError(listener, ErrorCode.GOOGLE_PLAY_SERVICES_ERROR, "Google Play Services is not available");
            return;
        }

        com.google.firebase.dynamiclinks.FirebaseDynamicLinks.getInstance().getDynamicLink(intent)
                .addOnSuccessListener(new com.google.android.gms.tasks.OnSuccessListener<com.google.firebase.dynamiclinks.PendingDynamicLinkData>() {
                    @Override
                    public void onSuccess(com.google.firebase.dynamiclinks.PendingDynamicLinkData result) {
                        Logger.debug(LOG_TAG, "getDeepLinkUri:onSuccess");

                        ServiceError serviceError;
                        if (result != null) {
                            Uri deepLinkUri = result.getLink();
                            if (deepLinkUri != null) {
                                Logger.debug(LOG_TAG, "deep link uri: " + deepLinkUri.toString());
                                long expires = parseExpires(deepLinkUri);
                                if (getServerTime() < expires) {
                                    listener.onUriFound(deepLinkUri);
                                    return;
                                }
                                if (Logger.isDebugEnabled()) {
                                    Logger.debug(LOG_TAG, "deep link uri expired: " + new Date(expires));
                                }
                                serviceError = new ServiceError(ErrorCode.LINK_EXPIRED, "deep link uri expired");
                            } else {
                                Logger.debug(LOG_TAG, "could not get deep link uri from intent");
                                serviceError = new ServiceError(ErrorCode.CREATE_LINK_FAILED, "could not get deep link uri from intent");
                            }
                        } else {
                            Logger.debug(LOG_TAG, "deep link uri not found");
                            serviceError = new ServiceError(ErrorCode.CREATE_LINK_FAILED, "deep link uri not found");
                        }
                        postPeerError(listener, serviceError);
                    }
                })
                .addOnFailureListener(new com.google.android.gms.tasks.OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        String message = "getDeepLinkUri:onFailure: " + e.getMessage();
                        Logger.debug(LOG_TAG, message);
                        ServiceError serviceError = new ServiceError(ErrorCode.CREATE_LINK_FAILED, message);
                        postPeerError(listener, serviceError);
                    }
                });
    }

    @Override
    public void leaveRoom(final Uri uri, String trustKey, final PeerLeftListener listener) {
        Logger.debug(LOG_TAG, "leaveRoom");

        if (validateInviteUri(uri, trustKey) != ErrorCode.NO_ERROR) {
            String message = "invalid uri: " + uri.toString();
            ServiceError serviceError = new ServiceError(ErrorCode.LEAVE_FAILED, message);
            postPeerError(listener, serviceError);
            return;
        }

        final String myRoomId = getRoomIdParam(uri);
        final String myAccessId = getAccessIdParam(uri);

        if (myRoomId == null || myAccessId == null) {
            return;
        }

        getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!addRoomToUser(myRoomId, myAccessId)) {
                        postPeerError(listener, ErrorCode.LEAVE_FAILED, "join room error to leave");
                        return;
                    }
                    ErrorCode joinResultCode = addAccessIdToRoom(myRoomId, myAccessId, 5);
                    if (joinResultCode != ErrorCode.NO_ERROR) {
                        postPeerError(listener, joinResultCode, "Join room error");
                        clearAccessIdFromRoom(myRoomId);
                        return;
                    }
                } catch (InterruptedException | TimeoutException e) {
                    String message = "join room error: " + e.getMessage();
                    Logger.debug(LOG_TAG, "failed to leave room: " + message);
                    postPeerError(listener, ErrorCode.LEAVE_FAILED, message);
                    clearAccessIdFromRoom(myRoomId);
                    return;
                }
                leaveRoomInternal(myRoomId, listener);
            }
        });
    }

    @Override
    public void storeNetworkInformation(final AnalyticsDataNetwork analyticsData) {
        Logger.debug(LOG_TAG, "storeNetworkInformation");

        getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                if (!checkSignedIn()) {
                    return;
                }

                String roomId = getConnectedRoomId();
                if (roomId == null) {
                    return;
                }

                if (networkInfoStore == null) {
                    return;
                }

                AnalyticsNetworkInfo data = new AnalyticsNetworkInfo();
                analyticsData.copyTo(data);
                networkInfoStore.storeData(data, roomId, getAccessIdForRoom(roomId));
            }
        });
    }

    @Override
    public void setAnalyticsFactory(final AnalyticsFactory analyticsFactory) {
        getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                networkInfoStore = analyticsFactory.createDataStore(DatabaseUtils.analyticsRef());
            }
        });
    }

    @Override
    public void getSignInSync(final PeerSignInListener listener) {
        Logger.debug(LOG_TAG, "getSignInSync");

        AuthManager.SignInListener internalListener = new AuthManager.SignInListener() {
            @Override
            public void onSignInResult(String peerId, ServiceError serviceError) {
                if (peerId != null) {
                    onSignedInInternal(peerId, listener);
                } else if (serviceError == null) {
                    Logger.debug(LOG_TAG, "Not signed-in yet");
                    roomListener.onSignedIn(null, listener);
                } else {
                    Logger.debug(LOG_TAG, "Not signed-in with error");
                    postPeerError(listener, serviceError);
                }
            }
        };

        firebaseSession.getSignIn(getExecutorService(), internalListener);
    }

    @Override
    public void signOut(final PeerSignOutListener listener) {
        Logger.debug(LOG_TAG, "signOut");
        getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                signOutInternal(listener);
            }
        });
    }

    @Override
    public void signOutSimply(final PeerSignOutListener listener, final boolean force) {
        Logger.debug(LOG_TAG, "signOutSimply");
        getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                signOutSimplyInternal(listener, force);
            }
        });
    }

    @Override
    public void takeOutNetworkInformation(final String peerId, final AnalyticsDataNetwork analyticsData) {
        Logger.debug(LOG_TAG, "takeOutNetworkInformation");

        getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                if (!checkSignedIn()) {
                    return;
                }

                String roomId = getConnectedRoomId();
                if (roomId == null) {
                    return;
                }

                if (networkInfoStore == null) {
                    return;
                }

                String accessId = getPeerAccessId(roomId, peerId);
                analyticsData.setAccessId(accessId);
                networkInfoStore.takeOutData(new AnalyticsDataStore.TakeOutCallback() {
                                                @Override
                                                public void onDataReceived(AnalyticsNetworkInfo data) {
                                                    if (data != null) {
                                                        analyticsData.copyFrom(data);
                                                    }
                                                }
                                            },
                        roomId, accessId
                );
            }
        });
    }

    @Override
    public void reserveAccessId(final String roomId, final AccessIdListener listener) {
        Logger.debug(LOG_TAG, "reserveAccessId");
        getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                reserveAccessIdInternal(roomId, listener);
            }
        });
    }

    @Override
    public void getOfflineMessage(final String messageKey, final OfflineMessageListener listener) {
        Logger.debug(LOG_TAG, "getOfflineMessage");
        getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                getOfflineMessageInternal(messageKey, listener);
            }
        });
    }

    @Override
    public void leaveRoom(final String roomId, final PeerLeftListener listener) {
        Logger.debug(LOG_TAG, "leaveRoom");
        getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                leaveRoomInternal(roomId, listener);
            }
        });
    }

    @Override
    public void registerPresetInfo(final String roomId, final PeerPresetInfoListener listener) {
        Logger.debug(LOG_TAG, "registerPresetInfo");
        getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                registerPresetInfoInternal(roomId, listener);
            }
        });
    }

    @Override
    public void protectRoom(final String roomId, final ProtectionListener listener) {
        Logger.debug(LOG_TAG, "protectRoom");
        getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                protectRoomInternal(roomId, listener);
            }
        });
    }

    @Override
    public void getRoomMaxMembersSync(final String roomId, final StatusListener listener) {
        Logger.debug(LOG_TAG, "getRoomMaxMembersSync");
        getExecutorService().execute(new Runnable() {
            @Override
            public void run() {

                try {
                    long maxMembers = getRoomMaxMembers(roomId);
                    if (maxMembers != -1) {
                        listener.onStatus((int) maxMembers);
                    } else {
                        postPeerError(listener, ErrorCode.UNKNOWN, "Failed to get room max members");
                    }
                } catch (InterruptedException | TimeoutException e) {
                    postPeerError(listener, ErrorCode.UNKNOWN, "Failed to get room max members");
                }
            }
        });
    }

    @Override
    public void signIn(final String accessIdSource, final PeerSignInListener listener) {
        Logger.debug(LOG_TAG, "signIn");
        getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                signInInternal(accessIdSource, listener);
            }
        });
    }

    @Override
    public void connectToRoom(final String roomId, final ConnectionOptions options) {
        Logger.debug(LOG_TAG, "connectToRoom");
        getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                connectToRoomInternal(roomId, options);
            }
        });
    }

    @Override
    public void createRoom(final String roomId, final String roomName, final int maxMembers,
                           final int limit, final PeerReadyListener listener) {
        Logger.debug(LOG_TAG, "createRoom");
        getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                createRoomInternal(roomId, roomName, maxMembers, limit, listener);
            }
        });
    }

    @Override
    public void removeReservedAccessId(final String roomId, final String accessId, final AccessIdListener listener) {
        Logger.debug(LOG_TAG, "removeReservedAccessId: " + accessId + " from " + roomId);
        getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                List<String> accessIdList = getReservedAccessIds(roomId);
                if (accessIdList == null || accessIdList.size() == 0 || !accessIdList.contains(accessId)) {
                    Logger.debug(LOG_TAG, "reserved accessId not found");
                } else {
                    removeAccessIdFromRoom(roomId, accessId, true);
                }
                listener.onAccessIdRemoved(roomId, accessId);
            }
        });
    }

    @Override
    public void joinRoom(final String roomId, final String displayName, final String accessId,
                         final int limit, final PeerJoinedListener listener) {
        Logger.debug(LOG_TAG, "joinRoom");
        getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                joinRoomInternal(roomId, displayName, accessId, limit, listener);
            }
        });
    }

    @Override
    public void createRoomInvitationUri(String host, String key, String roomId, final UriCreatedListener listener) {
        Logger.debug(LOG_TAG, "createRoomInvitationUri");
        final Uri uri = buildInvitationUri("anytimetalk", host, key, roomId, null, null);
        Logger.debug(LOG_TAG, "Uri: " + uri.toString());
        if (listener != null) {
            getExecutorService().execute(new Runnable() {
                @Override
                public void run() {
                    listener.onUriCreated(uri);
                }
            });
        }
    }

    @Override
    public void sendEnd(final String peerId, final String roomLabel, final String endLabel,
                        final PeerConnectionSession session) {
        Logger.debug(LOG_TAG, "sendEnd");
        getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                if (!checkSignedIn()) {
                    return;
                }

                String roomId = getConnectedRoomId();
                if (roomId == null) {
                    roomId = getLastConnectedRoomId();
                    if (roomId == null) {
                        Logger.error(LOG_TAG, "Any room ID has not existed, cancel sendEnd");
                        postSendFailure(session, "end: has not connected any rooms");
                        return;
                    }
                }

                String myAccessId = getAccessIdForRoom(roomId);
                if (myAccessId == null) {
                    Logger.error(LOG_TAG, "My access ID cannot be gotten, cancel sendEnd");
                    postSendFailure(session, "end: My access ID is lost");
                    return;
                }

                PeerInfo peerInfo = peerInfoContainer.getPeerInfo(peerId, roomId);
                if (peerInfo == null || peerInfo.status == PeerStatus.OFFLINE) {
                    Logger.warn(LOG_TAG, "The remote peer becomes offline, cancel sendEnd");
                    return;
                }

                if (peerInfo.accessId == null) {
                    Logger.warn(LOG_TAG, "Access ID of the remote peer cannot be gotten, cancel sendEnd");
                    postSendFailure(session, "end: Access ID is lost");
                    return;
                }

                EndMessage message = new EndMessage(myAccessId, roomLabel, endLabel);
                writeDirectMessage(roomId, peerInfo.accessId, message, session);
            }
        });
    }

    @Override
    public void createDynamicLinkUri(final String domainUriPrefix, final String key, final String roomId,
                                     final String accessId, final List<String> packageNames,
                                     String expires, final UriCreatedListener listener) {
        Logger.debug(LOG_TAG, "createDynamicLinkUri");

        if (!isGooglePlayServicesAvailable()) {
            postPeerError(listener, ErrorCode.GOOGLE_PLAY_SERVICES_ERROR, "Google Play Services is not available");
            return;
        }

        final Uri sourceUri = buildInvitationUri("https", "invite.example", key, roomId, accessId, expires);
        Logger.debug(LOG_TAG, "source uri: " + sourceUri.toString());

        final HashMap<String, Uri> urisMap = new HashMap<>();
        getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                if (packageNames != null) {
                    for (String packageName : packageNames) {
                        createShortLink(domainUriPrefix, sourceUri, listener, packageName, urisMap, packageNames.size());
                    }
                } else {
                    createShortLink(domainUriPrefix, sourceUri, listener, mContext.getPackageName(), urisMap, 1);
                }
            }
        });
    }

    @Override
    public void sendOfferSdp(final String peerId, final String roomLabel, final String offerLabel,
                             final SessionDescription offerSdp, final PeerConnectionSession session) {
        Logger.debug(LOG_TAG, "sendOfferSdp");
        getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                if (!checkSignedIn()) {
                    return;
                }

                String myAccessId = getMyAccessIdOfConnectedRoom();
                if (myAccessId == null) {
                    Logger.error(LOG_TAG, "My access ID cannot be gotten, cancel sendOfferSdp");
                    postSendFailure(session, "offer: My access ID is lost");
                    return;
                }

                OfferMessage message = new OfferMessage(myAccessId, roomLabel, offerLabel, offerSdp.description);
                sendDirectMessageToPeer(peerId, message, session);
            }
        });
    }

    @Override
    public void sendLocalIceCandidate(final String peerId, final String label, final IceCandidate candidate,
                                      final PeerConnectionSession session) {
        Logger.debug(LOG_TAG, "sendLocalIceCandidate");
        getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                if (!checkSignedIn()) {
                    return;
                }

                String myAccessId = getMyAccessIdOfConnectedRoom();
                if (myAccessId == null) {
                    Logger.error(LOG_TAG, "My access ID cannot be gotten, cancel sendLocalIceCandidate");
                    postSendFailure(session, "candidate: My access ID is lost");
                    return;
                }

                CandidateMessage message = new CandidateMessage(myAccessId, label, candidate);
                sendDirectMessageToPeer(peerId, message, session);
            }
        });
    }

    @Override
    public void sendLocalIceCandidateRemovals(final String peerId, final String label, final IceCandidate[] candidates,
                                              final PeerConnectionSession session) {
        Logger.debug(LOG_TAG, "sendLocalIceCandidateRemovals");
        getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                if (!checkSignedIn()) {
                    return;
                }

                String myAccessId = getMyAccessIdOfConnectedRoom();
                if (myAccessId == null) {
                    Logger.error(LOG_TAG, "My access ID cannot be gotten, cancel sendLocalIceCandidateRemovals");
                    postSendFailure(session, "remove-candidates: My access ID is lost");
                    return;
                }

                RemoveCandidatesMessage message = new RemoveCandidatesMessage(myAccessId, label, candidates);
                sendDirectMessageToPeer(peerId, message, session);
            }
        });
    }

    @Override
    public PeerStatus getOnlineState(String roomId, final String peerId) {
        if (!joinedRoomIds.contains(roomId)) {
            Logger.debug(LOG_TAG, "getOnlineState: could not find joined room");
            return null;
        }
        if (joinNode == null) {
            Logger.debug(LOG_TAG, "not join: regard " + peerId + " in " + roomId + " as OFFLINE");
            return PeerStatus.OFFLINE;
        }
        PeerInfo peerInfo = peerInfoContainer.getPeerInfo(peerId, roomId);
        if (peerInfo != null) {
            return peerInfo.status;
        }
        return null;
    }

    @Override
    public NetworkType getNetworkType(final String roomId, final String peerId) {
        if (!joinedRoomIds.contains(roomId)) {
            Logger.debug(LOG_TAG, "getNetworkType: could not find joined room");
            return null;
        }
        PeerInfo peerInfo = peerInfoContainer.getPeerInfo(peerId, roomId);
        if (peerInfo != null) {
            return peerInfo.talkState;
        }
        Logger.debug(LOG_TAG, "getNetworkType: : could not find user info");
        return null;
    }

    @Override
    public void sendCustomMessage(final String peerId, final String value) {
        Logger.debug(LOG_TAG, "sendCustomMessage");
        getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                if (!checkSignedIn()) {
                    return;
                }

                String myAccessId = getMyAccessIdOfConnectedRoom();
                if (myAccessId == null) {
                    Logger.error(LOG_TAG, "My access ID cannot be gotten, cancel sendCustomMessage");
                    postSendFailure(null, "custom: My access ID is lost");
                    return;
                }

                CustomMessage message = new CustomMessage(myAccessId, value);
                sendDirectMessageToPeer(peerId, message, null);
            }
        });
    }

    @Override
    public boolean isPeerInTalk(String roomId, String peerId) {
        if (!joinedRoomIds.contains(roomId)) {
            return false;
        }
        PeerInfo peerInfo = peerInfoContainer.getPeerInfo(peerId, roomId);
        return peerInfo != null && peerInfo.reserved;
    }

    @Override
    public String getPeerAccessId(String roomId, String peerId) {
        PeerInfo peerInfo = peerInfoContainer.getPeerInfo(peerId, roomId);
        if (peerInfo == null) {
            return null;
        }
        return peerInfo.accessId;
    }

    @Override
    public void removePeerUser(final String roomId, final String peerId) {
        Logger.debug(LOG_TAG, "removePeerUser");
        getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                String accessId = getAccessIdSync(roomId, peerId, true);
                if (accessId == null) {
                    Logger.debug(LOG_TAG, "target user not found in room");
                    return;
                }

                if (!peerId.equals(myPeerId) && !isRoomOwner(roomId, myPeerId)) {
                    Logger.debug(LOG_TAG, "only room owner can remove other peer user from room");
                    return;
                }

                removeFromSource(roomId, null, accessId);

                try {
                    unregisterWithPresetInfo(roomId, accessId);
                } catch (TimeoutException | InterruptedException e) {
                    Logger.warn(LOG_TAG, "error", e);
                }
                removeMemberFromRoom(roomId, accessId);
                removeAccessIdFromRoom(roomId, accessId, true);
            }
        });
    }

    @Override
    public boolean isRoomOwner(String roomId, String peerId) {
        if (!nodeFactory.hasRoomSubNode(roomId)) {
            return false;
        }
        return peerId.equals(nodeFactory.obtainRoomSubNode(roomId).getOwner());
    }

    @Override
    public void unprotectRoom(final String roomId, final ProtectionListener listener) {
        Logger.debug(LOG_TAG, "unprotectRoom");

        getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                unprotectRoomInternal(roomId, listener);
            }
        });
    }

    @Override
    public void sendAnswerSdp(final String peerId, final String roomLabel, final String answerLabel,
                              final SessionDescription answerSdp, final PeerConnectionSession session) {
        Logger.debug(LOG_TAG, "sendAnswerSdp");
        getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                if (!checkSignedIn()) {
                    return;
                }

                String myAccessId = getMyAccessIdOfConnectedRoom();
                if (myAccessId == null) {
                    Logger.error(LOG_TAG, "My access ID cannot be gotten, cancel sendAnswerSdp");
                    postSendFailure(session, "answer: My access ID is lost");
                    return;
                }

                AnswerMessage message = new AnswerMessage(myAccessId, roomLabel, answerLabel, answerSdp.description);
                sendDirectMessageToPeer(peerId, message, session);
            }
        });
    }

    @Override
    public void destroy() {
        Logger.debug(LOG_TAG, "destroy");
        getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                destroyInternal();
            }
        });
    }

    @Override
    public String getDisplayName(String roomId, String peerId) {
        if (!joinedRoomIds.contains(roomId)) {
            Logger.debug(LOG_TAG, "getDisplayName: could not find joined room");
            return null;
        }
        PeerInfo peerInfo = peerInfoContainer.getPeerInfo(peerId, roomId);
        if (peerInfo != null) {
            return peerInfo.displayName;
        }
        Logger.debug(LOG_TAG, "getDisplayName: : could not find user info");
        return null;
    }

    @Override
    public List<String> getReservedAccessIds(String roomId) {
        Logger.debug(LOG_TAG, "getReservedAccessIds");
        if (!isRoomOwner(roomId, myPeerId)) {
            return new ArrayList<>();
        }
        return peerInfoContainer.getReservedAccessIds(roomId);
    }

    @Override
    public boolean isValidGroupId(String groupId) {
        return isValidFirebaseKey(groupId);
    }

    @Override
    public boolean isValidAccessId(String accessId) {
        return isValidFirebaseKey(accessId);
    }

    @Override
    public String getPeerIdForAccessId(String accessId) {
        String roomId = getConnectedRoomId();
        if (roomId == null) {
            return null;
        }
        return peerInfoContainer.findPeerByAccessId(accessId, roomId);
    }

    @Override
    public String getAccessIdForRoom(String roomId) {
        if (userNode != null) {
            return userNode.getRoomName(roomId);
        }
        return null;
    }

    @Override
    public void disconnectFromRoom(final String roomId) {
        Logger.debug(LOG_TAG, "disconnectFromRoom");
        getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                disconnectFromRoomInternal(roomId);
            }
        });
    }

    @Override
    public List<String> getRoomPeerIds(String roomId) {
        if (!joinedRoomIds.contains(roomId)) {
            return Collections.emptyList();
        }

        List<String> peerIds = peerInfoContainer.getPeersOf(roomId);
        peerIds.remove(myPeerId);
        return peerIds;
    }

    @Override
    public boolean isRoomProtected(String roomId) {
        return nodeFactory.hasRoomSubNode(roomId) && nodeFactory.obtainRoomSubNode(roomId).isProtected();
    }

    @Override
    public String getRoomOwner(String roomId) {
        if (!nodeFactory.hasRoomSubNode(roomId)) {
            return null;
        }
        return nodeFactory.obtainRoomSubNode(roomId).getRoomName();
    }

    @Override
    public String getAccessIdParam(Uri uri) {
        return uri.getQueryParameter("access_id");
    }

    @Override
    public String getRoomIdParam(Uri uri) {
        return uri.getQueryParameter("group_id");
    }

    @Override
    public void sendOfflineMessage(final String roomId, final String message) {
        Logger.debug(LOG_TAG, "sendOfflineMessage");
        getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                sendOfflineMessageInternal(roomId, message);
            }
        });
    }

    /**
     * A completion listener that its creator waits on. Success sets the result to true. With
     * silent set, a denied permission is logged and also counts as success. Otherwise it is logged
     * as a warning and the result is left as it is. Other errors are logged and checked for token
     * errors.
     */
    private class RoomOperationListener extends BlockingCompletionListener {
        private final boolean silent;
        private final String name;
        private final String detail;

        RoomOperationListener(boolean silent, String name) {
            this(silent, name, null);
        }

        RoomOperationListener(boolean silent, String name, String detail) {
            super(true);
            this.silent = silent;
            this.name = name;
            this.detail = detail;
        }

        @Override
        protected void onSuccess(com.google.firebase.database.DatabaseReference ref) {
            setResult(true);
        }

        @Override
        protected void onPermissionDenied(com.google.firebase.database.DatabaseError error, com.google.firebase.database.DatabaseReference ref) {
            if (silent) {
                logInfo(name, "onPermissionDenied: " + error);
                setResult(true);
                return;
            }
            String info = (detail != null) ? ("onPermissionDenied: " + detail + " : ") : ("onPermissionDenied: ");
            logWarning(name, info + error);
        }

        @Override
        protected void onError(com.google.firebase.database.DatabaseError error, com.google.firebase.database.DatabaseReference ref) {
            String info = (detail != null) ? ("onError: " + detail + " : ") : ("onError: ");
            logWarning(name, info + error);
            checkTokenError(error);
        }
    }

    /**
     * A one-shot latch that carries a value. The callback must call setValue before countDown, so
     * awaitValue sees the value; the field is volatile, so it is visible across threads.
     * awaitValue throws TimeoutException when the count does not reach zero in time, and otherwise
     * returns the value, which may still be the initial one.
     */
    private static class LatchValue<T> extends CountDownLatch {
        private volatile T mValue;

        LatchValue(int count, T obj) {
            super(count);
            mValue = obj;
        }

        T getValue() {
            return mValue;
        }

        T awaitValue(long timeout, TimeUnit unit)
                throws InterruptedException, TimeoutException {
            if (!await(timeout, unit)) {
                throw new TimeoutException();
            }
            return getValue();
        }

        void setValue(T value) {
            mValue = value;
        }
    }

    /**
     * Carries either a result or an error from registerWithPresetInfo. Both stay null until
     * onComplete fills one of them.
     */
    private static class PresetResult<T> {
        T result = null;
        ServiceError error = null;
    }
}
