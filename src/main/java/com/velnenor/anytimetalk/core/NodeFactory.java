/*
 * Keeps one realtime-database listener node per room, user or room/user pair. Each node is created
 * on the first request and the same instance is returned after that. The nodes watch paths such as
 * connection state, server time offset, joins, members, access ids, room attributes, presets,
 * direct signaling, offline messages, ICE servers and request codes. They turn each snapshot into
 * a callback on SignalingClient.Listener or NodeEventListener. When the user's rooms child
 * changes, UserNode syncs the child, member and room-sub registries to the new room list: it
 * attaches nodes for listed rooms and drops the rest. JoinNode writes this user's join entry when
 * it is built and keeps a server-side disconnect flag armed. Callers release nodes through the
 * remove and clear methods or removeReference.
 */
package com.velnenor.anytimetalk.core;

import android.os.Handler;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.OnDisconnect;
import com.google.firebase.database.ValueEventListener;
import com.velnenor.anytimetalk.core.DatabaseUtils.*;
import com.velnenor.anytimetalk.core.ServiceError.ErrorCode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each registry holds at most one node per key. Every obtain method looks the key up first and
 * creates a node only when it is absent, so repeated calls with the same ids share one node and
 * its database listener.
 */
class NodeFactory {
    /**
     * Tag for every Logger call here. The log helpers below prefix each message with the class
     * name and '#'.
     */
    private static final String LOG_TAG = "a";

    private final AuthManager authManager;
    private final SignalingClient.Listener listener;
    private final NodeFactory.NodeEventListener eventListener;
    /**
     * Passed to JoinNode for its write timeout and to RoomMembersNode for its delayed retry.
     */
    private final Handler mMainHandler;

    /**
     * Keyed "roomId:ownerId". For example, room "r1" and owner "u9" give the key "r1:u9".
     */
    private final Map<String, JoinNode> joinNodes = new HashMap<>();
    private final Map<String, RequestCodeNode> requestCodeNodes = new HashMap<>();
    /**
     * Keyed "roomId:localId", like the next two maps. The ICE server path depends only on the user
     * id, so two rooms for one user give two nodes on the same path.
     */
    private final Map<String, IceServersNode> iceServersNodes = new HashMap<>();
    private final Map<String, DirectNode> directNodes = new HashMap<>();
    private final Map<String, MessageNode> messageNodes = new HashMap<>();
    /**
     * Keyed by the user id alone.
     */
    private final Map<String, UserNode> userNodes = new HashMap<>();
    /**
     * Keyed by room id. Written both by callers and by UserNode's sync task running on the
     * executor.
     */
    private final Map<String, ChildValueNode> childNodes = new HashMap<>();
    private final Map<String, RoomMembersNode> memberNodes = new HashMap<>();
    /**
     * The only registry backed by a ConcurrentHashMap. hasRoomSubNode reads it, and UserNode's
     * executor task writes it.
     */
    private final Map<String, RoomSubNodes> roomSubNodes = new ConcurrentHashMap<>();
    private final Map<String, PresetInfoNode> presetNodes = new HashMap<>();

    NodeFactory(AuthManager authManager, SignalingClient.Listener listener, NodeFactory.NodeEventListener eventListener, Handler handler) {
        this.authManager = authManager;
        this.listener = listener;
        this.eventListener = eventListener;
        this.mMainHandler = handler;
    }

    /**
     * Acts only on error codes -6 and -7. It reports a token error to the auth manager, then posts
     * SIGN_IN_INVALID_TOKEN to the listener on the controller's executor. Every other code is
     * ignored. UserNode, MessageNode, DirectNode and JoinNode call this from onCancelled.
     * PresetInfoNode repeats the same steps inline.
     */
    private static void handleAuthError(DatabaseError databaseError, AuthManager authManager, SignalingClient.Listener listener) {
        int errorCode = databaseError.getCode();
        if (errorCode == -6 || errorCode == -7) {
            authManager.reportTokenError();
            final ServiceError serviceError = new ServiceError(ErrorCode.SIGN_IN_INVALID_TOKEN, databaseError.getMessage());
            // The error is built before posting and held in a final local so the anonymous
            // Runnable can capture it.
            FirebaseRoomController.getExecutorService().execute(new Runnable() {
                public void run() {
                    listener.onPeerErrorNotified(serviceError);
                }
            });
        }
    }

    /**
     * Messages come out as "Clazz#message" under the shared tag. logDebug and logWarning below use
     * the same format.
     */
    private static void logError(String clazz, String message) {
        Logger.error(LOG_TAG, clazz + '#' + message);
    }

    private static void logDebug(String clazz, String message) {
        Logger.debug(LOG_TAG, clazz + '#' + message);
    }

    private static void logWarning(String clazz, String message) {
        Logger.warn(LOG_TAG, clazz + '#' + message);
    }

    /**
     * The find helpers return null when no node exists for the room. The obtain methods use that
     * null to decide whether to create a node.
     */
    private ChildValueNode findChildNode(String roomId) {
        return childNodes.get(roomId);
    }

    private RoomMembersNode findMemberNode(String roomId) {
        return memberNodes.get(roomId);
    }

    private RoomSubNodes findRoomSubNode(String roomId) {
        return roomSubNodes.get(roomId);
    }

    private NodeFactory.PresetInfoNode findPresetNode(String roomId) {
        return presetNodes.get(roomId);
    }

    /**
     * A new node on every call that is not kept in any registry, so the caller alone owns it and
     * must stop it.
     */
    NodeFactory.ConnectionStatusNode newConnectionStatusNode() {
        return new NodeFactory.ConnectionStatusNode(listener);
    }

    /**
     * Also unregistered and new on every call.
     */
    NodeFactory.ServerTimeOffsetNode newServerTimeOffsetNode() {
        return new NodeFactory.ServerTimeOffsetNode();
    }

    /**
     * Each node is detached before the map is emptied, because once an entry is gone the registry
     * can no longer reach that node to remove its listener.
     */
    void clearChildNodes() {
        for (ChildValueNode n : childNodes.values()) {
            n.detach();
        }
        childNodes.clear();
    }

    void clearMemberNodes() {
        for (RoomMembersNode n : memberNodes.values()) {
            n.detach();
        }
        memberNodes.clear();
    }

    /**
     * Room sub-nodes are stopped rather than detached because each one wraps three separate value
     * listeners.
     */
    void clearRoomSubNodes() {
        for (RoomSubNodes n : roomSubNodes.values()) {
            n.stopListening();
        }
        roomSubNodes.clear();
    }

    void clearPresetNodes() {
        for (PresetInfoNode n : presetNodes.values()) {
            n.detach();
        }
        presetNodes.clear();
    }

    /**
     * On the first call for a key, the JoinNode constructor immediately writes this user's
     * capability entry and arms the disconnect flag. Later calls with the same room and owner
     * return that node and ignore the userName, isOnline and networkType passed in.
     */
    NodeFactory.JoinNode obtainJoinNode(String roomId, String userName, String ownerId, boolean isOnline, NetworkType networkType) {
        String nodeKey = roomId + ':' + ownerId;
        JoinNode node;
        if (joinNodes.containsKey(nodeKey)) {
            node = joinNodes.get(nodeKey);
        } else {
            node = new JoinNode(roomId, userName, ownerId, isOnline, networkType, mMainHandler, listener, eventListener,
                    authManager);
            joinNodes.put(nodeKey, node);
        }
        return node;
    }

    /**
     * Keyed by room id only. A new node gets the authManager argument, not this factory's field.
     */
    NodeFactory.PresetInfoNode obtainPresetNode(String roomId, AuthManager authManager) {
        NodeFactory.PresetInfoNode node = findPresetNode(roomId);
        if (node == null) {
            node = new PresetInfoNode(roomId, listener, authManager);
            presetNodes.put(roomId, node);
        }
        return node;
    }

    /**
     * Picks the map by the node's type, and only when that map already contains an equal value.
     * The overridden equals methods compare ids, so a different instance with the same room and
     * owner also matches. Child, member, room-sub and preset nodes match no branch and leave every
     * map as it is. This only drops the map entry; it does not stop the node's listener.
     */
    void removeReference(DatabaseNode node) {
        Map<String, ? extends DatabaseNode> map = null;
        if (node instanceof JoinNode && joinNodes.containsValue(node)) {
            map = joinNodes;
        } else if (node instanceof RequestCodeNode && requestCodeNodes.containsValue(node)) {
            map = requestCodeNodes;
        } else if (node instanceof IceServersNode && iceServersNodes.containsValue(node)) {
            map = iceServersNodes;
        } else if (node instanceof DirectNode && directNodes.containsValue(node)) {
            map = directNodes;
        } else if (node instanceof MessageNode && messageNodes.containsValue(node)) {
            map = messageNodes;
        } else if (node instanceof UserNode && userNodes.containsValue(node)) {
            map = userNodes;
        }

        if (map != null) {
            String removeKey = null;
            // Finds the key of the first entry whose value equals the node, so the map can be
            // changed by key after the loop.
            for (Map.Entry<String, ? extends DatabaseNode> entry : map.entrySet()) {
                if (node.equals(entry.getValue())) {
                    removeKey = entry.getKey();
                    break;
                }
            }
            if (removeKey != null) {
                map.remove(removeKey);
                Logger.debug(LOG_TAG, "removed reference of " + node);
            } else {
                Logger.debug(LOG_TAG, "could not remove reference of " + node);
            }
        }
    }

    /**
     * The request-code node is keyed and built per room and owner. The database path depends only
     * on the owner id.
     */
    NodeFactory.RequestCodeNode obtainRequestCodeNode(String roomId, String ownerId) {
        String nodeKey = roomId + ':' + ownerId;
        RequestCodeNode node;
        if (requestCodeNodes.containsKey(nodeKey)) {
            node = requestCodeNodes.get(nodeKey);
        } else {
            node = new RequestCodeNode(roomId, ownerId, eventListener);
            requestCodeNodes.put(nodeKey, node);
        }
        return node;
    }

    NodeFactory.IceServersNode obtainIceServersNode(String roomId, String localId) {
        String nodeKey = roomId + ':' + localId;
        IceServersNode node;
        if (iceServersNodes.containsKey(nodeKey)) {
            node = iceServersNodes.get(nodeKey);
        } else {
            node = new IceServersNode(roomId, localId, eventListener);
            iceServersNodes.put(nodeKey, node);
        }
        return node;
    }

    /**
     * The local id becomes the node's peerId and part of its signaling path.
     */
    NodeFactory.DirectNode obtainDirectNode(String roomId, String localId) {
        String nodeKey = roomId + ':' + localId;
        DirectNode node;
        if (directNodes.containsKey(nodeKey)) {
            node = directNodes.get(nodeKey);
        } else {
            node = new DirectNode(roomId, localId, listener, authManager);
            directNodes.put(nodeKey, node);
        }
        return node;
    }

    NodeFactory.MessageNode obtainMessageNode(String roomId, String localId) {
        String nodeKey = roomId + ':' + localId;
        MessageNode node;
        if (messageNodes.containsKey(nodeKey)) {
            node = messageNodes.get(nodeKey);
        } else {
            node = new MessageNode(roomId, localId, listener, authManager);
            messageNodes.put(nodeKey, node);
        }
        return node;
    }

    /**
     * Keyed by room id only. The ownerId is used only when a node is created, so asking for the
     * same room with a different owner returns the first node unchanged.
     */
    NodeFactory.RoomMembersNode obtainMemberNode(String roomId, String ownerId) {
        RoomMembersNode node = findMemberNode(roomId);
        if (node == null) {
            node = new RoomMembersNode(roomId, ownerId, authManager, mMainHandler, eventListener);
            memberNodes.put(roomId, node);
        }
        return node;
    }

    /**
     * Empties every registry without detaching or stopping any node. The per-type clear methods
     * above are the ones that remove listeners first.
     */
    void clearAll() {
        joinNodes.clear();
        requestCodeNodes.clear();
        iceServersNodes.clear();
        directNodes.clear();
        messageNodes.clear();
        userNodes.clear();
        childNodes.clear();
        memberNodes.clear();
        roomSubNodes.clear();
        presetNodes.clear();
    }

    boolean hasRoomSubNode(String roomId) {
        return roomSubNodes.containsKey(roomId);
    }

    /**
     * Passes this factory so the UserNode can update the child, member and room-sub registries
     * directly when its room list changes.
     */
    NodeFactory.UserNode obtainUserNode(String myId) {
        NodeFactory.UserNode node;
        if (userNodes.containsKey(myId)) {
            node = userNodes.get(myId);
        } else {
            node = new UserNode(this, myId, authManager, listener, eventListener);
            userNodes.put(myId, node);
        }
        return node;
    }

    /**
     * Creation does not attach the node. In syncChildNodes the caller attaches it right after
     * obtaining it.
     */
    NodeFactory.ChildValueNode obtainChildNode(String roomId) {
        ChildValueNode node = findChildNode(roomId);
        if (node == null) {
            node = new ChildValueNode(roomId, eventListener);
            childNodes.put(roomId, node);
        }
        return node;
    }

    /**
     * Likewise, creation does not start the three listeners. syncRoomSubNodes calls startListening
     * after obtaining.
     */
    NodeFactory.RoomSubNodes obtainRoomSubNode(String roomId) {
        RoomSubNodes node = findRoomSubNode(roomId);
        if (node == null) {
            node = new RoomSubNodes(roomId, listener);
            roomSubNodes.put(roomId, node);
        }
        return node;
    }

    /**
     * Removing first and detaching the returned node works even if the id is absent: the remove
     * yields null and nothing else happens. The next three methods follow the same pattern.
     */
    void removeChildNode(String roomId) {
        ChildValueNode node = childNodes.remove(roomId);
        if (node != null) {
            node.detach();
        }
    }

    void removeMemberNode(String roomId) {
        RoomMembersNode node = memberNodes.remove(roomId);
        if (node != null) {
            node.detach();
        }
    }

    void removeRoomSubNode(String roomId) {
        RoomSubNodes node = roomSubNodes.remove(roomId);
        if (node != null) {
            node.stopListening();
        }
    }

    void removePresetNode(String roomId) {
        PresetInfoNode node = presetNodes.remove(roomId);
        if (node != null) {
            node.detach();
        }
    }

    /**
     * Watches the client's own connection state at the database's ".info/connected" path. It
     * reports only real changes, on the executor.
     */
    static class ConnectionStatusNode extends ValueListener {
        private final SignalingClient.Listener listener;
        /**
         * Null means no value seen yet, so the first boolean that arrives always counts as a
         * change.
         */
        private volatile Boolean connected;

        ConnectionStatusNode(SignalingClient.Listener listener) {
            super(DatabaseHolder.getDatabase().getReference(".info/connected"));
            this.listener = listener;
        }

        /**
         * Reads the connection state afresh: the listener is attached again and the next value is
         * reported even when it equals the last one.
         */
        void reset() {
            connected = null;
            stopListening();
            startListening();
        }

        @Override
        public void onDataChange(final DataSnapshot dataSnapshot) {
            super.onDataChange(dataSnapshot);
            Boolean newValue = DatabaseUtils.readValue(dataSnapshot, Boolean.class);
            // Null snapshots are ignored and keep the last state. A value equal to the last one is
            // dropped. For example, true, then true, then false produces two callbacks.
            if (newValue != null && !newValue.equals(connected)) {
                connected = newValue;
                FirebaseRoomController.getExecutorService().execute(new Runnable() {
                    public void run() {
                        // The Runnable reads the volatile field when it runs, not the value
                        // captured at posting. If a newer change lands first, the newer state is
                        // what gets reported.
                        listener.onSignalingServerConnectionChanged(connected);
                    }
                });
            }
        }
    }

    /**
     * Tracks the database's estimated offset in milliseconds between the local clock and the
     * server's clock. It reads 0 until the first value arrives.
     */
    static class ServerTimeOffsetNode extends ValueListener {
        private volatile long serverTimeOffset = 0L;

        ServerTimeOffsetNode() {
            super(DatabaseHolder.getDatabase().getReference(".info/serverTimeOffset"));
        }

        long getServerTimeOffset() {
            return serverTimeOffset;
        }

        @Override
        public void onDataChange(final DataSnapshot dataSnapshot) {
            super.onDataChange(dataSnapshot);
            // A null snapshot keeps the previous offset instead of resetting it to 0.
            Long offset = DatabaseUtils.readValue(dataSnapshot, Long.class);
            if (offset != null) {
                serverTimeOffset = offset.longValue();
            }
        }
    }

    /**
     * Mirrors the presets under one room into a map from preset text to preset id. Added and
     * changed children update the map, and removed children delete their text key.
     */
    static class PresetInfoNode extends ChildListener {
        /**
         * Outer key is the room id. The constructor seeds the entry for this node's own room, and
         * nothing in this class removes it.
         */
        private final ConcurrentHashMap<String, ConcurrentHashMap<String, Integer>> presetInfoMap;

        private final String roomId;
        private final SignalingClient.Listener listener;
        private final AuthManager authManager;

        PresetInfoNode(String roomId, SignalingClient.Listener listener, AuthManager authManager) {
            super(DatabaseUtils.presetInfoRef(roomId));
            presetInfoMap = new ConcurrentHashMap<>();
            this.roomId = roomId;
            this.listener = listener;
            this.authManager = authManager;
            presetInfoMap.putIfAbsent(roomId, new ConcurrentHashMap<String, Integer>());
        }

        /**
         * Added and changed children both go through here. An unparsable child is logged and
         * leaves the map unchanged.
         */
        private void updatePresetInfo(DataSnapshot snapshot) {
            ConcurrentHashMap<String, Integer> keyMap = presetInfoMap.get(roomId);
            if (keyMap == null) {
                logError(PresetInfoNode.class.getSimpleName(), "mPresetInfoMap logic error");
                return;
            }

            PresetInfo presetInfo = PresetInfo.fromSnapshot(snapshot);
            if (presetInfo != null) {
                logDebug(PresetInfoNode.class.getSimpleName(), "preset info: " + presetInfo);
                // Keyed by text, so a later preset with the same text replaces the id. For
                // example, "hello"→3 followed by another child "hello"→5 leaves 5.
                keyMap.put(presetInfo.text, presetInfo.presetId);
            } else {
                logWarning(PresetInfoNode.class.getSimpleName(), "Unexpected preset info: " + snapshot);
            }
        }

        /**
         * Parses the removed child's value to learn which text key to drop. An unparsable value
         * only logs a warning.
         */
        private void removePresetInfo(DataSnapshot snapshot) {
            ConcurrentHashMap<String, Integer> keyMap = presetInfoMap.get(roomId);
            if (keyMap == null) {
                logError(NodeFactory.PresetInfoNode.class.getSimpleName(), "mPresetInfoMap logic error");
                return;
            }

            PresetInfo presetInfo = PresetInfo.fromSnapshot(snapshot);
            if (presetInfo != null) {
                logDebug(PresetInfoNode.class.getSimpleName(), "remove preset info: " + presetInfo);
                keyMap.remove(presetInfo.text);
            } else {
                logWarning(PresetInfoNode.class.getSimpleName(), "Unexpected preset info: " + snapshot);
            }
        }

        @Override
        public void onChildAdded(DataSnapshot snapshot, String previousChildName) {
            super.onChildAdded(snapshot, previousChildName);
            updatePresetInfo(snapshot);
        }

        /**
         * Returns null for a room other than this node's room or for unknown text. The id argument
         * is matched against the preset text keys.
         */
        Integer getPresetValue(String roomId, String id) {
            ConcurrentHashMap<String, Integer> presetInfo = presetInfoMap.get(roomId);
            if (presetInfo == null) {
                return null;
            }
            return presetInfo.get(id);
        }

        @Override
        public void onChildRemoved(DataSnapshot snapshot) {
            super.onChildRemoved(snapshot);
            removePresetInfo(snapshot);
        }

        @Override
        public void onChildChanged(DataSnapshot snapshot, String previousChildName) {
            super.onChildChanged(snapshot, previousChildName);
            updatePresetInfo(snapshot);
        }

        /**
         * Same token-error handling as handleAuthError, written inline with this node's auth
         * manager and listener.
         */
        @Override
        public void onCancelled(DatabaseError databaseError) {
            super.onCancelled(databaseError);

            int errorCode = databaseError.getCode();
            if (errorCode == -6 || errorCode == -7) {
                authManager.reportTokenError();
                final ServiceError serviceError = new ServiceError(ErrorCode.SIGN_IN_INVALID_TOKEN,
                        databaseError.getMessage());
                FirebaseRoomController.getExecutorService().execute(new Runnable() {
                    public void run() {
                        listener.onPeerErrorNotified(serviceError);
                    }
                });
            }
        }
    }

    /**
     * Caches three attributes of one room: its name, protected flag and owner. Each comes from its
     * own value listener on a child of the room path. Only changes to the protected flag notify
     * the listener. The getters return null or false until data arrives, or after that listener
     * fails.
     */
    static class RoomSubNodes extends DatabaseNode {
        private final SignalingClient.Listener listener;
        private final ValueListener roomNameListener;
        private final ValueListener protectListener;
        private final ValueListener ownerListener;

        private final String roomId;

        private String roomName = null;
        private boolean protectedRoom = false;
        private String owner = null;

        RoomSubNodes(String roomId, SignalingClient.Listener listener) {
            super(DatabaseUtils.roomRef(roomId));
            this.roomId = roomId;
            this.listener = listener;

            // A missing or non-string room_name yields null and keeps the previously cached name.
            roomNameListener = new ValueListener(reference.child("room_name")) {
                public void onDataChange(DataSnapshot dataSnapshot) {
                    super.onDataChange(dataSnapshot);
                    String receivedRoomName = DatabaseUtils.readValue(dataSnapshot, String.class);
                    if (receivedRoomName == null) {
                        return;
                    }
                    roomName = receivedRoomName;
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    super.onCancelled(databaseError);
                    // Clears only this cached value. The other two listeners keep running.
                    roomName = null;

                    // cancel observation on error
                    stopListening();
                }
            };

            protectListener = new ValueListener(reference.child("protect")) {
                public void onDataChange(DataSnapshot dataSnapshot) {
                    super.onDataChange(dataSnapshot);
                    final Boolean protectedValue = DatabaseUtils.readValue(dataSnapshot, Boolean.class);
                    if (protectedValue == null) {
                        return;
                    }
                    // Every non-null value fires a callback, even one equal to the last. Unlike
                    // ConnectionStatusNode, this listener does not filter repeats.
                    protectedRoom = protectedValue;
                    FirebaseRoomController.getExecutorService().execute(new Runnable() {
                        public void run() {
                            if (protectedValue) {
                                listener.onRoomProtected(roomId);
                            } else {
                                listener.onRoomUnprotected(roomId);
                            }
                        }
                    });
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    super.onCancelled(databaseError);
                    // After an error the room counts as unprotected, but no onRoomUnprotected
                    // callback is sent.
                    protectedRoom = false;

                    // cancel observation on error
                    stopListening();
                }
            };

            ownerListener = new ValueListener(reference.child("owner")) {
                public void onDataChange(DataSnapshot dataSnapshot) {
                    super.onDataChange(dataSnapshot);
                    String receivedOwner = DatabaseUtils.readValue(dataSnapshot, String.class);
                    if (receivedOwner == null) {
                        return;
                    }
                    owner = receivedOwner;
                }
                @Override
                public void onCancelled(DatabaseError databaseError) {
                    super.onCancelled(databaseError);
                    owner = null;

                    // cancel observation on error
                    stopListening();
                }
            };
        }

        /**
         * Called by UserNode's sync for every room in each new room list, including rooms that
         * were already listed.
         */
        void startListening() {
            logDebug("RoomSubNodes", "startListener");
            roomNameListener.startListening();
            protectListener.startListening();
            ownerListener.startListening();
        }

        void stopListening() {
            roomNameListener.stopListening();
            protectListener.stopListening();
            ownerListener.stopListening();
            logDebug("RoomSubNodes", "stopListener");
        }

        String getRoomName() {
            return roomName;
        }

        String getOwner() {
            return owner;
        }

        boolean isProtected() {
            return protectedRoom;
        }
    }

    /**
     * Reports each member child of a room as a PeerInfo carrying the child key, display name and
     * time. On a permission-denied cancel it retries the read once after a delay before reporting
     * a room error.
     */
    static class RoomMembersNode extends ChildListener {
        private final String roomId;
        private final String ownerId;
        private final AuthManager authManager;
        private final Handler mMainHandler;
        private final NodeFactory.NodeEventListener eventListener;

        RoomMembersNode(String roomId, String ownerId, AuthManager authManager, Handler mainHandler, NodeFactory.NodeEventListener eventListener) {
            super(DatabaseUtils.roomMembersRef(roomId));
            this.roomId = roomId;
            this.ownerId = ownerId;
            this.authManager = authManager;
            mMainHandler = mainHandler;
            this.eventListener = eventListener;
        }

        /**
         * A value that cannot be parsed, or has no user name, is still reported, with only
         * accessId set, after a warning.
         */
        private void notifyMember(DataSnapshot snapshot, boolean added) {
            PeerInfo peerInfo = new PeerInfo();
            peerInfo.accessId = snapshot.getKey();

            UserPresence presence = UserPresence.fromSnapshot(snapshot);
            if (presence != null && presence.userName != null) {
                peerInfo.displayName = presence.userName;
                peerInfo.lastUpdated = presence.time;
            } else {
                logWarning("RoomMembersNode", "Unexpected member value");
            }
            // Called directly on the database callback thread, not posted to the executor.
            eventListener.onMemberChanged(roomId, peerInfo, added);
        }

        @Override
        public void onChildAdded(DataSnapshot snapshot, String previousChildName) {
            super.onChildAdded(snapshot, previousChildName);
            notifyMember(snapshot, true);
        }

        @Override
        public void onChildRemoved(DataSnapshot snapshot) {
            super.onChildRemoved(snapshot);
            // Only the child key is passed on. The removed value is not parsed.
            String id = snapshot.getKey();
            eventListener.onMemberRemoved(roomId, id);
        }

        @Override
        public void onChildChanged(DataSnapshot snapshot, String previousChildName) {
            super.onChildChanged(snapshot, previousChildName);
            notifyMember(snapshot, false);
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
            super.onCancelled(databaseError);

            // Detached in both branches. Only a successful retry in RetryTask attaches the node
            // again.
            detach();
            if (databaseError.getCode() == DatabaseError.PERMISSION_DENIED) {
                logDebug("RoomMembersNode", "Detected permission denied, retry once again");
                // retry after 3 seconds
                mMainHandler.postDelayed(new NodeFactory.RoomMembersNode.RetryTask(), 3000L);
                return;
            }
            // Any other cancel reason is reported as UNKNOWN, with no retry.
            ServiceError.ErrorCode errorCode = ErrorCode.UNKNOWN;
            eventListener.onRoomError(roomId, ownerId, errorCode,
                    "Cancel room members watch unexpectedly");
        }

        /**
         * Makes a one-time read of the members path. A generic error reports REMOVED_FROM_ROOM.
         * Permission denied checks the auth state first. Data attaches the node again.
         */
        private class RetryTask implements Runnable {

            public void run() {
                // re-try 1 times
                BlockingValueListener<Void> blockingListener = new BlockingValueListener<Void>(false, null) {
                    protected void onError(com.google.firebase.database.DatabaseError databaseError) {
                        logWarning("RoomMembersNode#RetryTask", "onError: " + databaseError);
                        ErrorCode errorCode = ErrorCode.REMOVED_FROM_ROOM;
                        eventListener.onRoomError(roomId, ownerId, errorCode,
                                "could not access to room. room may be removed");
                    }

                    // The auth state picks the error. SIGNED_OUT gives SERVER_ERROR with a token
                    // message. Any other state gives REMOVED_FROM_ROOM.
                    protected void onPermissionDenied(com.google.firebase.database.DatabaseError databaseError) {
                        logDebug("RoomMembersNode#RetryTask", "onPermissionDenied: " + databaseError);
                        AuthManager.AuthStateListener listener = new AuthManager.AuthStateListener() {
                            public void onAuthState(AuthManager.AuthState authState) {
                                ErrorCode errorCode = ErrorCode.REMOVED_FROM_ROOM;
                                String message = "could not access to room. room may be removed";
                                if (AuthManager.AuthState.SIGNED_OUT.equals(authState)) {
                                    errorCode = ErrorCode.SERVER_ERROR;
                                    message = "could not access to room. token might expire";
                                }

                                eventListener.onRoomError(roomId, ownerId, errorCode, message);
                            }
                        };
                        authManager.getAuthState(null, listener);
                    }

                    // Success logs and attaches the node again so member updates resume.
                    protected void onData(com.google.firebase.database.DataSnapshot dataSnapshot) {
                        logDebug("RoomMembersNode#RetryTask", "onSuccess: " + dataSnapshot);
                        RoomMembersNode.this.attach();
                    }
                };
                // reference is the members path this node watches, so the retry reads the same
                // location that was denied.
                reference.addListenerForSingleValueEvent(blockingListener);
            }
        }
    }

    /**
     * Watches a room's access-id children. Each key is an access id and each value a string passed
     * on as the peer id. Added and changed children report removed=false, and removed children
     * report true. For example, child "a1" → "p7" gives onRoomAccessChanged(room, "p7", "a1",
     * false).
     */
    static class ChildValueNode extends ChildListener {
        private final String roomId;
        private final NodeFactory.NodeEventListener eventListener;

        ChildValueNode(String roomId, NodeFactory.NodeEventListener eventListener) {
            super(DatabaseUtils.roomAccessIdsRef(roomId));
            this.roomId = roomId;
            this.eventListener = eventListener;
        }

        private void notifyChildValue(DataSnapshot snapshot) {
            String key = snapshot.getKey();
            String value = DatabaseUtils.readValue(snapshot, String.class);
            eventListener.onRoomAccessChanged(roomId, value, key, false);
        }

        @Override
        public void onChildAdded(DataSnapshot snapshot, String previousChildName) {
            super.onChildAdded(snapshot, previousChildName);
            notifyChildValue(snapshot);
        }

        @Override
        public void onChildRemoved(DataSnapshot snapshot) {
            super.onChildRemoved(snapshot);

            String key = snapshot.getKey();
            String value = DatabaseUtils.readValue(snapshot, String.class);
            // The removed snapshot still carries its last value, so the peer id can be reported
            // alongside the key.
            eventListener.onRoomAccessChanged(roomId, value, key, true);
        }

        @Override
        public void onChildChanged(DataSnapshot snapshot, String previousChildName) {
            super.onChildChanged(snapshot, previousChildName);
            notifyChildValue(snapshot);
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
            super.onCancelled(databaseError);
            // Only detaches. No error is reported, and the node stays in the factory's registry.
            detach();
        }
    }

    /**
     * Watches one user's node but acts only on its "rooms" child, a map of room id to a string.
     * That string is passed as ownerId to onRoomFound and obtainMemberNode. Each load replaces the
     * cached map and then resyncs the factory's child, member and room-sub registries on the
     * executor.
     */
    static class UserNode extends ChildListener {
        final NodeFactory registry;
        private final String userId;
        private final AuthManager authManager;
        private final SignalingClient.Listener listener;
        private final NodeFactory.NodeEventListener eventListener;
        /**
         * Guards compound steps on roomMap. Clear followed by putAll runs as one step, and
         * snapshot copies are taken under the same lock, so a reader never sees a half-filled map.
         */
        private final Object roomMapLock = new Object();
        private final ConcurrentHashMap<String, String> roomMap = new ConcurrentHashMap<>();

        private volatile boolean roomListLoaded;

        UserNode(NodeFactory registry, String userId, AuthManager authManager,
                 SignalingClient.Listener listener, NodeFactory.NodeEventListener eventListener) {
            super(DatabaseUtils.userRef(userId));
            this.registry = registry;
            this.userId = userId;
            this.authManager = authManager;
            this.listener = listener;
            this.eventListener = eventListener;
        }

        /**
         * Runs when the whole rooms child is removed. It clears the map and schedules a sync that
         * reads roomMap when the task runs. Usually that read is empty, so every child, member and
         * room-sub node is dropped and an empty list is reported.
         */
        private void syncRoomsAsync() {
            synchronized (roomMapLock) {
                roomMap.clear();
            }
            roomListLoaded = true;

            FirebaseRoomController.getExecutorService().execute(new Runnable() {
                public void run() {
                    ConcurrentHashMap<String, String> tmpRooms = new ConcurrentHashMap<>();
                    List<String> rooms;
                    synchronized (roomMapLock) {
                        // Both copies are taken under one lock, so the id list and the id→owner
                        // map describe the same room set.
                        rooms = new ArrayList<>(roomMap.keySet());
                        tmpRooms.putAll(roomMap);
                    }
                    // Registries are synced before the listener hears the new list, so any node
                    // for a listed room already exists when onUserRoomListUpdated runs.
                    syncChildNodes(rooms);
                    syncMemberNodes(tmpRooms);
                    syncRoomSubNodes(rooms);
                    listener.onUserRoomListUpdated(rooms);
                }
            });
        }

        /**
         * Attaches a node for every listed room and drops the rest. For example, registry {r1,r2}
         * and rooms {r2:o2, r3:o3} attach r2, create and attach r3 with owner o3, and remove and
         * detach r1.
         */
        private void syncMemberNodes(ConcurrentHashMap<String, String> rooms) {
            List<String> rs = new ArrayList<>(rooms.keySet());
            ArrayList<String> removedRooms = new ArrayList<>(registry.memberNodes.keySet());
            removedRooms.removeAll(rs);
            for (String roomId : rs) {
                String ownerId = rooms.get(roomId);
                // attach is also called on nodes that already existed, so each sync re-attaches
                // every listed room.
                registry.obtainMemberNode(roomId, ownerId).attach();
            }
            for (String roomId : removedRooms) {
                RoomMembersNode memberNode = registry.memberNodes.remove(roomId);
                if (memberNode != null) {
                    memberNode.detach();
                }
            }
        }

        /**
         * Same diff as syncMemberNodes, but keyed by room id only, with no owner.
         */
        private void syncChildNodes(List<String> rooms) {
            ArrayList<String> removedRooms = new ArrayList<>(registry.childNodes.keySet());
            removedRooms.removeAll(rooms);
            for (String roomId : rooms) {
                registry.obtainChildNode(roomId).attach();
            }
            for (String roomId : removedRooms) {
                ChildValueNode valueNode = registry.childNodes.remove(roomId);
                if (valueNode != null) {
                    valueNode.detach();
                }
            }
        }

        /**
         * Here existing nodes have startListening called again, and dropped nodes are stopped
         * rather than detached.
         */
        private void syncRoomSubNodes(List<String> rooms) {
            ArrayList<String> removedRooms = new ArrayList<>(registry.roomSubNodes.keySet());
            removedRooms.removeAll(rooms);
            for (String roomId : rooms) {
                registry.obtainRoomSubNode(roomId).startListening();
            }
            for (String roomId : removedRooms) {
                RoomSubNodes roomSubNodes = registry.roomSubNodes.remove(roomId);
                if (roomSubNodes != null) {
                    roomSubNodes.stopListening();
                }
            }
        }

        /**
         * Handles a missing rooms child and an unparsable map the same way: the cached map ends up
         * empty, no onRoomFound is sent, and the later sync drops every room node.
         */
        private void onRoomsSnapshot(DataSnapshot snapshot) {
            Map<String, String> rooms = null;
            if (snapshot.exists()) {
                rooms = DatabaseUtils.readStringMap(snapshot);
                if (rooms == null) {
                    logWarning("UserNode", "Unexpected rooms value: " + snapshot);
                }
            }
            synchronized (roomMapLock) {
                roomMap.clear();
                if (rooms != null) {
                    roomMap.putAll(rooms);
                }
            }
            roomListLoaded = true;

            if (rooms != null) {
                // onRoomFound runs synchronously on the database callback thread, once per room,
                // before the executor sync starts.
                for (Map.Entry<String, String> entry : rooms.entrySet()) {
                    String roomId = entry.getKey();
                    String ownerId = entry.getValue();
                    eventListener.onRoomFound(roomId, userId, ownerId);
                }
            }

            // Same sync task as in syncRoomsAsync, reading roomMap when it runs.
            FirebaseRoomController.getExecutorService().execute(new Runnable() {
                public void run() {
                    ConcurrentHashMap<String, String> tmpRooms = new ConcurrentHashMap<>();
                    List<String> rooms;
                    synchronized (roomMapLock) {
                        rooms = new ArrayList<>(roomMap.keySet());
                        tmpRooms.putAll(roomMap);
                    }
                    syncChildNodes(rooms);
                    syncMemberNodes(tmpRooms);
                    syncRoomSubNodes(rooms);
                    listener.onUserRoomListUpdated(rooms);
                }
            });
        }

        /**
         * Returns a copy, so callers can iterate it while the map is being replaced.
         */
        List<String> getRoomIds() {
            List<String> rooms;
            synchronized (roomMapLock) {
                rooms = new ArrayList<>(roomMap.keySet());
            }
            return rooms;
        }

        @Override
        public void onChildAdded(DataSnapshot snapshot, String previousChildName) {
            super.onChildAdded(snapshot, previousChildName);
            String key = snapshot.getKey();
            // Other children of the user node are ignored.
            if ("rooms".equals(key)) {
                onRoomsSnapshot(snapshot);
            }
        }

        /**
         * Deletes one entry under rooms. The database then reports rooms as changed, or as removed
         * if it was the last entry, which resyncs the registries.
         */
        void removeRoom(String roomId, com.google.firebase.database.DatabaseReference.CompletionListener listener) {
            DatabaseReference ref = reference.child("rooms");
            DatabaseReference roomRef = ref.child(roomId);
            roomRef.removeValue(listener);
        }

        /**
         * Stores key as the entry's value. onRoomsSnapshot later reads that value as the room's
         * owner id.
         */
        void setRoom(String roomId, String key, com.google.firebase.database.DatabaseReference.CompletionListener listener) {
            DatabaseReference ref = reference.child("rooms");
            DatabaseReference roomRef = ref.child(roomId);
            roomRef.setValue(key, listener);
        }

        @Override
        public void onChildRemoved(DataSnapshot snapshot) {
            super.onChildRemoved(snapshot);
            if ("rooms".equals(snapshot.getKey())) {
                syncRoomsAsync();
            }
        }

        @Override
        public void onChildChanged(DataSnapshot snapshot, String previousChildName) {
            super.onChildChanged(snapshot, previousChildName);
            String key = snapshot.getKey();
            if ("rooms".equals(key)) {
                onRoomsSnapshot(snapshot);
            }
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
            super.onCancelled(databaseError);
            handleAuthError(databaseError, authManager, listener);
        }

        /**
         * Makes a one-time read of the rooms child. The snapshot is applied before it is
         * forwarded, so getRoomIds already reflects it when the caller's onDataChange runs. In
         * this method, listener is the parameter, which hides the field of the same name.
         */
        void observeRoomList(final ValueEventListener listener) {
            final DatabaseReference roomsRef = reference.child("rooms");

            roomsRef.addListenerForSingleValueEvent(new ValueEventListener() {
                public void onDataChange(DataSnapshot snapshot) {
                    logDebug("UserNode", "syncRoomList onDataChange: " + roomsRef + " -> " + snapshot.getValue());
                    onRoomsSnapshot(snapshot);
                    listener.onDataChange(snapshot);
                }

                // A failed read is only forwarded. The cached room map is left as it was.
                public void onCancelled(DatabaseError databaseError) {
                    logWarning("UserNode", "syncRoomList onCancelled: " + roomsRef + " : " + databaseError);
                    listener.onCancelled(databaseError);
                }
            });
        }

        /**
         * Equality by user id alone matches the factory's userNodes key.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof UserNode)) {
                return false;
            }
            UserNode other = (UserNode) o;
            return userId.equals(other.userId);
        }

        @Override
        public int hashCode() {
            return userId.hashCode();
        }

        /**
         * Returns the value stored under the room id in the rooms map, the same string passed as
         * ownerId elsewhere, or null when the room is not listed.
         */
        String getRoomName(String roomId) {
            String name;
            synchronized (roomMapLock) {
                name = roomMap.get(roomId);
            }
            return name;
        }
    }

    /**
     * Listens on the offline-message path for a room and peer. It adds token-error handling on
     * cancel and id-based equality to the ChildListener behaviour.
     */
    static class MessageNode extends ChildListener {
        private final String roomId;
        private final String peerId;
        private final SignalingClient.Listener listener;
        private final AuthManager authManager;

        MessageNode(String roomId, String peerId, SignalingClient.Listener listener, AuthManager authManager) {
            super(DatabaseUtils.offlineMessageRef(roomId, peerId));
            this.roomId = roomId;
            this.peerId = peerId;
            this.listener = listener;
            this.authManager = authManager;
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
            super.onCancelled(databaseError);

            handleAuthError(databaseError, authManager, listener);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof MessageNode)) {
                return false;
            }

            MessageNode other = (MessageNode) o;
            return roomId.equals(other.roomId) && peerId.equals(other.peerId);
        }

        @Override
        public int hashCode() {
            // Combines both ids used by equals, so equal nodes always share a hash.
            return 31 * roomId.hashCode() + peerId.hashCode();
        }
    }

    /**
     * Turns each new child on the direct-signaling path into a SignalingMessage and dispatches it
     * to the listener on the executor. Changed and removed children get only ChildListener's
     * behaviour.
     */
    static class DirectNode extends ChildListener {
        private final String roomId;
        private final String peerId;
        private final SignalingClient.Listener listener;
        private final AuthManager authManager;

        DirectNode(String roomId, String peerId, SignalingClient.Listener listener, AuthManager authManager) {
            super(DatabaseUtils.directSignalingRef(roomId, peerId));
            this.roomId = roomId;
            this.peerId = peerId;
            this.listener = listener;
            this.authManager = authManager;
        }

        @Override
        public void onChildAdded(DataSnapshot snapshot, String previousChildName) {
            super.onChildAdded(snapshot, previousChildName);
            // A child that does not parse as a TextMessage is logged at debug level and skipped.
            TextMessage value = TextMessage.createFromSnapshot(snapshot, TextMessage.class);
            if (value == null) {
                logDebug("DirectNode", "Unexpected direct message value: " + snapshot);
                return;
            }

            try {
                // The message body is itself JSON text. It is parsed, and the result is attributed
                // to the sender in value.from.
                JSONObject message = new JSONObject(value.body);
                final SignalingMessage recvMessage = SignalingMessage.parse(value.from, message);
                FirebaseRoomController.getExecutorService().execute(new Runnable() {
                    public void run() {
                        recvMessage.dispatch(listener);
                    }
                });
            } catch (JSONException e) {
                logError(DirectNode.class.getSimpleName(), "Failed to onChildAdded: " + e.toString());
            }
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
            super.onCancelled(databaseError);
            handleAuthError(databaseError, authManager, listener);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof DirectNode)) {
                return false;
            }

            DirectNode other = (DirectNode) o;
            return roomId.equals(other.roomId) && peerId.equals(other.peerId);
        }

        @Override
        public int hashCode() {
            return 31 * roomId.hashCode() + peerId.hashCode();
        }
    }

    /**
     * Reads the user's whole ICE server list on every change, converting each child with
     * IceServer.fromSnapshot. A missing path yields an empty list. The list is tagged with the
     * room id the node was obtained for.
     */
    static class IceServersNode extends ValueListener {
        private final String roomId;
        private final String userId;
        private final NodeFactory.NodeEventListener eventListener;

        IceServersNode(String roomId, String userId, NodeFactory.NodeEventListener eventListener) {
            super(DatabaseUtils.iceServersRef(userId));
            this.roomId = roomId;
            this.userId = userId;
            this.eventListener = eventListener;
        }

        @Override
        public void onDataChange(DataSnapshot snapshot) {
            super.onDataChange(snapshot);
            logDebug("IceServersNode", "onDataChange");
            List<IceServer> iceServers = new ArrayList<>();
            for (DataSnapshot grandchild : snapshot.getChildren()) {
                iceServers.add(IceServer.fromSnapshot(grandchild));
            }
            eventListener.onIceServers(roomId, iceServers);
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
            // A cancel is only logged, and the last reported list stays with the receiver.
            super.onCancelled(databaseError);
            logDebug("IceServersNode", "onCancelled: " + databaseError);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof IceServersNode)) {
                return false;
            }

            IceServersNode other = (IceServersNode) o;
            return roomId.equals(other.roomId) && userId.equals(other.userId);
        }

        @Override
        public int hashCode() {
            return 31 * roomId.hashCode() + userId.hashCode();
        }
    }

    /**
     * Follows the request_code value under the user's request-token path. Every change is stored
     * and forwarded without a null check, so a deleted value is passed on as whatever readValue
     * returns.
     */
    static class RequestCodeNode extends ValueListener {
        private final String roomId;
        private final String userId;
        private final NodeFactory.NodeEventListener eventListener;
        private volatile String requestCode;

        RequestCodeNode(String roomId, String userId, NodeFactory.NodeEventListener eventListener) {
            super(DatabaseUtils.requestTokenRef(userId).child("request_code"));
            this.roomId = roomId;
            this.userId = userId;
            this.eventListener = eventListener;
        }

        @Override
        public void onDataChange(DataSnapshot snapshot) {
            super.onDataChange(snapshot);
            requestCode = DatabaseUtils.readValue(snapshot, String.class);
            eventListener.onRequestCodeChanged(roomId, requestCode);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof RequestCodeNode)) {
                return false;
            }

            RequestCodeNode other = (RequestCodeNode) o;
            return roomId.equals(other.roomId) && userId.equals(other.userId);
        }

        @Override
        public int hashCode() {
            return 31 * roomId.hashCode() + userId.hashCode();
        }
    }

    /**
     * This user's presence in a room's joins. The constructor writes the user's capability entry
     * with a 30-second timeout and arms a server-side disconnect flag. The node then reports every
     * join child in the room as changed or removed.
     */
    static class JoinNode extends ChildListener {
        /**
         * These completion listeners are shared by every call of their operation, and they only
         * log the outcome.
         */
        private final LoggingCompletionListener removeValueOp = new LoggingCompletionListener("removeValue");
        private final LoggingCompletionListener onDisconnectSetOp = new LoggingCompletionListener("OnDisconnect-setValue");
        private final LoggingCompletionListener onDisconnectCancelOp = new LoggingCompletionListener("OnDisconnect-cancel");
        private final String roomId;
        private final String userName;
        private final String ownerId;
        private final Handler mMainHandler;
        private final SignalingClient.Listener listener;
        private final NodeFactory.NodeEventListener eventListener;
        private final AuthManager authManager;
        private final DatabaseReference roomRef;
        private final DatabaseReference disconnectedRef;
        /**
         * Null when not watching the flag. removeDisconnectListener resets it so the guard in
         * addDisconnectListener can add a listener again.
         */
        private JoinNode.DisconnectListener disconnectListener;
        /**
         * The pending server-side disconnect write, or null after leave.
         */
        private OnDisconnect onDisconnectRef;

        JoinNode(String roomId, String userName, String ownerId, final boolean isOnline, NetworkType networkType, Handler handler,
                 final SignalingClient.Listener listener, NodeFactory.NodeEventListener eventListener, AuthManager authManager) {
            super(DatabaseUtils.joinRef(roomId));
            this.roomId = roomId;
            this.userName = userName;
            this.ownerId = ownerId;
            mMainHandler = handler;
            this.listener = listener;
            this.eventListener = eventListener;
            this.authManager = authManager;

            // This user's own entry under the room's joins, distinct from reference, which covers
            // every join in the room.
            roomRef = this.reference.child(ownerId);
            NetworkCapability networkCapbility = new NetworkCapability(isOnline, networkType);
            // The write happens during construction, so obtaining a new JoinNode publishes the
            // user's presence at once. Success posts onAppearedOnRoom. Failure and timeout both
            // post SIGNALING_FAILED.
            roomRef.setValue(networkCapbility.toMap(), new TimeoutListener(mMainHandler, "setValue") {
                protected void onFailure(DatabaseError databaseError) {
                    logDebug("JoinNode", "onError: " + "set online server error");
                    final ServiceError serviceError = new ServiceError(ErrorCode.SIGNALING_FAILED, "set online server error");
                    FirebaseRoomController.getExecutorService().execute(new Runnable() {
                        public void run() {
                            listener.onPeerErrorNotified(serviceError);
                        }
                    });
                }

                protected void onSuccess() {
                    FirebaseRoomController.getExecutorService().execute(new Runnable() {
                        public void run() {
                            listener.onAppearedOnRoom(roomId, isOnline);
                        }
                    });
                }

                protected void onTimeout() {
                    logDebug("JoinNode", "onTimeout: " + "set online server error");
                    final ServiceError serviceError = new ServiceError(ErrorCode.SIGNALING_FAILED, "set online server error");
                    FirebaseRoomController.getExecutorService().execute(new Runnable() {
                        public void run() {
                            listener.onPeerErrorNotified(serviceError);
                        }
                    });
                }
            }.withTimeout(30000L));
            // Must be assigned before the next two calls, which both use this reference.
            disconnectedRef = roomRef.child("disconnected");
            addDisconnectListener();
            registerOnDisconnect();
        }

        /**
         * Cancels the previous disconnect operation before arming a new one, so a single pending
         * write sets the flag to true when the connection drops.
         */
        private void registerOnDisconnect() {
            if (onDisconnectRef != null) {
                onDisconnectRef.cancel(onDisconnectCancelOp);
            }
            onDisconnectRef = disconnectedRef.onDisconnect();
            onDisconnectRef.setValue(Boolean.TRUE, onDisconnectSetOp);
        }

        private void addDisconnectListener() {
            // The null check keeps a second listener from being added to the flag.
            if (disconnectListener == null) {
                disconnectListener = new NodeFactory.JoinNode.DisconnectListener();
                disconnectedRef.addValueEventListener(disconnectListener);
            }
        }

        private void removeDisconnectListener() {
            if (disconnectListener != null) {
                disconnectedRef.removeEventListener(disconnectListener);
                disconnectListener = null;
            }
        }

        /**
         * Defaults to ONLINE_SILENT, timestamp 0 and UNKNOWN network. A parsed capability upgrades
         * a capable peer to ONLINE_TALK and copies its time, network type and disconnected flag.
         * Only the entry whose key equals ownerId gets peerId = userName. For example, entry "u9"
         * with capable=true, when ownerId is "u9", reports ONLINE_TALK with this user's name.
         */
        private void updateJoin(DataSnapshot snapshot) {
            PeerInfo peerInfo = new PeerInfo();
            peerInfo.accessId = snapshot.getKey();
            if (peerInfo.accessId.equals(ownerId)) {
                peerInfo.peerId = userName;
            }
            peerInfo.status = PeerStatus.ONLINE_SILENT;
            peerInfo.statusTimestamp = 0L;
            peerInfo.talkState = NetworkType.UNKNOWN;
            NetworkCapability networkCapability = NetworkCapability.fromSnapshot(snapshot);
            if (networkCapability != null) {
                if (networkCapability.capable) {
                    peerInfo.status = PeerStatus.ONLINE_TALK;
                }
                peerInfo.statusTimestamp = networkCapability.time;
                peerInfo.talkState = networkCapability.networkType;
                peerInfo.reserved = networkCapability.disconnected;
            } else {
                logWarning("JoinNode", "Unexpected join value: " + snapshot);
            }

            eventListener.onJoinChanged(roomId, peerInfo);
        }

        /**
         * Builds a PeerInfo from the key alone, since the removed value is not parsed.
         */
        private void removeJoin(String peerId) {
            PeerInfo peerInfo = new PeerInfo();
            peerInfo.accessId = peerId;
            if (peerInfo.accessId.equals(ownerId)) {
                peerInfo.peerId = userName;
            }
            eventListener.onJoinRemoved(roomId, peerInfo);
        }

        /**
         * Makes a one-time read of all joins. Each child passes through updateJoin before the full
         * key list is reported. On failure the error is only logged.
         */
        void refreshJoins() {
            DatabaseReference ref = reference;
            ref.addListenerForSingleValueEvent(new ValueEventListener() {
                public void onDataChange(DataSnapshot snapshot) {
                    // The child count is used only as the initial list capacity.
                    List<String> joins = new ArrayList<>((int) snapshot.getChildrenCount());
                    for (DataSnapshot child : snapshot.getChildren()) {
                        updateJoin(child);
                        joins.add(child.getKey());
                    }
                    eventListener.onJoinsRefreshed(roomId, joins);

                }

                public void onCancelled(DatabaseError databaseError) {
                    logWarning("JoinNode", "refreshJoin error: " + databaseError);
                }
            });
        }

        /**
         * Stops watching the flag and cancels the pending disconnect write. The join entry and the
         * child listener on the room's joins are left as they are.
         */
        void leave() {
            removeDisconnectListener();

            if (onDisconnectRef != null) {
                onDisconnectRef.cancel(onDisconnectCancelOp);
                onDisconnectRef = null;
            }
        }

        @Override
        public void onChildAdded(DataSnapshot snapshot, String previousChildName) {
            super.onChildAdded(snapshot, previousChildName);
            updateJoin(snapshot);
        }

        @Override
        public void onChildRemoved(DataSnapshot snapshot) {
            super.onChildRemoved(snapshot);
            removeJoin(snapshot.getKey());
        }

        @Override
        public void onChildChanged(DataSnapshot snapshot, String previousChildName) {
            super.onChildChanged(snapshot, previousChildName);
            updateJoin(snapshot);
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
            super.onCancelled(databaseError);
            handleAuthError(databaseError, authManager, listener);
        }

        /**
         * leave runs first to cancel the pending disconnect write. Left in place, that write would
         * set disconnected under the removed entry when the connection drops, recreating the
         * entry.
         */
        @Override
        void removeValue(com.google.firebase.database.DatabaseReference.CompletionListener listener) {
            leave();
            roomRef.removeValue(listener);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof JoinNode)) {
                return false;
            }

            JoinNode other = (JoinNode) o;
            // Equality by room and owner, matching the factory's "roomId:ownerId" key.
            return roomId.equals(other.roomId) && ownerId.equals(other.ownerId);
        }

        @Override
        public int hashCode() {
            return 31 * roomId.hashCode() + ownerId.hashCode();
        }

        /**
         * A disconnect write fires once. The server sets the flag when the connection drops, and
         * this listener sees it after reconnecting. It then deletes the flag and arms a fresh
         * write. The event that follows the deletion has no value and is ignored, as is the
         * initial empty read.
         */
        private class DisconnectListener implements ValueEventListener {
            public void onDataChange(DataSnapshot snapshot) {
                logDebug("JoinNode", "disconnected listener onDataChange: " + snapshot);
                if (snapshot.exists()) {
                    disconnectedRef.removeValue(removeValueOp);
                    registerOnDisconnect();
                }
            }

            public void onCancelled(DatabaseError databaseError) {
                logWarning("JoinNode", "disconnected listener onCancelled: " + databaseError);
                // Clearing happens on the executor, after which addDisconnectListener would add a
                // new listener.
                FirebaseRoomController.getExecutorService().execute(new Runnable() {
                    public void run() {
                        removeDisconnectListener();
                    }
                });
            }
        }
    }

    /**
     * No node posts these callbacks to the executor. Each arrives on the thread of the database,
     * handler or auth callback that triggered it.
     */
    interface NodeEventListener {

        /**
         * myId is the UserNode's user id. ownerId is the string stored for the room under rooms.
         */
        void onRoomFound(String roomId, String myId, String ownerId);

        void onRequestCodeChanged(String roomId, String requestCode);

        void onIceServers(String roomId, List<IceServer> iceServers);

        void onJoinChanged(String roomId, PeerInfo peerInfo);

        void onJoinsRefreshed(String roomId, List<String> accessIds);

        void onJoinRemoved(String roomId, PeerInfo peerInfo);

        /**
         * peerId is the access-id child's value and accessId is its key. removed is true only for
         * child removal.
         */
        void onRoomAccessChanged(String roomId, String peerId, String accessId, boolean removed);

        void onMemberChanged(String roomId, PeerInfo peerInfo, boolean added);

        /**
         * peerId is the removed member's child key, the same value onMemberChanged puts in
         * accessId.
         */
        void onMemberRemoved(String roomId, String peerId);

        /**
         * Sent only by RoomMembersNode, with UNKNOWN, REMOVED_FROM_ROOM or SERVER_ERROR.
         */
        void onRoomError(String roomId, String ownerId, ErrorCode errorCode, String message);
    }
}
