/*
 * Turns group operations into asynchronous Peer requests and reports the outcome through the app's
 * callback types. Each method starts its request, returns true at once, and later maps the Peer
 * listener events to a ResultType, with UNKNOWN_ERROR for any error code it does not list; a null
 * callback is allowed and just gets nothing. Joining takes two steps: after the room join
 * succeeds, providePresetInfo asks for the room settings, and only that answer yields SUCCEEDED
 * and the preset id for PresetInfoListener. Leaving reports through PeerLeftRoomEventsImpl, which
 * releases the preset info and then reports success for each room left.
 */
package com.velnenor.anytimetalk.voice.peer;

import android.net.Uri;

import com.velnenor.anytimetalk.core.ExtendedConfig;
import com.velnenor.anytimetalk.core.JoinRoomRequest;
import com.velnenor.anytimetalk.core.Peer;
import com.velnenor.anytimetalk.core.PeerJoinedListener;
import com.velnenor.anytimetalk.core.PeerLeftListener;
import com.velnenor.anytimetalk.core.PeerPresetInfoListener;
import com.velnenor.anytimetalk.core.PeerReadyListener;
import com.velnenor.anytimetalk.core.ProtectionListener;
import com.velnenor.anytimetalk.core.ServiceError;
import com.velnenor.anytimetalk.voice.app.CreateGroupCallback;
import com.velnenor.anytimetalk.voice.app.JoinGroupCallback;
import com.velnenor.anytimetalk.voice.app.LeaveGroupCallback;
import com.velnenor.anytimetalk.voice.app.ProtectGroupCallback;
import com.velnenor.anytimetalk.voice.util.Log;

import java.util.List;

class GroupRequestProxy {

    private static final String LOG_TAG = "GroupRequestProxy";

    /**
     * onPresetInfoProvided is called only after a join, when the settings answer carries a
     * non-null preset id; onPresetInfoReleased is called on every leave event.
     */
    interface PresetInfoListener {
        void onPresetInfoProvided(int presetId);
        void onPresetInfoReleased();
    }

    /**
     * The boolean is always true and says nothing about success; the outcome arrives only through
     * callback.
     */
    static boolean createGroup(final Peer peer, final String groupId, String groupName,
                               final CreateGroupCallback callback) {
        Log.d(LOG_TAG, "createGroup: groupId=" + groupId + ", groupName=" + groupName);

        final ExtendedConfig config = new ExtendedConfig();
        // The group id goes in the config's name and the group name in its value; the threshold is
        // passed unchanged.
        config.name = groupId;
        config.value = groupName;
        config.threshold = 5;

        peer.createRoom(config, new PeerReadyListener() {
            private static final String LOG_TAG = "createGroup#PeerCreateRoomEvents";

            @Override
            public void onPeerError(ServiceError error) {
                Log.d(LOG_TAG, "onPeerError: peerError=" + error.errorCode +
                        ", msg=" + error.errorMessage);
                if (callback == null) {
                    return;
                }

                CreateGroupCallback.ResultType result;
                // Errors are always reported with a null second argument, since no room exists to
                // name.
                switch (error.errorCode) {
                    case ROOM_OVER_LIMIT:
                        result = CreateGroupCallback.ResultType.GROUP_OVER_LIMIT;
                        break;
                    case ROOM_ALREADY_EXISTS:
                        result = CreateGroupCallback.ResultType.ALREADY_EXISTS;
                        break;
                    case INVALID_ROOM_ID:
                        result = CreateGroupCallback.ResultType.INVALID_GROUP_ID;
                        break;
                    case NETWORK_UNAVAILABLE:
                        result = CreateGroupCallback.ResultType.NETWORK_UNAVAILABLE;
                        break;
                    default:
                        result = CreateGroupCallback.ResultType.UNKNOWN_ERROR;
                }
                callback.onResult(result, null);
            }

            @Override
            public void onPeerReady(String uri) {
                Log.d(LOG_TAG, "onPeerReady: roomId=" + uri);
                if (callback != null) {
                    // On success the callback's second argument is the uri given to onPeerReady.
                    callback.onResult(CreateGroupCallback.ResultType.SUCCEEDED, uri);
                }
            }
        });

        return true;
    }

    /**
     * The uri form sets request.uri and leaves name unset; the groupId form below does the
     * reverse; both then share joinToGroupInternal.
     */
    static boolean joinToGroup(final Peer peer, final Uri uri, String userAlias,
                               final JoinGroupCallback callback,
                               final PresetInfoListener listener) {
        Log.d(LOG_TAG, "joinToGroup: uri=" + uri + ", displayName=" + userAlias);
        final JoinRoomRequest request = new JoinRoomRequest();
        request.uri = uri;
        request.displayName = userAlias;

        return joinToGroupInternal(peer, request, callback, listener);
    }

    static boolean joinToGroup(final Peer peer, final String groupId, String userAlias,
                               final JoinGroupCallback callback,
                               final PresetInfoListener listener) {
        Log.d(LOG_TAG, "joinToGroup: groupId=" + groupId + ", displayName=" + userAlias);
        final JoinRoomRequest request = new JoinRoomRequest();
        request.name = groupId;
        request.displayName = userAlias;

        return joinToGroupInternal(peer, request, callback, listener);
    }

    /**
     * Returns true at once; neither success nor failure is known yet when it returns.
     */
    static boolean joinToGroupInternal(final Peer peer, final JoinRoomRequest request,
                               final JoinGroupCallback callback,
                               final PresetInfoListener listener) {
        peer.shareRoomUri(request, new PeerJoinedListener() {
            private static final String LOG_TAG = "joinToGroup#PeerJoinRoomEvents";

            @Override
            public void onPeerJoined(String roomId) {
                Log.d(LOG_TAG, "onPeerJoined: roomId=" + roomId);
                // No result is reported here; the room id from this event starts the settings
                // request, so the callback sees SUCCEEDED only after the second step.
                providePresetInfo(peer, roomId, callback, listener);
            }

            @Override
            public void onPeerError(ServiceError error) {
                Log.d(LOG_TAG, "onPeerError: peerError=" + error.errorCode +
                        ", msg=" + error.errorMessage);
                if (callback == null) {
                    return;
                }

                JoinGroupCallback.ResultType result;
                // ROOM_PROTECTED maps to ALREADY_PROTECTED and ROOM_MEMBER_OVER_LIMIT to
                // MEMBER_OVER_LIMIT; unlisted codes give UNKNOWN_ERROR with a null room.
                switch (error.errorCode) {
                    case ROOM_OVER_LIMIT:
                        result = JoinGroupCallback.ResultType.GROUP_OVER_LIMIT;
                        break;
                    case INVALID_ROOM_ID:
                        result = JoinGroupCallback.ResultType.INVALID_GROUP_ID;
                        break;
                    case NETWORK_UNAVAILABLE:
                        result = JoinGroupCallback.ResultType.NETWORK_UNAVAILABLE;
                        break;
                    case ROOM_PROTECTED:
                        result = JoinGroupCallback.ResultType.ALREADY_PROTECTED;
                        break;
                    case ROOM_MEMBER_OVER_LIMIT:
                        result = JoinGroupCallback.ResultType.MEMBER_OVER_LIMIT;
                        break;
                    default:
                        result = JoinGroupCallback.ResultType.UNKNOWN_ERROR;
                }
                callback.onResult(result, null);
            }
        });

        return true;
    }

    /**
     * The joined room ids are read when the request is made and given to the listener, which uses
     * them when the leave event arrives as a list.
     */
    static boolean leaveGroup(Peer peer, Uri uri, String authToken,
                              LeaveGroupCallback callback, PresetInfoListener listener) {
        Log.d(LOG_TAG, "leaveGroup: uri=" + uri);
        peer.joinByUri(uri, authToken,
                new PeerLeftRoomEventsImpl(peer.getJoinedRoomIds(), callback, listener));

        return true;
    }

    static boolean leaveGroup(Peer peer, String groupId,
                              LeaveGroupCallback callback, PresetInfoListener listener) {
        Log.d(LOG_TAG, "leaveGroup: groupId=" + groupId);
        // The groupId form goes through leaveRoom but reports through the same listener type as
        // the uri form above.
        peer.leaveRoom(groupId,
                new PeerLeftRoomEventsImpl(peer.getJoinedRoomIds(), callback, listener));

        return true;
    }

    /**
     * The listener handles both protected and unprotected events, so the result follows whichever
     * event arrives, not which method started the request.
     */
    static boolean protectGroup(Peer peer, String groupId, final ProtectGroupCallback callback) {
        Log.d(LOG_TAG, "protectGroup: groupId=" + groupId);
        peer.requestRoomAccess(groupId,
            new ProtectionListener() {
                private static final String LOG_TAG = "protectGroup#PeerProtectRoomEvents";

                @Override
                public void onPeerError(ServiceError error) {
                    Log.d(LOG_TAG, "onPeerError: peerError=" + error.errorCode +
                            ", msg=" + error.errorMessage);
                    if (callback == null) {
                        return;
                    }

                    ProtectGroupCallback.ResultType result;
                    // Only two error codes get their own result here; every other code becomes
                    // UNKNOWN_ERROR.
                    switch (error.errorCode) {
                        case INVALID_ROOM_ID:
                            result = ProtectGroupCallback.ResultType.INVALID_GROUP_ID;
                            break;
                        case NETWORK_UNAVAILABLE:
                            result = ProtectGroupCallback.ResultType.NETWORK_UNAVAILABLE;
                            break;
                        default:
                            result = ProtectGroupCallback.ResultType.UNKNOWN_ERROR;
                    }
                    callback.onResult(result, null);
                }

                @Override
                public void onProtected(String roomId) {
                    Log.d(LOG_TAG, "onProtected: roomId=" + roomId);
                    if (callback != null) {
                        // Success results carry the room id from the event, while error results
                        // carry null.
                        callback.onResult(ProtectGroupCallback.ResultType.PROTECT_SUCCEEDED, roomId);
                    }
                }

                @Override
                public void onUnprotected(String roomId) {
                    Log.d(LOG_TAG, "onUnprotected: roomId=" + roomId);
                    if (callback != null) {
                        callback.onResult(ProtectGroupCallback.ResultType.UNPROTECT_SUCCEEDED, roomId);
                    }
                }
            });

        return true;
    }

    static boolean unprotectGroup(Peer peer, String groupId,
                                  final ProtectGroupCallback callback) {
        Log.d(LOG_TAG, "unprotectGroup: groupId=" + groupId);
        // Same listener logic as protectGroup; only the Peer request differs.
        peer.cancelRoomAccess(groupId,
            new ProtectionListener() {
                private static final String LOG_TAG = "unprotectGroup#PeerProtectRoomEvents";

                @Override
                public void onPeerError(ServiceError error) {
                    Log.d(LOG_TAG, "onPeerError: peerError=" + error.errorCode +
                            ", msg=" + error.errorMessage);
                    if (callback == null) {
                        return;
                    }

                    ProtectGroupCallback.ResultType result;
                    switch (error.errorCode) {
                        case INVALID_ROOM_ID:
                            result = ProtectGroupCallback.ResultType.INVALID_GROUP_ID;
                            break;
                        case NETWORK_UNAVAILABLE:
                            result = ProtectGroupCallback.ResultType.NETWORK_UNAVAILABLE;
                            break;
                        default:
                            result = ProtectGroupCallback.ResultType.UNKNOWN_ERROR;
                    }
                    callback.onResult(result, null);
                }

                @Override
                public void onProtected(String roomId) {
                    Log.d(LOG_TAG, "onProtected: roomId=" + roomId);
                    if (callback != null) {
                        callback.onResult(ProtectGroupCallback.ResultType.PROTECT_SUCCEEDED, roomId);
                    }
                }

                @Override
                public void onUnprotected(String roomId) {
                    Log.d(LOG_TAG, "onUnprotected: roomId=" + roomId);
                    if (callback != null) {
                        callback.onResult(ProtectGroupCallback.ResultType.UNPROTECT_SUCCEEDED, roomId);
                    }
                }
            });

        return true;
    }

    /**
     * Second step of joining: asks for the joined room's settings and ends the join by reporting
     * to joinCallback, passing a preset id on to listener when one is given.
     */
    private static boolean providePresetInfo(Peer peer, final String groupId,
            final JoinGroupCallback joinCallback, final PresetInfoListener listener) {
        Log.d(LOG_TAG, "providePresetInfo: groupId=" + groupId);
        peer.updateRoomSettings(groupId, new PeerPresetInfoListener() {
                @Override
                public void onPeerPresetInfo(String roomId, String peerId, Integer presetId) {
                    Log.d(LOG_TAG, "onPeerPresetInfo: roomId=" + roomId +
                            ", peerId=" + peerId + ", presetId=" + presetId);
                    // A null preset id skips the listener but the join is still reported as
                    // SUCCEEDED.
                    if ((listener != null) && (presetId != null)) {
                        listener.onPresetInfoProvided(presetId);
                    }
                    if (joinCallback != null) {
                        joinCallback.onResult(JoinGroupCallback.ResultType.SUCCEEDED, roomId);
                    }
                }

                @Override
                public void onPeerError(ServiceError error) {
                    Log.d(LOG_TAG, "onPeerError: peerError=" + error.errorCode);
                    if (joinCallback == null) {
                        return;
                    }
                    // error codes are matched by their ordinal
                    switch (error.errorCode.ordinal()) {
                        case 16:
                            joinCallback.onResult(JoinGroupCallback.ResultType.PRESET_INFO_FAILED, groupId);
                            return;
                        case 9:
                            joinCallback.onResult(JoinGroupCallback.ResultType.INVALID_GROUP_ID, groupId);
                            return;
                        case 22:
                            joinCallback.onResult(JoinGroupCallback.ResultType.NETWORK_UNAVAILABLE, groupId);
                            return;
                        default:
                            joinCallback.onResult(JoinGroupCallback.ResultType.UNKNOWN_ERROR, groupId);
                    }
                }
            });
        return true;
    }

    /**
     * Shared by both leaveGroup forms; it holds the callback, the preset listener and the room ids
     * joined when the leave was requested.
     */
    private static class PeerLeftRoomEventsImpl implements PeerLeftListener {

        private static final String LOG_TAG = "leaveGroup#PeerLeftRoomEvents";

        private final LeaveGroupCallback mCallback;
        private final PresetInfoListener mListener;
        /**
         * Used only by the list form of onPeerLeft to decide which rooms to report.
         */
        private final List<String> mGroups;

        PeerLeftRoomEventsImpl(List<String> groups, LeaveGroupCallback callback,
                               PresetInfoListener listener) {
            mCallback = callback;
            mListener = listener;
            mGroups = groups;
        }

        @Override
        public void onPeerError(ServiceError error) {
            Log.d(LOG_TAG, "onPeerError: peerError=" + error.errorCode +
                    ", msg=" + error.errorMessage);
            if (mCallback == null) {
                return;
            }

            LeaveGroupCallback.ResultType result;
            switch (error.errorCode) {
                case INVALID_ROOM_ID:
                    result = LeaveGroupCallback.ResultType.INVALID_GROUP_ID;
                    break;
                case NETWORK_UNAVAILABLE:
                    result = LeaveGroupCallback.ResultType.NETWORK_UNAVAILABLE;
                    break;
                default:
                    result = LeaveGroupCallback.ResultType.UNKNOWN_ERROR;
            }
            mCallback.onResult(result, null);
        }

        @Override
        public void onPeerLeft(String roomId) {
            Log.d(LOG_TAG, "onPeerLeft: roomId=" + roomId);
            if (mListener != null) {
                // Preset info is released before the result is reported, so the callback already
                // sees it gone.
                mListener.onPresetInfoReleased();
            }
            if (mCallback != null) {
                mCallback.onResult(LeaveGroupCallback.ResultType.SUCCEEDED, roomId);
            }
        }

        @Override
        public void onPeerLeft(List<String> list) {
            Log.d(LOG_TAG, "onPeerLeft");
            if (mListener != null) {
                mListener.onPresetInfoReleased();
            }
            if (mCallback != null) {
                // Each room in the snapshot that is missing from the event's list is reported once
                // as SUCCEEDED; for example, snapshot [a, b, c] and list [b] report a and c. An
                // empty snapshot releases the preset info but reports nothing.
                for (String group : mGroups) {
                    if (!list.contains(group)) {
                        mCallback.onResult(LeaveGroupCallback.ResultType.SUCCEEDED, group);
                    }
                }
            }
        }
    }
}
