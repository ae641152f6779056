/*
 * Connects an app-facing voice-group API to a Peer object that handles signaling and media.
 * Requests are validated, then forwarded to the Peer or to the request proxy helpers, and Peer
 * callbacks are turned into ConnectionEventListener events. init builds the media and data
 * connection controllers, the received-data manager, the avatar sound player and the Peer, so it
 * must run before nearly every other method; release tears all of them down. Going online in a
 * group makes it the active group and connects the controllers. Starting a call opens one media
 * call per group member and arms a timeout on a main-thread handler. Avatar sounds go out either
 * as data connections or as a small JSON message naming a preset index, and incoming ones are
 * registered and reported on a background executor.
 */
package com.velnenor.anytimetalk.voice.peer;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import com.velnenor.anytimetalk.core.AccessIdListener;
import com.velnenor.anytimetalk.core.AudioInterceptor;
import com.velnenor.anytimetalk.core.CallConfig;
import com.velnenor.anytimetalk.core.CoreListener;
import com.velnenor.anytimetalk.core.DataConnection;
import com.velnenor.anytimetalk.core.ConnectionInfo;
import com.velnenor.anytimetalk.core.ExecutorFactory;
import com.velnenor.anytimetalk.core.LocalMediaManager;
import com.velnenor.anytimetalk.core.MediaCall;
import com.velnenor.anytimetalk.core.MediaOptions;
import com.velnenor.anytimetalk.core.MediaOptions2;
import com.velnenor.anytimetalk.core.NetworkStateListener;
import com.velnenor.anytimetalk.core.NetworkType;
import com.velnenor.anytimetalk.core.OfflineMessageListener;
import com.velnenor.anytimetalk.core.Peer;
import com.velnenor.anytimetalk.core.PeerStatus;
import com.velnenor.anytimetalk.core.ServiceError;
import com.velnenor.anytimetalk.core.SessionFactory;
import com.velnenor.anytimetalk.core.SignalingClient;
import com.velnenor.anytimetalk.core.UriCreatedListener;
import com.velnenor.anytimetalk.core.UriFoundListener;
import com.velnenor.anytimetalk.voice.R;
import com.velnenor.anytimetalk.voice.app.CreateGroupCallback;
import com.velnenor.anytimetalk.voice.app.GetOfflineMessageCallback;
import com.velnenor.anytimetalk.voice.app.JoinGroupCallback;
import com.velnenor.anytimetalk.voice.app.LeaveGroupCallback;
import com.velnenor.anytimetalk.voice.app.OnlineState;
import com.velnenor.anytimetalk.voice.app.ProtectGroupCallback;
import com.velnenor.anytimetalk.voice.app.ReservedMemberEventCallback;
import com.velnenor.anytimetalk.voice.app.UrlEventCallback;
import com.velnenor.anytimetalk.voice.auth.firebase.FirebaseSignInCallback;
import com.velnenor.anytimetalk.voice.auth.firebase.FirebaseSignInStateCallback;
import com.velnenor.anytimetalk.voice.auth.firebase.FirebaseSignOutCallback;
import com.velnenor.anytimetalk.voice.avatarsound.AvatarSound;
import com.velnenor.anytimetalk.voice.avatarsound.AvatarSoundLabelBuilder;
import com.velnenor.anytimetalk.voice.avatarsound.AvatarSoundLabelParser;
import com.velnenor.anytimetalk.voice.avatarsound.AvatarSoundPlayer;
import com.velnenor.anytimetalk.voice.connection.ConnectionEventListener;
import com.velnenor.anytimetalk.voice.connection.data.DataConnectionController;
import com.velnenor.anytimetalk.voice.connection.data.LabelParser;
import com.velnenor.anytimetalk.voice.connection.data.ReceivedDataInfoManager;
import com.velnenor.anytimetalk.voice.connection.media.MediaConnectionController;
import com.velnenor.anytimetalk.voice.group.data.Group;
import com.velnenor.anytimetalk.voice.media.player.PlayOption;
import com.velnenor.anytimetalk.voice.media.player.SoundPlayListener;
import com.velnenor.anytimetalk.voice.media.recorder.MyTalkRecorder;
import com.velnenor.anytimetalk.voice.media.recorder.ReceivedTalkRecorder;
import com.velnenor.anytimetalk.voice.user.data.UserInfo;
import com.velnenor.anytimetalk.voice.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;

/**
 * This instance is the Peer's CoreListener and the event listener of both connection controllers,
 * so init passes `this` to each of them. It also receives preset info from GroupRequestProxy calls
 * and manual sign-in results from SignInRequestProxy calls, because the join, leave and sign-in
 * methods pass `this` along.
 */
public class PeerManager implements CoreListener,
        DataConnectionController.DataConnectionEventListener,
        MediaConnectionController.MediaConnectionEventListener,
        GroupRequestProxy.PresetInfoListener,
        SignInRequestProxy.ManualSignInCallback {

    private static final String LOG_TAG = "PeerManager";

    /**
     * Key names and the type value of the JSON message. sendAvatarSoundMessage builds it and
     * onMessageReceived parses it, so both sides must use the same strings. A different type value
     * is ignored, and a missing key makes the receiver log an invalid-JSON warning.
     */
    private static final String MESSAGE_KEY_TYPE = "type";
    private static final String MESSAGE_TYPE_PRESET_AVATAR_SOUND = "PresetAvatarSound";
    private static final String MESSAGE_KEY_LABEL = "label";
    private static final String MESSAGE_KEY_PRESET_INDEX = "presetIndex";

    /**
     * A call attempt gets 15000 ms before the connections this side initiated that never opened
     * are closed. A network change is reported only after 30000 ms pass with no further change.
     */
    private static final int START_CALL_TIMEOUT_MSEC = 15 * 1000;
    private static final int NETWORK_STATE_CHANGED_DELAY_MSEC = 30 * 1000;
    /**
     * These are the `what` codes of messages on mHandler; they only need to differ from each
     * other.
     */
    private static final int START_CALL_TIMEOUT_MSG = 2;
    private static final int NETWORK_STATE_CHANGE_MSG = 1;

    /**
     * Created in init after the data connection controller and the received-data manager, because
     * it is built from both. It sends avatar sounds to other members and registers the ones they
     * send here.
     */
    private AvatarSoundPlayer mAvatarSoundPlayer;

    /**
     * Every app-facing event goes through this listener. It is set by setConnectionEventListener
     * and cleared first in release, and each callback checks it for null before use.
     */
    private ConnectionEventListener mConnectionEventListener;
    private final Context mContext;
    private DataConnectionController mDataConnectionController;
    /**
     * The group in which this user is online, or null. setOnlineStateInner sets it when going
     * ONLINE and clears it when going OFFLINE; leaveGroup also clears it. getSyncedActiveGroup
     * reads it under mActiveGroupSyncObj.
     */
    private String mActiveGroup;
    private Peer mPeer;
    /**
     * Stores received avatar sound data so it can be checked, played, stopped and deleted by key
     * label or by user and type.
     */
    private ReceivedDataInfoManager mReceivedDataInfoManager;
    private MediaConnectionController mMediaConnectionController;
    private MyTalkRecorder mMyTalkRecorder;
    private ReceivedTalkRecorder mReceivedTalkRecorder;
    /**
     * Local audio stream of this user's own talk. It is non-null from a successful stream creation
     * in startCall until stopCallInner. While it is set, onPeerFound and onPeerChanged use it to
     * call members who come online during the talk.
     */
    private MediaStream mMediaStream;
    /**
     * Both flags are read only by updatePeerOption when it builds the CallConfig. Their setters
     * re-apply the config at once, so the Peer must already exist.
     */
    private boolean mTurnOverTcpOnly;
    private boolean mRtcIceTransportPolicyRelay;
    /**
     * Own peer id, written from the sign-in callbacks and cleared by signOut. It is read from
     * executor threads too. Readers copy it into a local before the null check, so the value
     * cannot change between the check and its use.
     */
    private volatile String mMyUserId;
    /**
     * Guards mActiveGroup together with the connect and disconnect steps that go with changing it.
     */
    private final Object mActiveGroupSyncObj = new Object();

    /**
     * The handler is bound to the main looper, so both delayed actions run on the main thread
     * whatever thread posted them.
     */
    private Handler mHandler =
            new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case NETWORK_STATE_CHANGE_MSG:
                            // If no listener is set when the delay ends, the network change is
                            // dropped and is not queued again.
                            if (mConnectionEventListener != null) {
                                Log.d(LOG_TAG, "handleMessage: network is changed");
                                NetworkType type = (NetworkType) msg.obj;
                                // Reports true only for a known network type; a null type or
                                // UNKNOWN both mean no network.
                                mConnectionEventListener.onNetworkStateChanged(
                                        type != null && !type.equals(NetworkType.UNKNOWN));
                            } else {
                                Log.d(LOG_TAG, "mConnectionEventListener is null");
                            }
                            break;

                        case START_CALL_TIMEOUT_MSG:
                            // Each call attempt posts its own message. The earliest one fires 15 s
                            // after the first attempt unless stopCallInner removed all of them
                            // first.
                            closeInitiatorAndNotOpenedMediaConnections();
                            break;
                        default:
                            break;
                    }
                }
            };

    private final NetworkStateListener mNetworkStateChangeListener
            = new NetworkStateListener() {
        @Override
        public void onNetworkStateChanged(final NetworkType type) {
            Log.d(LOG_TAG, "onNetworkStateChanged:= " + type);
            // Debounce: any pending change is dropped and the new type is posted again with a full
            // delay. Example: changes at t=0 s and t=10 s yield one event at t=40 s carrying the
            // second type.
            if (mHandler.hasMessages(NETWORK_STATE_CHANGE_MSG)) {
                mHandler.removeMessages(NETWORK_STATE_CHANGE_MSG);
            }
            mHandler.sendMessageDelayed(
                    mHandler.obtainMessage(NETWORK_STATE_CHANGE_MSG, type),
                    NETWORK_STATE_CHANGED_DELAY_MSEC);
        }
    };

    /**
     * Background executor for listener deliveries and received-sound handling, so the callers'
     * threads are not blocked. release shuts it down.
     */
    private final ThreadPoolExecutor mExecutor = ExecutorFactory.newDefaultExecutor();

    /**
     * Instantiates a new Peer manager.
     *
     * @param context the context
     */
    public PeerManager(Context context) {
        mContext = context;
    }

    private void closeInitiatorAndNotOpenedMediaConnections() {
        mMediaConnectionController.closeInitiatorAndNotOpenedMediaConnections();
    }

    /**
     * Applies the current CallConfig before the controllers are initialised, so calls made
     * afterwards use it, and then hands the Peer to LocalMediaManager. It is called only from
     * setOnlineStateInner, with mActiveGroupSyncObj held.
     */
    private void connect() {
        Log.d(LOG_TAG, "connect");

        updatePeerOption();

        mMediaConnectionController.init();
        mDataConnectionController.init();
        LocalMediaManager.setNavigator(mPeer);
    }

    /**
     * Only OFFLINE and ONLINE map to a PeerStatus (OFFLINE and ONLINE_TALK). Any other state is
     * logged and yields null, which callers treat as failure.
     */
    private PeerStatus convertOnlineState(final OnlineState onlineState) {
        switch (onlineState) {
            case OFFLINE:
                return PeerStatus.OFFLINE;
            case ONLINE:
                return PeerStatus.ONLINE_TALK;
            default:
                Log.w(LOG_TAG, "convertOnlineState: unsupported state (" + onlineState + ")");
                return null;
        }
    }

    /**
     * Reverse mapping: only OFFLINE and ONLINE_TALK have an OnlineState. Any other Peer status
     * yields null, and callers then skip the user or return null.
     */
    private OnlineState convertOnlineState(final PeerStatus peerState) {
        switch (peerState) {
            case OFFLINE:
                return OnlineState.OFFLINE;
            case ONLINE_TALK:
                return OnlineState.ONLINE;
            default:
                Log.w(LOG_TAG, "convertOnlineState: unsupported state (" + peerState + ")");
                return null;
        }
    }

    /**
     * Builds the listener for a two-step URL request. First an access id is reserved, and on
     * success a dynamic link with an expiry is requested for it. The arguments are captured for
     * the second step.
     */
    private AccessIdListener createEventsForCreateMessagingUrl(final String domain,
            final String keycode, final List<String> packages,
            final long validityTermMs, final UrlEventCallback urlEventCallback) {
        return new AccessIdListener() {
            @Override
            public void onPeerError(ServiceError error) {
                UrlEventCallback.ResultType errorType;
                // Error codes with an app-level equivalent are passed through by name; every other
                // code becomes UNKNOWN_ERROR.
                switch (error.errorCode) {
                    case NETWORK_UNAVAILABLE:
                        errorType = UrlEventCallback.ResultType.NETWORK_UNAVAILABLE;
                        break;

                    case INVALID_FORMAT:
                        errorType = UrlEventCallback.ResultType.INVALID_FORMAT;
                        break;

                    case RESERVE_FAILED:
                        errorType = UrlEventCallback.ResultType.RESERVE_FAILED;
                        break;

                    case INVALID_GUEST_ID:
                        errorType = UrlEventCallback.ResultType.INVALID_GUEST_ID;
                        break;

                    default:
                        errorType = UrlEventCallback.ResultType.UNKNOWN_ERROR;
                        break;
                }
                urlEventCallback.onError(errorType);
            }

            @Override
            public void onAccessIdRemoved(String groupId, String accessId) {
            }

            @Override
            public void onAccessIdReserved(final String groupId, String accessId) {
                Log.d(LOG_TAG, "onAccessIdReserved");
                // The reserved id goes into the link request. domain and keycode arrive there as
                // the name and packageName parameters, and the packages list becomes the deep-link
                // route, which may be null.
                createDynamicLinkUri(domain, keycode, groupId, accessId, packages,
                        validityTermMs, urlEventCallback);
            }
        };
    }

    /**
     * Asks the Peer for a link that expires after validityTimeInMillis. Both the single-URI and
     * the map form of the result are reported as CREATE_URL_SUCCEEDED, and any error becomes
     * UNKNOWN_ERROR. A null callback is tolerated in every branch.
     */
    private void createDynamicLinkUri(String name, String packageName, String groupId,
            String accessId, List<String> deepLinkRoute, long validityTimeInMillis,
            final UrlEventCallback urlEventCallback) {
        UriCreatedListener uriCreatedListener = new UriCreatedListener() {
            @Override
            public void onUriCreated(Uri uri) {
                if (urlEventCallback != null) {
                    urlEventCallback.onSuccess(UrlEventCallback.ResultType.CREATE_URL_SUCCEEDED,
                            uri);
                }
            }

            @Override
            public void onUriCreated(Map<String, Uri> map) {
                if (urlEventCallback != null) {
                    urlEventCallback.onSuccess(UrlEventCallback.ResultType.CREATE_URL_SUCCEEDED,
                            map);
                }
            }

            @Override
            public void onPeerError(ServiceError error) {
                if (urlEventCallback != null) {
                    urlEventCallback.onError(UrlEventCallback.ResultType.UNKNOWN_ERROR);
                }
            }
        };
        mPeer.requestUriWithExpiry(name, packageName, groupId, accessId, deepLinkRoute,
                validityTimeInMillis, uriCreatedListener);
    }

    /**
     * The reverse of connect: local media is terminated, both controllers are reset, and then the
     * Peer disconnects. It does not change mActiveGroup; each caller clears that itself.
     */
    private void disconnect() {
        Log.d(LOG_TAG, "disconnect");

        LocalMediaManager.terminate();
        mDataConnectionController.reset();
        mMediaConnectionController.reset();
        mPeer.disconnect();
    }

    /**
     * Gets the list of the talking member.
     * Before call this method, peer setup and group validation should be done.
     *
     * @return List that contains the PeerId of talking member.
     */
    private List<String> getTalkingMembersInner() {
        Log.d(LOG_TAG, "getTalkingMembersInner");
        // Copied from the volatile field, so the null check and the use below see the same value.
        String myUserId = mMyUserId;
        if (myUserId == null) {
            Log.w(LOG_TAG, "getTalkingMembers: mMyUserId is null.");
            return null;
        }
        if (mMediaConnectionController != null) {
            // Passes the own id to the controller's list query; a null controller means init has
            // not run.
            return mMediaConnectionController.getPeerIdList(myUserId);
        } else {
            Log.w(LOG_TAG, "getTalkingMembers: mMediaConnectionController is null");
            return null;
        }
    }

    /**
     * Only a few error codes reach the listener, each with its own ErrorType. Codes from the
     * explicit list are dropped here. Nothing at all happens without a listener, including the
     * offline handling of REMOVED_FROM_ROOM.
     */
    private void handlePeerError(ServiceError error) {
        if (mConnectionEventListener != null) {
            switch (error.errorCode) {
                case REMOVED_FROM_ROOM:
                    // Being removed from the room takes this user offline in the active group,
                    // which stops any own talk and disconnects. mActiveGroup is read here without
                    // taking the lock.
                    String groupId = mActiveGroup;
                    setOnlineStateInner(groupId, OnlineState.OFFLINE);
                    String myUserId = mMyUserId;
                    if (myUserId != null) {
                        // Reuses onPeerRemoved with the own id. That closes the data connection
                        // under that id and reports onUserLeft for this user.
                        onPeerRemoved(groupId, myUserId);
                    } else {
                        Log.w(LOG_TAG, "handlePeerError(REMOVED_FROM_ROOM): mMyUserId is null.");
                    }
                    break;

                case SIGN_IN_INVALID_TOKEN:
                    // The token error is not tied to a group, so the group argument is null.
                    mConnectionEventListener.onError(null,
                            ConnectionEventListener.ErrorType.TOKEN_EXPIRED);
                    break;

                case INVALID_ROOM_ID:
                    // The group passed here is null when the user is not online in an active
                    // group.
                    mConnectionEventListener.onError(getSyncedActiveGroup(),
                            ConnectionEventListener.ErrorType.INVALID_GROUP_ID);
                    break;

                case ABNORMAL_ROOM_CHANGE:
                    mConnectionEventListener.onError(null,
                            ConnectionEventListener.ErrorType.ABNORMAL_GROUP_CHANGE);
                    break;

                // These codes produce no listener event here.
                case GOOGLE_PLAY_SERVICES_ERROR:
                case SIGN_IN_INVALID_ACCOUNT:
                case SIGN_IN_UNEXPECTED:
                case SIGN_IN_REDUNDANT:
                case NOT_SIGN_IN:
                case NOT_JOIN:
                case ROOM_ALREADY_EXISTS:
                case ROOM_PROTECTED:
                case ROOM_OVER_LIMIT:
                case ROOM_MEMBER_OVER_LIMIT:
                case CREATE_ROOM_FAILED:
                case JOIN_FAILED:
                case PROTECT_FAILED:
                case LEAVE_FAILED:
                case SIGN_OUT_FAILED:
                case SIGN_OUT_NEED_SIGN_IN:
                    break;

                // Any other code is reported as UNKNOWN_ERROR against the currently online active
                // group, which may be null.
                default:
                    mConnectionEventListener.onError(getSyncedActiveGroup(),
                            ConnectionEventListener.ErrorType.UNKNOWN_ERROR);
                    break;
            }
        } else {
            Log.w(LOG_TAG, "handlePeerError: mConnectionEventListener is null");
        }
    }

    /**
     * Returns true only when there is an active group, the talker list is non-null and non-empty,
     * and the own id from getMyUserInfo is in that list. If getMyUserInfo returns null, the lookup
     * is for a null id.
     */
    private boolean isMyTalkStarted() {
        Log.d(LOG_TAG, "isMyTalkStarted");
        if (mActiveGroup == null) {
            return false;
        }

        List<String> talkingPeerList = getTalkingMembersInner();
        if (talkingPeerList == null || talkingPeerList.isEmpty()) {
            Log.d(LOG_TAG, "All members are not talking");
            return false;
        }

        UserInfo myUserInfo = getMyUserInfo(mActiveGroup);
        String userId = (myUserInfo != null) ? myUserInfo.getId() : null;
        return talkingPeerList.contains(userId);
    }

    /**
     * Delivery runs on the executor, so the thread changing the state does not run listener code.
     */
    private void notifyMyOnlineStateChanged(final String groupId, final OnlineState onlineState) {
        Log.d(LOG_TAG, "notifyMyOnlineStateChanged: groupId=" + groupId
                + ", onlineState" + onlineState);

        if (mConnectionEventListener != null) {
            mExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    // The listener is checked again inside the task, because release may clear it
                    // between queueing and running.
                    if (mConnectionEventListener != null) {
                        mConnectionEventListener.onMyOnlineStateChanged(groupId, onlineState);
                    } else {
                        Log.w(
                                LOG_TAG,
                                "notifyMyOnlineStateChanged: mConnectionEventListener is null");
                    }
                }
            });
        } else {
            Log.w(LOG_TAG, "notifyMyOnlineStateChanged: mConnectionEventListener is null");
        }
    }

    /**
     * Reached through onSentDataArrived, on the caller's thread. The label must give both a sound
     * type and a key label. The event is sent only while the user is online in the active group,
     * and otherwise it is dropped without a log.
     */
    private void onAvatarSoundDataArrived(final String label) {
        Log.d(LOG_TAG, "onAvatarSoundDataArrived: uniqueLabel=" + label);

        if (mConnectionEventListener == null) {
            Log.w(LOG_TAG, "onAvatarSoundDataArrived: mConnectionEventListener is null.");
            return;
        }

        AvatarSoundLabelParser parser = AvatarSoundLabelParser.getInstance();
        AvatarSound.Type type = parser.parseSimpleLabel(label);
        if (type == null) {
            Log.w(LOG_TAG, "onAvatarSoundDataArrived: type is null.");
            return;
        }

        String keyLabel = AvatarSoundLabelParser.getKeyLabel(label);
        if (keyLabel == null) {
            Log.w(LOG_TAG, "onAvatarSoundDataArrived: keyLabel is null.");
            return;
        }

        String groupId = getSyncedActiveGroup();
        if (groupId != null) {
            mConnectionEventListener.onAvatarSoundArrived(groupId, type, keyLabel);
        }
    }

    /**
     * Handles sound bytes received over a data connection. All parsing and registration runs on
     * the executor. The unique label must give a key label, a type and a sender id; any missing
     * part logs a warning and stops processing.
     */
    private void onAvatarSoundDataReceived(final String uniqueLabel, final byte[] data) {
        Log.d(LOG_TAG, "onAvatarSoundDataReceived: uniqueLabel=" + uniqueLabel);

        mExecutor.execute(new Runnable() {
            @Override
            public void run() {

                if (mConnectionEventListener == null) {
                    Log.w(LOG_TAG, "onAvatarSoundDataReceived: mConnectionEventListener is null.");
                    return;
                }

                AvatarSoundLabelParser parser = AvatarSoundLabelParser.getInstance();
                String keyLabel = LabelParser.getKeyLabel(uniqueLabel);
                if (keyLabel == null) {
                    Log.w(LOG_TAG, "onAvatarSoundDataReceived: keyLabel is null.");
                    return;
                }

                AvatarSound.Type type = parser.parseSimpleLabel(uniqueLabel);
                if (type == null) {
                    Log.w(LOG_TAG, "onAvatarSoundDataReceived: type is null.");
                    return;
                }

                String senderId = LabelParser.getSrcPeerId(uniqueLabel);
                if (senderId == null) {
                    Log.w(LOG_TAG, "onAvatarSoundDataReceived: src peerId is null.");
                    return;
                }

                // The data format parsed from the label is passed with the bytes when they are
                // registered.
                String mediaType = parser.parseDataFormat(uniqueLabel);
                // The data is registered before the listener is told. If registration fails,
                // nothing is reported.
                if (!mAvatarSoundPlayer.registerReceivedData(keyLabel, data, mediaType)) {
                    Log.w(LOG_TAG, "onAvatarSoundDataReceived: data register failed.");
                    return;
                }

                // When the user is no longer online in the active group, the data stays registered
                // but no event is sent.
                String groupId = getSyncedActiveGroup();
                if (groupId != null) {
                    AvatarSoundLabelBuilder.AdditionalInfo receivedInfo =
                            parser.parseAdditionalInfo(uniqueLabel);
                    // The appExtra value from the label's additional info is handed to the app
                    // unchanged.
                    mConnectionEventListener.onAvatarSoundReceived(groupId, senderId, type,
                            receivedInfo.appExtra);
                }
            }
        });
    }

    /**
     * The preset counterpart of onAvatarSoundDataReceived. No sound bytes arrive; the player
     * registers the sound type and preset index under the key label instead. The same label checks
     * and the same online-group condition apply.
     */
    private void onAvatarSoundMessageReceived(final String uniqueLabel, final int presetIndex) {
        Log.d(LOG_TAG, "onAvatarSoundMessageReceived: uniqueLabel="
                + uniqueLabel + " presetIndex=" + presetIndex);

        mExecutor.execute(new Runnable() {
            @Override
            public void run() {

                if (mConnectionEventListener == null) {
                    Log.w(LOG_TAG, "onAvatarSoundMessageReceived: mConnectionEventListener "
                            + "is null.");
                    return;
                }

                AvatarSoundLabelParser parser = AvatarSoundLabelParser.getInstance();
                String keyLabel = LabelParser.getKeyLabel(uniqueLabel);
                if (keyLabel == null) {
                    Log.w(LOG_TAG, "onAvatarSoundMessageReceived: keyLabel is null.");
                    return;
                }

                AvatarSound.Type type = parser.parseSimpleLabel(uniqueLabel);
                if (type == null) {
                    Log.w(LOG_TAG, "onAvatarSoundMessageReceived: type is null.");
                    return;
                }

                String senderId = LabelParser.getSrcPeerId(uniqueLabel);
                if (senderId == null) {
                    Log.w(LOG_TAG, "onAvatarSoundMessageReceived: src peerId is null.");
                    return;
                }

                if (!mAvatarSoundPlayer.registerReceivedData(keyLabel, type, presetIndex)) {
                    Log.w(LOG_TAG, "onAvatarSoundMessageReceived: data register failed.");
                    return;
                }

                String groupId = getSyncedActiveGroup();
                if (groupId != null) {
                    AvatarSoundLabelBuilder.AdditionalInfo receivedInfo =
                            parser.parseAdditionalInfo(uniqueLabel);
                    mConnectionEventListener.onAvatarSoundReceived(groupId, senderId, type,
                            receivedInfo.appExtra);
                }
            }
        });
    }

    /**
     * Builds one key label from the type, the uptime in milliseconds as text and the own id. Each
     * eligible member gets a unique label and its own data connection, and all connections are
     * handed to the player. Returns the key label when the player accepts the send, otherwise
     * null.
     */
    private String sendAvatarSoundData(String groupId, AvatarSound.Type type,
            List<String> targetList, String extra, String myId) {
        String labelTime = String.valueOf(SystemClock.uptimeMillis());
        AvatarSoundLabelBuilder builder = AvatarSoundLabelBuilder.getInstance();
        String keyLabel = builder.buildKeyLabel(type, labelTime, myId);
        String mediaExtension = AvatarSound.getFileExtension(mContext, type);
        List<DataConnection> dataConnectionList = new ArrayList<>();
        // A null targetList means every member of the group. Otherwise only listed ids are used,
        // and members that are OFFLINE are skipped. Example: members A, B and C with targetList
        // [B] and B online give one connection, to B.
        for (String destination : mPeer.getAccessIdsOf(groupId)) {
            if (targetList == null || targetList.contains(destination)) {
                PeerStatus peerState = mPeer.getOnlineState(groupId, destination);
                if (peerState != PeerStatus.OFFLINE) {
                    ConnectionInfo connectionInfo = new ConnectionInfo();
                    connectionInfo.label = builder.buildUniqueLabel(
                            keyLabel,
                            destination,
                            mediaExtension,
                            new AvatarSoundLabelBuilder.AdditionalInfo(extra));
                    // The connection is marked outgoing only for the ONLINE sound type.
                    connectionInfo.outgoing = type.equals(AvatarSound.Type.ONLINE);
                    DataConnection dataConnection =
                            mPeer.openDataConnection(destination, connectionInfo);
                    // A member whose connection cannot be opened is logged and left out; the
                    // others still receive the sound.
                    if (dataConnection != null) {
                        dataConnectionList.add(dataConnection);
                    } else {
                        Log.w(LOG_TAG, "sendAvatarSoundData: Connection to "
                                + destination + " is failed.");
                    }
                }
            }
        }

        // The player is called even when no connection was opened. Its answer alone decides
        // between the key label and null.
        boolean isSucceeded = mAvatarSoundPlayer.playInRemote(type, keyLabel, dataConnectionList);
        return isSucceeded ? keyLabel : null;
    }

    /**
     * Sends a preset sound as a JSON message instead of data. Each eligible member gets the type,
     * a per-member unique label and the preset index. Member selection follows
     * sendAvatarSoundData.
     */
    private String sendAvatarSoundMessage(String groupId, AvatarSound.Type type,
            List<String> targetList, String extra, String myId, int presetIndex) {
        String labelTime = String.valueOf(SystemClock.uptimeMillis());
        AvatarSoundLabelBuilder builder = AvatarSoundLabelBuilder.getInstance();
        String keyLabel = builder.buildKeyLabel(type, labelTime, myId);
        for (String destination : mPeer.getAccessIdsOf(groupId)) {
            if (targetList == null || targetList.contains(destination)) {
                PeerStatus peerState = mPeer.getOnlineState(groupId, destination);
                if (peerState != PeerStatus.OFFLINE) {
                    AvatarSoundLabelBuilder.AdditionalInfo info =
                            new AvatarSoundLabelBuilder.AdditionalInfo(String.valueOf(extra));
                    // The empty extension stands in the data-format part of the label, because no
                    // media file is sent.
                    String label = builder.buildUniqueLabel(keyLabel, destination, "", info);
                    try {
                        JSONObject json = new JSONObject();
                        json.put(MESSAGE_KEY_TYPE, MESSAGE_TYPE_PRESET_AVATAR_SOUND);
                        json.put(MESSAGE_KEY_LABEL, label);
                        json.put(MESSAGE_KEY_PRESET_INDEX, presetIndex);
                        // Each destination gets its own message, passed to the Peer's
                        // clearAccessId together with the destination id. A JSON failure for one
                        // member is only logged and the loop goes on.
                        mPeer.clearAccessId(destination, json.toString());
                    } catch (JSONException e) {
                        Log.w(LOG_TAG, "sendAvatarSoundMessage: Send to "
                                + destination + " is failed.");
                    }
                }
            }
        }

        // The key label is returned even when no member was online, unlike the data path.
        return keyLabel;
    }

    /**
     * Changes the own state in a group and, for the active group, connects or disconnects the
     * controllers to match. Returns true when the state already matches or the change went
     * through. Returns false only when onlineState has no PeerStatus mapping.
     */
    private boolean setOnlineStateInner(String groupId, OnlineState onlineState) {
        OnlineState beforeState = convertOnlineState(mPeer.getOnlineStateOf(groupId));
        // Requesting the state the user is already in changes nothing and sends no notification.
        if (onlineState == beforeState) {
            return true;
        }

        PeerStatus peerState = convertOnlineState(onlineState);
        if (peerState != null) {
            // Read before the Peer state changes, so the OFFLINE branch below knows whether an own
            // talk was running beforehand.
            boolean isMyTalkStarted = isMyTalkStarted();
            Log.d(LOG_TAG, "isMyTalkStarted :" + isMyTalkStarted);
            mPeer.setOnlineState(groupId, peerState);
            // The Peer is updated and the app notified before the controllers are connected or
            // disconnected.
            notifyMyOnlineStateChanged(groupId, onlineState);

            if (peerState == PeerStatus.ONLINE_TALK) {
                // mActiveGroup is set and the controllers connected under one lock, so
                // getSyncedActiveGroup cannot return the group before connect has finished. Going
                // online in a second group replaces the active group.
                synchronized (mActiveGroupSyncObj) {
                    mActiveGroup = groupId;
                    connect();
                    return true;
                }
            } else if (peerState == PeerStatus.OFFLINE) {
                synchronized (mActiveGroupSyncObj) {
                    // Going offline in a group that is not the active one changes only the Peer
                    // state and sends the notification.
                    if (groupId.equals(mActiveGroup)) {
                        if (isMyTalkStarted) {
                            // An own talk is stopped before disconnect, so the app gets
                            // onMyTalkStopped while the connections still exist.
                            stopCallInner(groupId);
                        }
                        disconnect();
                        mActiveGroup = null;
                    }
                }
                return true;
            }
            return true;
        }

        return false;
    }

    /**
     * Calls one member into a talk already in progress. A call only goes through the controller
     * when the Peer returns one, and each such call arms another start timeout.
     */
    private void startCall(String destinationPeerId, MediaStream mediaStream) {
        Log.d(LOG_TAG, "startCall: peerId=" + destinationPeerId);

        MediaOptions2 options = new MediaOptions2();
        options.audioEnabled = false;
        options.videoEnabled = false;
        MediaCall call = mPeer.call(destinationPeerId, mediaStream, options);
        if (call != null) {
            mMediaConnectionController.addMediaConnection(call);
            mHandler.sendEmptyMessageDelayed(START_CALL_TIMEOUT_MSG, START_CALL_TIMEOUT_MSEC);
        }
    }

    /**
     * Ends the own talk. All pending start timeouts are removed, connections this side initiated
     * are closed, and the app is told. Works even when no talk is running.
     */
    private void stopCallInner(String groupId) {
        mHandler.removeMessages(START_CALL_TIMEOUT_MSG);

        mMediaConnectionController.closeInitiatorMediaConnections();
        if (mConnectionEventListener != null) {
            mConnectionEventListener.onMyTalkStopped(groupId);
        } else {
            Log.w(LOG_TAG, "stopCallInner: mConnectionEventListener is null");
        }

        // Clearing the stream stops onPeerFound and onPeerChanged from calling members who come
        // online afterwards.
        mMediaStream = null;
    }

    /**
     * Rebuilds the CallConfig from the current flags and applies it to the Peer. Called by connect
     * and by both transport setters, so the Peer must already exist.
     */
    private void updatePeerOption() {
        Log.d(LOG_TAG, "updatePeerOption");

        CallConfig callConfig = new CallConfig();
        callConfig.iceServers = new ArrayList<>();
        // The two STUN servers are added in this order and no TURN server is listed here.
        callConfig.iceServers.add(SignalingClient.twilioStunServer);
        callConfig.iceServers.add(SignalingClient.googleStunServer);
        // maxRetries is fixed at 1. useTurn follows the TCP-only flag. The transport type is set
        // only when relay is wanted; otherwise CallConfig's default remains.
        callConfig.maxRetries = 1;
        callConfig.useTurn = mTurnOverTcpOnly;
        if (mRtcIceTransportPolicyRelay) {
            callConfig.iceTransportsType = PeerConnection.IceTransportsType.RELAY;
        }
        mPeer.setRoomConfig(callConfig);
    }

    /**
     * A group is valid only if it is among the rooms the Peer has joined.
     */
    private boolean validateGroup(final String groupId) {
        boolean canJoin = mPeer.getJoinedRoomIds().contains(groupId);
        if (!canJoin) {
            Log.w(LOG_TAG, "validateGroup: you do not join " + groupId);
        }
        return canJoin;
    }

    /**
     * False until init has run, and again after release, which clears mPeer.
     */
    private boolean validatePeerSetup() {
        boolean isNotNullPeer = (mPeer != null);
        if (!isNotNullPeer) {
            Log.w(LOG_TAG, "validatePeerSetup: peer set up is not done");
        }
        return isNotNullPeer;
    }

    private boolean validateUser(String groupId, String userId) {
        boolean isUserManaged = mPeer.getAccessIdsOf(groupId).contains(userId);
        if (!isUserManaged) {
            Log.w(LOG_TAG, "validateGroup: " + userId + " do not join " + groupId);
        }
        return isUserManaged;
    }

    /**
     * Cancel invite task.
     *
     * @param groupId the group id
     * @param userId  the user id
     */
    public void cancelInvite(String groupId, String userId, final ReservedMemberEventCallback
            callback) {
        Log.d(LOG_TAG, "cancelInvite");
        // The callback gets CANCEL_INVITE_SUCCEEDED once the Peer reports the access id removed.
        // Errors map to the result types shown, and anything else becomes UNKNOWN_ERROR.
        mPeer.removeAccessId(groupId, userId, new AccessIdListener() {
            @Override
            public void onAccessIdRemoved(String groupId, String peerId) {
                callback.onResult(ReservedMemberEventCallback.ResultType.CANCEL_INVITE_SUCCEEDED);
            }

            @Override
            public void onAccessIdReserved(String groupId, String peerId) {
            }

            @Override
            public void onPeerError(ServiceError error) {
                ReservedMemberEventCallback.ResultType errorType;
                switch (error.errorCode) {
                    case NETWORK_UNAVAILABLE:
                        errorType = ReservedMemberEventCallback.ResultType.NETWORK_UNAVAILABLE;
                        break;

                    case INVALID_FORMAT:
                        errorType = ReservedMemberEventCallback.ResultType.INVALID_FORMAT;
                        break;

                    default:
                        errorType = ReservedMemberEventCallback.ResultType.UNKNOWN_ERROR;
                        break;
                }
                callback.onResult(errorType);
            }
        });
    }

    /**
     * Cancel join.
     *
     * @param uri           the uri
     * @param groupId       the group id
     * @param leaveCallback the leave group callback
     * @return true if successful, otherwise return false
     */
    public boolean cancelJoin(Uri uri, String groupId, final LeaveGroupCallback leaveCallback) {
        Log.d(LOG_TAG, "cancelJoin");
        // No setup check is made here. `this` is passed so preset info released by the leave
        // request reaches onPresetInfoReleased.
        return GroupRequestProxy.leaveGroup(mPeer, uri, groupId, leaveCallback, this);
    }

    /**
     * Create group.
     *
     * @param groupId                the group id
     * @param groupName              the group name
     * @param createParallelsCallback the create parallels callback
     */
    public boolean createGroup(String groupId, String groupName,
            CreateGroupCallback createParallelsCallback) {
        Log.d(LOG_TAG, "createGroup: groupId=" + groupId + ", groupName=" + groupName);

        if (!validatePeerSetup()) {
            return false;
        }
        // Returns false when init has not run; otherwise the result of the proxy's request.
        return GroupRequestProxy.createGroup(mPeer, groupId, groupName, createParallelsCallback);
    }

    /**
     * Create messaging url.
     *
     * @param name         the name
     * @param packageName  the package name
     * @param groupId      the group id
     * @param guestId      the guest id
     * @param validityTime the validity time
     */
    public void createMessagingUrl(final String name, final String packageName,
            final String groupId, final int guestId, long validityTime,
            final UrlEventCallback urlEventCallback) {
        // Reserves the given guest id first; the link is built only after onAccessIdReserved. No
        // deep-link route is passed.
        mPeer.reserveGuestId(groupId, guestId, createEventsForCreateMessagingUrl(name, packageName,
                null, validityTime, urlEventCallback));
    }

    /**
     * Create messaging url.
     *
     * @param name          the name
     * @param packageName   the package name
     * @param groupId       the group id
     * @param guestId       the guest id
     * @param deepLinkRoute the deep link route
     * @param validityTime  the validity time
     */
    public void createMessagingUrl(final String name, final String packageName,
            final String groupId, final int guestId, List<String> deepLinkRoute, long validityTime,
            final UrlEventCallback urlEventCallback) {
        // Same two-step flow as above, with a deep-link route passed through to the link request.
        mPeer.reserveGuestId(groupId, guestId, createEventsForCreateMessagingUrl(name, packageName,
                deepLinkRoute, validityTime,
                urlEventCallback));
    }

    /**
     * Create messaging url.
     *
     * @param name         the name
     * @param packageName  the package name
     * @param groupId      the group id
     * @param validityTime the validity time
     */
    public void createMessagingUrl(final String name, final String packageName,
            final String groupId, long validityTime,
            final UrlEventCallback urlEventCallback) {
        // This variant starts from the Peer's unreserveAccessId. It uses the same listener, so a
        // reserved callback still leads to the link request.
        mPeer.unreserveAccessId(groupId, createEventsForCreateMessagingUrl(name,
                packageName, null, validityTime, urlEventCallback));
    }

    /**
     * Create room invitation uri.
     *
     * @param name            the name
     * @param packageName     the package name
     * @param groupId         the group id
     * @param urlEventCallback the url event callback
     */
    public void createRoomInvitationUri(String name, String packageName, final String groupId,
            final UrlEventCallback urlEventCallback) {
        // Only the single-URI result is forwarded; the map form is ignored. The success path uses
        // the callback without a null check, while the error path checks it.
        mPeer.requestUri(name, packageName, groupId, new UriCreatedListener() {
            @Override
            public void onUriCreated(Uri uri) {
                urlEventCallback.onSuccess(UrlEventCallback.ResultType.CREATE_URL_SUCCEEDED, uri);
            }

            @Override
            public void onUriCreated(Map<String, Uri> map) {
            }

            @Override
            public void onPeerError(ServiceError error) {
                if (urlEventCallback != null) {
                    urlEventCallback.onError(UrlEventCallback.ResultType.UNKNOWN_ERROR);
                }
            }
        });
    }

    /**
     * Delete received avatar sound data.
     *
     * @return true or false depending on operation result
     */
    public boolean deleteReceivedAvatarSound() {
        Log.d(LOG_TAG, "deleteReceivedAvatarSound");
        return mReceivedDataInfoManager.deleteReceivedAvatarSoundData(mContext);
    }

    /**
     * Delete received data.
     *
     * @return true or false depending on operation result
     */
    public boolean deleteReceivedData() {
        Log.d(LOG_TAG, "deleteReceivedData");
        return mReceivedDataInfoManager.deleteReceivedAvatarSoundData(mContext);
    }

    /**
     * Delete received data.
     *
     * @param keyLabel the key label
     * @return true or false depending on operation result
     */
    public boolean deleteReceivedData(String keyLabel) {
        Log.d(LOG_TAG, "deleteReceivedData");
        // Deletes only the entry stored under this key label.
        return mReceivedDataInfoManager.deleteReceivedData(keyLabel);
    }

    /**
     * Get the version code of the API.
     *
     * @return The version code of the API (NULL in case of an error).
     */
    public String getApiVersion() {
        Log.d(LOG_TAG, "getApiVersion");
        if (!validatePeerSetup()) {
            return null;
        }
        // The Peer's numeric version code is returned as text.
        return String.valueOf(mPeer.getAppVersionCode());
    }

    /**
     * Gets avatar sound preset size.
     *
     * @return the avatar sound preset size
     */
    public int getAvatarSoundPresetSize() {
        // The preset count is the number of entries in this string array resource.
        return mContext.getResources().getStringArray(R.array.avatar_sound_array_good).length;
    }

    /**
     * Gets user list.
     *
     * @param groupId the group id
     * @return List object that has the UserInfo when success. (NULL in case of an error).
     */
    public List<UserInfo> getGroupUsers(String groupId) {
        Log.d(LOG_TAG, "getGroupUsers: groupId=" + groupId);

        if (!validatePeerSetup()) {
            return null;
        }

        if (!validateGroup(groupId)) {
            return null;
        }

        // Members without a display name, or whose status has no OnlineState mapping, are left out
        // of the list.
        List<UserInfo> userList = new ArrayList<>();
        for (String userId : mPeer.getAccessIdsOf(groupId)) {
            String name = mPeer.getDisplayName(groupId, userId);
            if (name != null) {
                OnlineState onlineState = convertOnlineState(
                        mPeer.getOnlineState(groupId, userId));
                if (onlineState != null) {
                    boolean isHost = mPeer.isOwnRoom(groupId, userId);
                    int guestId = mPeer.getGuestIdOf(groupId, userId);
                    UserInfo userInfo = new UserInfo(userId, name, onlineState, isHost, guestId);
                    userList.add(userInfo);
                }
            }
        }

        // The own entry is appended last, and only when getMyUserInfo can build it.
        if (mPeer.getJoinedRoomIds().contains(groupId)) {
            UserInfo myUserInfo = getMyUserInfo(groupId);
            if (myUserInfo != null) {
                userList.add(myUserInfo);
            }
        }

        return userList;
    }

    /**
     * Gets group list.
     *
     * @return List object that has joined group information when success. (NULL in case of an
     * error).
     */
    public List<Group> getGroups() {
        Log.d(LOG_TAG, "getGroups");

        if (!validatePeerSetup()) {
            return null;
        }

        List<Group> retValue = new ArrayList<>();
        // One Group per joined room, each with that room's access key.
        for (String groupId : mPeer.getJoinedRoomIds()) {
            String accessKey = mPeer.getRoomAccessKey(groupId);
            retValue.add(new Group(groupId, accessKey));
        }

        return retValue;
    }

    /**
     * Get the guest id from reserved access id
     *
     * @param groupId   the group id
     * @param accessId  the access id
     * @return Guest id of participant
     */
    public int getGuestIdFromReservedAccessId(String groupId, String accessId) {
        Log.d(LOG_TAG, "getGuestIdFromReservedAccessId");

        return mPeer.getGuestIdFromReservedAccessId(groupId, accessId);
    }

    /**
     * Gets messaging url.
     *
     * @param intent the intent
     */
    public void getMessagingUrl(Intent intent, final UrlEventCallback urlEventCallback) {
        // Resolves a link carried by the intent. An expired link is reported as URL_EXPIRED and
        // every other error as UNKNOWN_ERROR. A null callback is tolerated.
        mPeer.handleIntent(intent, new UriFoundListener() {
            @Override
            public void onUriFound(Uri uri) {
                if (urlEventCallback != null) {
                    urlEventCallback.onSuccess(UrlEventCallback.ResultType.GET_URL_SUCCEEDED, uri);
                }
            }

            @Override
            public void onPeerError(ServiceError error) {
                if (urlEventCallback != null) {
                    switch (error.errorCode) {
                        case LINK_EXPIRED:
                            urlEventCallback.onError(UrlEventCallback.ResultType.URL_EXPIRED);
                            break;

                        default:
                            urlEventCallback.onError(UrlEventCallback.ResultType.UNKNOWN_ERROR);
                            break;
                    }
                }
            }
        });
    }

    /**
     * Gets state.
     *
     * @param groupId the group id
     * @return OnlineState object when success. (NULL in case of an error).
     */
    public OnlineState getMyOnlineState(String groupId) {
        Log.d(LOG_TAG, "getMyOnlineState: groupId=" + groupId);

        if (!validatePeerSetup()) {
            return null;
        }
        if (!validateGroup(groupId)) {
            return null;
        }

        // Returns null for a status that has no OnlineState mapping.
        return convertOnlineState(mPeer.getOnlineStateOf(groupId));
    }

    /**
     * Get own call recorded files for debug.
     *
     * @return arrays file
     */
    public File[] getMyTalkRecordedFilesForDebug() {
        // The recorder is created on demand only to list its files. It is not attached to
        // AudioInterceptor, so this call does not start recording.
        if (mMyTalkRecorder == null) {
            mMyTalkRecorder = new MyTalkRecorder(mContext);
        }
        return mMyTalkRecorder.getRecordedFiles();
    }

    /**
     * Gets user info. (Self)
     *
     * @param groupId the group id
     * @return UserInfo object when success. (NULL in case of an error).
     */
    public UserInfo getMyUserInfo(String groupId) {
        Log.d(LOG_TAG, "getMyUserInfo: groupId=" + groupId);
        if (!validatePeerSetup()) {
            return null;
        }
        if (!validateGroup(groupId)) {
            return null;
        }
        // Fails with null when this user is not signed in, has no display name in the group, or
        // has a status with no mapping.
        String myUserId = mMyUserId;
        if (myUserId == null) {
            Log.w(LOG_TAG, "getMyUserInfo: mMyUserId is null.");
            return null;
        }
        String displayName = mPeer.getDisplayName(groupId, myUserId);
        if (displayName == null) {
            Log.w(LOG_TAG, "getMyUserInfo: displayName is null.");
            return null;
        }

        // The own state comes from the Peer's per-group state, not from the per-member lookup used
        // for other users.
        OnlineState onlineState = convertOnlineState(mPeer.getOnlineStateOf(groupId));
        if (onlineState == null) {
            return null;
        }
        // isHost and guestId are looked up per user, in the same way as for other members.
        boolean isHost = mPeer.isOwnRoom(groupId, myUserId);
        int guestId = mPeer.getGuestIdOf(groupId, myUserId);

        return new UserInfo(myUserId, displayName, onlineState, isHost, guestId);
    }

    /**
     * Gets offline message.
     *
     * @param groupId     the group id
     */
    public void getOfflineMessage(String groupId,
            final GetOfflineMessageCallback getOfflineMessageCallback) {
        if (!validatePeerSetup()) {
            // Without a Peer the callback runs at once on the calling thread, with UNKNOWN_ERROR
            // and a null message.
            getOfflineMessageCallback.onResult(GetOfflineMessageCallback.ResultType.UNKNOWN_ERROR,
                    null);
            return;
        }

        // The offline message is delivered through the listener given to setRoomOption.
        // NETWORK_UNAVAILABLE is passed through, and every other error becomes UNKNOWN_ERROR with
        // a null message.
        mPeer.setRoomOption(groupId, new OfflineMessageListener() {
            @Override
            public void onPeerGetOfflineMessage(final String offlineMessage) {
                getOfflineMessageCallback.onResult(
                        GetOfflineMessageCallback.ResultType.SUCCEEDED,
                        offlineMessage);
            }

            @Override
            public void onPeerError(final ServiceError error) {
                GetOfflineMessageCallback.ResultType errorType;
                switch(error.errorCode){
                    case NETWORK_UNAVAILABLE:
                        errorType = GetOfflineMessageCallback.ResultType.NETWORK_UNAVAILABLE;
                        break;
                    default:
                        errorType = GetOfflineMessageCallback.ResultType.UNKNOWN_ERROR;
                        break;
                }
                getOfflineMessageCallback.onResult(errorType, null);
            }
        });
    }

    /**
     * Gets state.
     *
     * @param groupId the group id
     * @param userId  the user id
     * @return OnlineState object when success. (NULL in case of an error).
     */
    public OnlineState getOnlineState(String groupId, final String userId) {
        Log.d(LOG_TAG, "getOnlineState: groupId=" + groupId + ", userId" + userId);
        if (!validatePeerSetup()) {
            return null;
        }
        if (!validateGroup(groupId)) {
            return null;
        }
        return convertOnlineState(mPeer.getOnlineState(groupId, userId));
    }

    /**
     * Get received call recorded files for debug.
     *
     * @return arrays file
     */
    public File[] getReceivedTalkRecordedFilesForDebug() {
        // Created on demand without being attached to AudioInterceptor, as in
        // getMyTalkRecordedFilesForDebug.
        if (mReceivedTalkRecorder == null) {
            mReceivedTalkRecorder = new ReceivedTalkRecorder(mContext);
        }
        return mReceivedTalkRecorder.getRecordedFiles();
    }

    /**
     * Get reserved access ids
     *
     * @param groupId   the group id
     * @return List of reserved access ids
     */
    public List<String> getReservedAccessIds(String groupId) {
        Log.d(LOG_TAG, "getReservedAccessIds");

        return mPeer.getReservedAccessIds(groupId);
    }

    /**
     * Get active group
     *
     * @return the active group id (null is returned when it is offline)
     */
    public String getSyncedActiveGroup() {
        synchronized (mActiveGroupSyncObj) {
            // Returns the active group only while the own state there is not OFFLINE.
            // getMyOnlineState runs inside the lock, so setOnlineStateInner cannot change the
            // group during the check. A null state counts as not OFFLINE here.
            return (mActiveGroup != null && getMyOnlineState(mActiveGroup) != OnlineState.OFFLINE)
                    ? mActiveGroup : null;
        }
    }

    /**
     * Gets the list of the talking member.
     *
     * @param groupId the group id
     * @return List object that contains the talking members when success.(NULL in case of an
     * error).
     */
    public List<String> getTalkingMembers(String groupId) {
        Log.d(LOG_TAG, "getTalkingMembers");

        if (!validatePeerSetup()) {
            return null;
        }
        if (!validateGroup(groupId)) {
            return null;
        }

        return getTalkingMembersInner();
    }

    /**
     * Gets user info.
     *
     * @param groupId the group id
     * @param userId  the user id
     * @return UserInfo object when success. (NULL in case of an error).
     */
    public UserInfo getUserInfo(String groupId, final String userId) {
        Log.d(LOG_TAG, "getUserInfo: groupId=" + groupId + ", userId=" + userId);

        if (!validatePeerSetup()) {
            return null;
        }

        if (!validateGroup(groupId)) {
            return null;
        }

        // The user must be a member of the group; otherwise null is returned.
        List<String> targetList = mPeer.getAccessIdsOf(groupId);
        if (targetList.isEmpty() || !targetList.contains(userId)) {
            Log.w(LOG_TAG, "getUserInfo: " + userId + " is not managed.");
            return null;
        }

        String displayName = mPeer.getDisplayName(groupId, userId);
        if (displayName == null) {
            Log.w(LOG_TAG, "getUserInfo: displayName is null.");
            return null;
        }
        OnlineState onlineState = convertOnlineState(mPeer.getOnlineState(groupId, userId));
        if (onlineState == null) {
            return null;
        }
        boolean isHost = mPeer.isOwnRoom(groupId, userId);
        int guestId = mPeer.getGuestIdOf(groupId, userId);
        return new UserInfo(userId, displayName, onlineState, isHost, guestId);
    }

    /**
     * Init peer side settings
     */
    public void init() {
        Log.d(LOG_TAG, "init");

        // AudioInterceptor is set up before any controller: OpenSL ES is turned off and manual
        // recording is turned on, so startAudioRecording must start the microphone. release turns
        // manual recording back off.
        AudioInterceptor.init(mContext);
        AudioInterceptor.disableOpenSLES();
        AudioInterceptor.enableManualRecording(true);

        mMediaConnectionController = new MediaConnectionController(mContext, this);
        mDataConnectionController = new DataConnectionController(this);
        mReceivedDataInfoManager = new ReceivedDataInfoManager(mContext);
        // The player needs the data controller and the received-data manager, so it is built after
        // both.
        mAvatarSoundPlayer = new AvatarSoundPlayer(mContext, mDataConnectionController,
                mReceivedDataInfoManager);
        // The Peer gets this instance as its CoreListener. From here on validatePeerSetup passes,
        // and Peer callbacks may arrive.
        mPeer = new Peer(mContext, this, new SessionFactory());
        // Network changes from the Peer go through the debouncing listener before they reach the
        // app.
        mPeer.setNetworkStateListener(mNetworkStateChangeListener);
    }

    /**
     * Check the availability of the received AvatarSound.
     *
     * @param senderId user id
     * @param keyLabel keyLabel
     * @return true or false depending on availability
     */
    public boolean isAvatarSoundExist(String senderId, String keyLabel) {
        // Looks up stored received data by sender id and key label.
        return mReceivedDataInfoManager.isDataExist(senderId, keyLabel);
    }

    /**
     * Check if this AvatarSound is for preset.
     *
     * @param avatarSoundType AvatarSound type
     * @return true or false depending on avatarSound setting
     */
    public boolean isPresetAvatarSound(AvatarSound.Type avatarSoundType) {
        Log.d(LOG_TAG, "isPresetAvatarSound: type=" + avatarSoundType);
        // A type with no setting counts as not preset.
        AvatarSound.SettingEx avatarSound = AvatarSound.getSetting(mContext, avatarSoundType);
        return avatarSound != null && avatarSound.isPreset();
    }

    /**
     * Check received AvatarSound is for preset or not
     *
     * @param userId    the user id
     * @param type      the AvatarSound type
     * @return true when it is for preset
     */
    public boolean isPresetReceivedAvatarSound(String userId, String type) {
        Log.d(LOG_TAG, "isPresetReceivedAvatarSound: peerId=" + userId + ", type=" + type);
        return mReceivedDataInfoManager.isPresetReceivedAvatarSound(userId, type);
    }

    /**
     * Checks whether the target group is protected or not.
     *
     * @param groupId the target group id
     * @return True if target group is protected
     */
    public boolean isProtectedRoom(String groupId) {
        return mPeer.isRoomProtected(groupId);
    }

    /**
     * Is valid uri url event callback.
     *
     * @param uri     the uri
     * @param groupId the group id
     * @return result type indicating whether the URI is valid.
     */
    public UrlEventCallback.ResultType isValidUri(Uri uri, String groupId) {
        Log.d(LOG_TAG, "isValidUri");
        // Cases are ordinals of the resolved error code
        switch (mPeer.resolveErrorCode(uri, groupId).ordinal()) {
            case 27:
                return UrlEventCallback.ResultType.INVALID_FORMAT;

            case 9:
                return UrlEventCallback.ResultType.INVALID_GROUP_ID;

            case 28:
                return UrlEventCallback.ResultType.UNSUPPORTED_API_VERSION;

            default:
                return UrlEventCallback.ResultType.VALID_URL;
        }
    }

    /**
     * Join to group.
     *
     * @param uri          the uri
     * @param userName     the user name
     * @param joinCallback the join group callback
     * @return true when success, otherwise return false
     */
    public boolean joinToGroup(Uri uri, String userName, JoinGroupCallback joinCallback) {
        Log.d(LOG_TAG, "joinToGroup: uri=" + uri + "displayName=" + userName);

        if (!validatePeerSetup()) {
            return false;
        }

        // `this` is passed so a preset id supplied by the join reaches onPresetInfoProvided.
        return GroupRequestProxy.joinToGroup(mPeer, uri, userName, joinCallback, this);
    }

    /**
     * Join to group.
     *
     * @param groupId      the group id
     * @param userName     the user name
     * @param joinCallback the join group callback
     * @return true when success, otherwise return false
     */
    public boolean joinToGroup(String groupId, String userName, JoinGroupCallback joinCallback) {
        Log.d(LOG_TAG, "joinToGroup: groupId=" + groupId + ", displayName=" + userName);

        if (!validatePeerSetup()) {
            return false;
        }

        // Same as the URI variant, but the group is named by its id.
        return GroupRequestProxy.joinToGroup(mPeer, groupId, userName, joinCallback, this);
    }

    /**
     * Kick out member from room.
     *
     * @param groupId the group id
     * @param peerId  the peer id
     */
    public void kickOutMemberFromRoom(String groupId, String peerId) {
        Log.d(LOG_TAG, "kickOutMemberFromRoom");

        // Forwards the group and peer id to the Peer's updateAccess; no result is reported here.
        mPeer.updateAccess(groupId, peerId);
    }

    /**
     * Leave group.
     *
     * @param groupId the group id
     * @return true when success, otherwise return false
     */
    public boolean leaveGroup(String groupId, final LeaveGroupCallback leaveCallback) {
        Log.d(LOG_TAG, "leaveGroup: groupId=" + groupId);

        if (!validatePeerSetup()) {
            return false;
        }

        if (!validateGroup(groupId)) {
            return false;
        }

        // The own talk is stopped and the controllers disconnected before the leave request. This
        // happens whether or not groupId is the active group.
        if (isMyTalkStarted()) {
            stopCallInner(groupId);
        }

        disconnect();

        // Only when the leave request is issued for the active group are the received avatar
        // sounds deleted and the active group cleared. mActiveGroup is written here without taking
        // its lock.
        if (GroupRequestProxy.leaveGroup(mPeer, groupId, leaveCallback, this)) {
            if (groupId.equals(mActiveGroup)) {
                Log.d(LOG_TAG, "leaveGroup: leave from active group.");
                mReceivedDataInfoManager.deleteReceivedAvatarSoundData(mContext);
                mActiveGroup = null;
            }
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onCallReceived(MediaCall call) {
        Log.d(LOG_TAG, "onCallReceived");
        if (mMediaConnectionController != null) {
            // The call is registered with the controller before it is answered, so the controller
            // tracks the connection from its start. Without a controller the call is neither
            // tracked nor answered.
            mMediaConnectionController.addMediaConnection(call);
            call.answer();
        } else {
            Log.w(LOG_TAG, "onCallReceived: mMediaConnectionController is null");
        }
    }

    @Override
    public void onDataConnectionConnected(DataConnection dataConnection) {
        Log.d(LOG_TAG, "onDataConnectionConnected");
        // Data connections opened by other members are handed to the controller, which reports
        // their payloads through onDataReceived.
        mDataConnectionController.addReceivedDataConnection(dataConnection);
    }

    @Override
    public void onDataReceived(DataConnectionController.DataType type,
            final String uniqueLabel, final byte[] data) {
        Log.d(LOG_TAG, "onDataReceived: dataType=" + type + ", uniqueLabel=" + uniqueLabel);
        // Only AVATAR_SOUND payloads are handled; other data types are dropped.
        switch (type) {
            case AVATAR_SOUND:
                onAvatarSoundDataReceived(uniqueLabel, data);
                break;

            default:
                // Do nothing
                break;
        }
    }

    @Override
    public void onExpiredAccessIdRemoved(String groupId, String peerId, int guestId) {
        Log.d(LOG_TAG, "onExpiredAccessIdRemoved: roomId=" + groupId
                + ", accessId=" + peerId + ", guestId=" + guestId);

        if (mConnectionEventListener != null) {
            mConnectionEventListener.onExpiredAccessIdRemoved(groupId, peerId, guestId);
        } else {
            Log.w(LOG_TAG, "onExpiredAccessIdRemoved: mConnectionEventListener is null");
        }
    }

    @Override
    public void onMessageReceived(String destinationPeerId, String message) {
        Log.d(LOG_TAG, "onMessageReceived: remotePeerId=" + destinationPeerId
                + ", jsonString=" + message);

        try {
            // Only the preset avatar sound type is acted on. A message that is not JSON or lacks
            // one of the keys is logged and dropped.
            JSONObject json = new JSONObject(message);
            String type = json.getString(MESSAGE_KEY_TYPE);
            switch (type) {
                case MESSAGE_TYPE_PRESET_AVATAR_SOUND:
                    onAvatarSoundMessageReceived(json.getString(MESSAGE_KEY_LABEL),
                            json.getInt(MESSAGE_KEY_PRESET_INDEX));
                    break;

                default:
                    break;
            }
        } catch (JSONException e) {
            Log.w(LOG_TAG, "onMessageReceived: invalid json");
        }
    }

    @Override
    public void onMyTalkStarted() {
        if (mConnectionEventListener != null) {
            // The event is sent only while the user is online in the active group.
            String activeGroup = getSyncedActiveGroup();
            if (activeGroup != null) {
                mConnectionEventListener.onMyTalkStarted(activeGroup);
            } else {
                Log.w(LOG_TAG, "onMyTalkStarted: activeGroup is null.");
            }
        }
    }

    @Override
    public void onMyTalkStopped() {
        if (mConnectionEventListener != null) {
            String activeGroup = getSyncedActiveGroup();
            if (activeGroup != null) {
                mConnectionEventListener.onMyTalkStopped(activeGroup);
            } else {
                Log.w(LOG_TAG, "onMyTalkStopped: activeGroup is null.");
            }
        }
    }

    @Override
    public void onPeerChanged(String groupId, String userId, PeerStatus peerState) {
        Log.d(LOG_TAG, "onPeerChanged: roomId=" + groupId + ", remotePeerId=" + userId
                + ", onlineState" + peerState);

        // A member who goes OFFLINE loses its data connection. A member who goes ONLINE_TALK
        // during an own talk is called if the controller holds initiator connections but none to
        // that member.
        if (peerState == PeerStatus.OFFLINE) {
            mDataConnectionController.closeDataConnection(userId);
        } else if (peerState == PeerStatus.ONLINE_TALK) {
            MediaStream mediaStream = mMediaStream;
            if (mediaStream != null
                    && mMediaConnectionController.initiatorConnectionExistAndNotContain(userId)) {
                startCall(userId, mediaStream);
            }
        }

        if (mConnectionEventListener != null) {
            // The listener is told only when the member has a display name and a mappable status.
            String name = mPeer.getDisplayName(groupId, userId);
            if (name == null) {
                Log.w(LOG_TAG, "onPeerChanged: display name is null.");
                return;
            }
            OnlineState onlineState = convertOnlineState(peerState);
            if (onlineState == null) {
                return;
            }
            boolean isHost = mPeer.isOwnRoom(groupId, userId);
            int guestId = mPeer.getGuestIdOf(groupId, userId);
            UserInfo userInfo = new UserInfo(userId, name, onlineState, isHost, guestId);
            mConnectionEventListener.onOnlineStateChanged(groupId, userInfo);
        } else {
            Log.w(LOG_TAG, "onPeerChanged: mConnectionEventListener is null");
        }
    }

    @Override
    public void onPeerClosed() {
        Log.d(LOG_TAG, "onPeerClosed");
    }

    @Override
    public void onPeerDisconnected() {
        Log.d(LOG_TAG, "onPeerDisconnected");
    }

    @Override
    public void onPeerError(ServiceError error) {
        Log.d(LOG_TAG, "onPeerError: type=" + error.errorCode
                + ", msg=" + error.errorMessage);

        handlePeerError(error);
    }

    @Override
    public void onPeerFound(String groupId, String userId, PeerStatus peerState) {
        Log.d(LOG_TAG, "onPeerFound: roomId=" + groupId + ", remotePeerId=" + userId
                + ", onlineState" + peerState);

        // Same late-join call as in onPeerChanged. A member found OFFLINE does not close any data
        // connection here.
        if (peerState == PeerStatus.ONLINE_TALK) {
            MediaStream mediaStream = mMediaStream;
            if (mediaStream != null
                    && mMediaConnectionController.initiatorConnectionExistAndNotContain(userId)) {
                startCall(userId, mediaStream);
            }
        }

        if (mConnectionEventListener != null) {
            String name = mPeer.getDisplayName(groupId, userId);
            if (name == null) {
                Log.w(LOG_TAG, "onPeerFound: display name is null.");
                return;
            }
            OnlineState onlineState = convertOnlineState(peerState);
            if (onlineState == null) {
                return;
            }

            boolean isHost = mPeer.isOwnRoom(groupId, userId);
            int guestId = mPeer.getGuestIdOf(groupId, userId);
            UserInfo userInfo = new UserInfo(userId, name, onlineState, isHost, guestId);
            // Reported as onUserFound, whereas a status change of a known member is reported as
            // onOnlineStateChanged.
            mConnectionEventListener.onUserFound(groupId, userInfo);
        } else {
            Log.w(LOG_TAG, "onPeerFound: mConnectionEventListener is null");
        }
    }

    @Override
    public void onPeerJoined(String groupId) {
        Log.d(LOG_TAG, "onPeerJoined: roomId=" + groupId);
    }

    @Override
    public void onPeerManualSignedIn(String peerId) {
        Log.d(LOG_TAG, "onPeerManualSignedIn: myPeerId=" + peerId);
        // Both sign-in paths record the own id, which the send, talk and user-info methods need.
        mMyUserId = peerId;
    }

    @Override
    public void onPeerRemoved(String groupId, String userId) {
        Log.d(LOG_TAG, "onPeerRemoved: roomId=" + groupId + ", remotePeerId=" + userId);

        mDataConnectionController.closeDataConnection(userId);
        if (mConnectionEventListener != null) {
            mConnectionEventListener.onUserLeft(groupId, userId);
        } else {
            Log.w(LOG_TAG, "onPeerRemoved: mConnectionEventListener is null");
        }
    }

        @Override
        public void onPeerSignedIn(String peerId) {
            Log.d(LOG_TAG, "onPeerSignedIn: myPeerId=" + peerId);
            mMyUserId = peerId;
        }

    @Override
    public void onPresetInfoProvided(int presetId) {
        Log.d(LOG_TAG, "onPresetInfoProvided: presetId=" + presetId);

        // The preset id arrives 1-based and is stored 0-based; for example, presetId 3 is saved as
        // index 2.
        int presetIndex = presetId - 1;
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
        String prefKey = mContext.getString(R.string.pref_avatar_sound_preset_index);
        // apply writes the preference asynchronously, so the method returns without waiting for
        // disk.
        sp.edit()
                .putInt(prefKey, presetIndex)
                .apply();
    }

    @Override
    public void onPresetInfoReleased() {
        Log.d(LOG_TAG, "onPresetInfoReleased");

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
        String prefKey = mContext.getString(R.string.pref_avatar_sound_preset_index);
        // Removing the key leaves no stored preset index.
        sp.edit()
                .remove(prefKey)
                .apply();
    }

    @Override
    public void onProtected(String groupId) {
        Log.d(LOG_TAG, "onProtected: roomId=" + groupId);

        if (mConnectionEventListener != null) {
            mConnectionEventListener.onGroupProtected(groupId);
        } else {
            Log.w(LOG_TAG, "onProtected: mConnectionEventListener is null");
        }
    }

    @Override
    public void onSentDataArrived(DataConnectionController.DataType type, final String uniqueLabel) {
        Log.d(LOG_TAG, "onSentDataArrived: dataType=" + type + ", uniqueLabel=" + uniqueLabel);

        switch (type) {
            case AVATAR_SOUND:
                onAvatarSoundDataArrived(uniqueLabel);
                break;

            default:
                // Do nothing
                break;
        }
    }

    @Override
    public void onSignalingServerConnectionChanged(boolean isAlive) {
        Log.d(LOG_TAG, "onSignalingServerConnectionChanged: active=" + isAlive);
    }

    @Override
    public void onTalkError(ConnectionEventListener.TalkErrorType errorType,
            String talkingPeerId) {

        if (mConnectionEventListener != null) {
            String activeGroup = getSyncedActiveGroup();
            if (activeGroup != null) {
                // ALL_TARGET_USER_LOST concerns no single member, so it is reported with a null
                // user. Other errors are reported only when the talking peer resolves to a member
                // of the active group.
                if (errorType == ConnectionEventListener.TalkErrorType.ALL_TARGET_USER_LOST) {
                    mConnectionEventListener.onTalkError(activeGroup,
                            errorType,
                            null);
                } else {
                    UserInfo target = getUserInfo(activeGroup, talkingPeerId);
                    if (target != null) {
                        mConnectionEventListener.onTalkError(activeGroup,
                                errorType,
                                target);
                    }
                }
            } else {
                Log.w(LOG_TAG, "onTalkError: activeGroup is null.");
            }
        }
    }

    @Override
    public void onTalkStarted(String talkingPeerId) {

        if (mConnectionEventListener != null) {
            String activeGroup = getSyncedActiveGroup();
            if (activeGroup != null) {
                // The talking peer must resolve through getUserInfo in the active group; otherwise
                // the event is dropped.
                UserInfo target = getUserInfo(activeGroup, talkingPeerId);
                if (target != null) {
                    mConnectionEventListener.onTalkStarted(activeGroup, target);
                }
            } else {
                Log.w(LOG_TAG, "onTalkStarted: activeGroup is null.");
            }
        }
    }

    @Override
    public void onTalkStopped(String talkingPeerId) {

        if (mConnectionEventListener != null) {
            String activeGroup = getSyncedActiveGroup();
            if (activeGroup != null) {
                // Same member resolution as onTalkStarted.
                UserInfo target = getUserInfo(activeGroup, talkingPeerId);
                if (target != null) {
                    mConnectionEventListener.onTalkStopped(activeGroup, target);
                }
            } else {
                Log.w(LOG_TAG, "onTalkStopped: activeGroup is null.");
            }
        }
    }

    @Override
    public void onUnprotected(String groupId) {
        Log.d(LOG_TAG, "onUnprotected: roomId=" + groupId);

        if (mConnectionEventListener != null) {
            mConnectionEventListener.onGroupUnprotected(groupId);
        } else {
            Log.w(LOG_TAG, "onUnprotected: mConnectionEventListener is null");
        }
    }


    /**
     * Play avatar sound boolean.
     *
     * @param type     the type
     * @param setting  the setting
     * @param preset   the preset
     * @param listener the listener
     * @return true when success, otherwise return false
     */
    public boolean playAvatarSound(AvatarSound.Type type, AvatarSound.SettingEx setting,
            PlayOption preset, SoundPlayListener listener) {
        Log.d(LOG_TAG, "playAvatarSound: type=" + type + ", setting=" + setting
                + ", option=" + preset);

        // Plays locally only; nothing is sent to other members.
        return mAvatarSoundPlayer.playInLocal(type, setting, preset, listener);
    }

    /**
     * Play avatar sound boolean.
     *
     * @param type     the type
     * @param option   the option
     * @param listener the listener
     * @return true or false depending on local playback operation result
     */
    public boolean playAvatarSound(AvatarSound.Type type, PlayOption option,
            SoundPlayListener listener) {
        Log.d(LOG_TAG, "playAvatarSound: type=" + type + ", option=" + option);

        // Same as above with no setting, so the player chooses the sound from the type alone.
        return mAvatarSoundPlayer.playInLocal(type, null, option, listener);
    }

    /**
     * Play received sound.
     *
     * @param keyLabel the key label
     * @param option   the option
     * @param listener the listener
     * @return true or false depending on local playback operation result
     */
    public boolean playReceivedSound(String keyLabel, PlayOption option,
            SoundPlayListener listener) {
        Log.d(LOG_TAG, "playReceivedSound: keyLabel=" + keyLabel);

        // Plays stored received data selected by key label.
        return mReceivedDataInfoManager.playReceivedSound(keyLabel, option, listener);
    }

    /**
     * Play received sound.
     *
     * @param userId   the user id
     * @param keyLabel the key label
     * @param option   the option
     * @param listener the listener
     * @return true or false depending on local playback operation result
     */
    public boolean playReceivedSound(String userId, String keyLabel, PlayOption option,
            SoundPlayListener listener) {
        Log.d(LOG_TAG, "playReceivedSound: peerId=" + userId + ", type=" + keyLabel);
        // Plays stored received data selected by user id and key label.
        return mReceivedDataInfoManager.playReceivedAvatarSound(userId, keyLabel, option,
                listener);
    }

    /**
     * Makes the target group protected to prevent other users from joining it.
     *
     * @param groupId the target group id
     * @return True when the protect request is issued, otherwise return false.
     */
    public boolean protectGroup(String groupId, ProtectGroupCallback protectGroupCallback) {
        Log.d(LOG_TAG, "protectGroup: groupId=" + groupId);

        if (!validatePeerSetup()) {
            return false;
        }
        if (!validateGroup(groupId)) {
            return false;
        }

        // Returns false when there is no Peer or the group is not joined; otherwise the proxy's
        // result.
        return GroupRequestProxy.protectGroup(mPeer, groupId, protectGroupCallback);
    }

    /**
     * Release everything that this utility has been using.
     */
    public void release(){
        Log.d(LOG_TAG, "release");

        // Recorders are detached and released first, and manual recording is turned off, while
        // AudioInterceptor is still configured.
        setMyTalkRecordForDebug(false);
        setReceivedTalkRecordForDebug(false);
        AudioInterceptor.enableManualRecording(false);

        // The listener is cleared before the controllers and the Peer are torn down, so callbacks
        // fired during teardown find no listener.
        mConnectionEventListener = null;
        mDataConnectionController.release();
        mReceivedDataInfoManager.release();
        mMediaConnectionController.release();
        if (mPeer != null) {
            // Clearing mPeer makes validatePeerSetup fail afterwards, so the guarded public
            // methods return null or false.
            mPeer.destroy();
            mPeer = null;
        }
        mAvatarSoundPlayer.release();
        // The executor is shut down last. It accepts no new tasks afterwards, so this instance
        // cannot be reused without a new PeerManager.
        mExecutor.shutdown();
    }

    /**
     * Send avatar sound string.
     *
     * @param groupId the group id
     * @param type    the type
     * @param extra   the extra
     * @return the label of avatar sound
     */
    public String sendAvatarSound(String groupId, AvatarSound.Type type, String extra) {
        // The cast chooses the List overload, because a bare null would match both the String and
        // the List version. A null list means every member.
        return sendAvatarSound(groupId, type, (List<String>) null, extra);
    }

    /**
     * Send avatar sound string.
     *
     * @param groupId  the group id
     * @param type     the type
     * @param targetId the target id
     * @param extra    the extra
     * @return the label of avatar sound
     */
    public String sendAvatarSound(String groupId, AvatarSound.Type type, String targetId,
            String extra) {
        // A single target is wrapped in a one-element list, so only that member is sent to.
        return sendAvatarSound(groupId, type, Collections.singletonList(targetId), extra);
    }

    /**
     * Send avatar sound string.
     *
     * @param groupId        the group id
     * @param type           the type
     * @param destinationIds the destination ids
     * @param extra          the extra
     * @return the label of avatar sound
     */
    public String sendAvatarSound(String groupId, AvatarSound.Type type,
            List<String> destinationIds, String extra) {
        Log.d(LOG_TAG, "sendAvatarSound: groupId=" + groupId + ", type=" + type
                + ", extra=" + extra);

        if (!validatePeerSetup()) {
            return null;
        }

        if (!validateGroup(groupId)) {
            return null;
        }

        String myUserId = mMyUserId;
        if (myUserId == null) {
            Log.w(LOG_TAG, "sendAvatarSound: mMyUserId is null.");
            return null;
        }

        // A type whose setting is a preset goes out as a message carrying its preset index. Any
        // other type, including one with no setting, sends the sound data itself.
        AvatarSound.SettingEx setting = AvatarSound.getSetting(mContext, type);
        if (setting != null && setting.isPreset()) {
            return sendAvatarSoundMessage(groupId, type, destinationIds, extra, myUserId,
                    setting.getPresetIndex());
        } else {
            return sendAvatarSoundData(groupId, type, destinationIds, extra, myUserId);
        }
    }

    /**
     * The method that can send the message to a specified user.
     *
     * @param peerId  the peer id
     * @param message the message
     */
    public void sendOfflineMessage(String peerId, String message){
        // Forwarded to the Peer with no setup check.
        mPeer.sendOfflineMessage(peerId, message);
    }

    /**
     * Sets connection event listener.
     *
     * @param eventListener the event listener
     * @return always true
     */
    public boolean setConnectionEventListener(ConnectionEventListener eventListener) {
        Log.d(LOG_TAG, "setConnectionEventListener");

        // Passing null stops every app event, as release does.
        mConnectionEventListener = eventListener;
        return true;
    }

    /**
     * Enable noise filter
     *
     * @param enableNoiseFilter true when the noise filter is turned on. false is turned off.
     */
    public void setEnableNoiseFilter(boolean enableNoiseFilter) {
        AudioInterceptor.setNoiseFilterEnabled(enableNoiseFilter);
    }

    /**
     * Set on/off the recording function for debugging.
     *
     * @param enableRecording true when the call is recorded. false is not recorded.
     */
    public void setMyTalkRecordForDebug(boolean enableRecording) {
        if (enableRecording) {
            if (mMyTalkRecorder == null) {
                mMyTalkRecorder = new MyTalkRecorder(mContext);
            }
            // setListener takes both recorders each time, so passing the current received recorder
            // keeps that side as it was.
            AudioInterceptor.setListener(mMyTalkRecorder, mReceivedTalkRecorder);
        } else {
            // The recorder is detached before it is released, so the interceptor no longer writes
            // to it.
            AudioInterceptor.setListener(null, mReceivedTalkRecorder);
            if (mMyTalkRecorder != null) {
                mMyTalkRecorder.release();
                mMyTalkRecorder = null;
            }
        }
    }

    /**
     * Set own calling audio recording max file size.
     *
     * @param size in bytes
     */
    public void setMyTalkRecordMaxFileSize(int size) {
        if (mMyTalkRecorder == null) {
            // The recorder exists only while recording is enabled, so the size cannot be set
            // first.
            throw new IllegalStateException("Call setMyTalkRecordForDebug(true) in advance");
        }
        mMyTalkRecorder.setMaxFileSize(size);
    }

    /**
     * Sets state.
     *
     * @param groupId     the group id
     * @param onlineState the online state
     * @return true when success, otherwise return false
     */
    public boolean setOnlineState(String groupId, OnlineState onlineState) {
        Log.d(LOG_TAG, "setOnlineState: groupId=" + groupId + ", onlineState=" + onlineState);

        if (!validatePeerSetup()) {
            return false;
        }
        if (!validateGroup(groupId)) {
            return false;
        }

        // Setup and membership are checked here. The shared state change runs in
        // setOnlineStateInner, which handlePeerError also calls.
        return setOnlineStateInner(groupId, onlineState);
    }

    /**
     * Set on/off the recording function of received call from other peer for debugging.
     *
     * @param enableRecording true when the call is recorded. false is not recorded.
     */
    public void setReceivedTalkRecordForDebug(boolean enableRecording) {
        if (enableRecording) {
            if (mReceivedTalkRecorder == null) {
                mReceivedTalkRecorder = new ReceivedTalkRecorder(mContext);
            }
            // As in setMyTalkRecordForDebug, the other recorder is passed again so it stays
            // attached.
            AudioInterceptor.setListener(mMyTalkRecorder, mReceivedTalkRecorder);
        } else {
            AudioInterceptor.setListener(mMyTalkRecorder, null);
            if (mReceivedTalkRecorder != null) {
                mReceivedTalkRecorder.release();
                mReceivedTalkRecorder = null;
            }
        }
    }

    /**
     * Set received calling audio recording for debugging max file size.
     *
     * @param size in bytes
     */
    public void setReceivedTalkRecordMaxFileSize(int size) {
        if (mReceivedTalkRecorder == null) {
            // Same precondition as setMyTalkRecordMaxFileSize, for the received-talk recorder.
            throw new IllegalStateException("Call setReceivedTalkRecordForDebug(true) in advance");
        }
        mReceivedTalkRecorder.setMaxFileSize(size);
    }

    /**
     * Set ICE transport policy to relay for TURN communication.
     *
     * @param enable true when TURN server is used. false is not used.
     */
    public void setRtcIceTransportPolicyRelay(boolean enable) {
        // The flag is stored and the config re-applied at once, so the Peer must exist. connect
        // applies the config again later.
        mRtcIceTransportPolicyRelay = enable;
        updatePeerOption();
    }

    /**
     * Set speaker mute.
     *
     * @param mute true when speaker is mute. false is not mute.
     */
    public void setSpeakerMute(boolean mute) {
        AudioInterceptor.setSpeakerMute(mute);
    }

    /**
     * Set TURN over TCP transport only.
     *
     * @param turnOverTcpOnly true when TURN connection is used only TCP.
     */
    public void setTurnOverTcpOnly(boolean turnOverTcpOnly) {
        mTurnOverTcpOnly = turnOverTcpOnly;
        updatePeerOption();
    }

    /**
     * Sign in to Firebase.
     *
     * @param secret               the sign-in token
     * @param firebaseSignInCallback the Firebase sign in callback
     * @return true if processing succeeded, otherwise return false
     */
    public boolean signIn(String secret, FirebaseSignInCallback firebaseSignInCallback) {
        Log.d(LOG_TAG, "signIn");

        if (!validatePeerSetup()) {
            return false;
        }

        // Returns true once the request is handed to the proxy, not when sign-in succeeds. `this`
        // is passed so a manual sign-in reaches onPeerManualSignedIn.
        SignInRequestProxy.signIn(mPeer, secret, firebaseSignInCallback, this);
        return true;
    }

    /**
     * Sign out from Firebase.
     *
     * @param isClearData           whether the data is to be cleared on sign out
     * @param firebaseSignOutCallback the Firebase sign out callback
     * @return true if processing succeeded, otherwise return false
     */
    public boolean signOut(boolean isClearData,
            FirebaseSignOutCallback firebaseSignOutCallback) {
        Log.d(LOG_TAG, "signOut: isClearData=" + isClearData);
        // The own id is cleared before the request, so features needing it stop at once, even if
        // sign-out fails.
        mMyUserId = null;

        // The && skips the proxy when there is no Peer, and the result is then false.
        boolean ret = validatePeerSetup()
                && SignOutRequestProxy.signOut(mPeer, isClearData, firebaseSignOutCallback);
        // Received avatar sounds are deleted whatever the sign-out result.
        mReceivedDataInfoManager.deleteReceivedAvatarSoundData(mContext);
        return ret;
    }

    /**
     * Start listening to record audio from mic.
     */
    public void startAudioRecording() {
        // Needed because init turned on manual recording in AudioInterceptor.
        AudioInterceptor.startManualRecording();
    }

    /**
     * Start call boolean.
     *
     * @param groupId               the group id
     * @param enableTalkingSound whether the talking sound is enabled
     * @return true when success, otherwise return false
     */
    public boolean startCall(String groupId, boolean enableTalkingSound) {
        Log.d(LOG_TAG, "startCall");

        if (!validatePeerSetup()) {
            return false;
        }

        if (!validateGroup(groupId)) {
            return false;
        }

        // ret stays false unless at least one call is added, so a group with no callable member
        // returns false.
        boolean ret = false;

        Log.d(LOG_TAG, "setEnableTalkingSound=" + enableTalkingSound);
        // The talking-sound setting is passed to the controller before any call is made.
        mMediaConnectionController.setEnableTalkingSound(enableTalkingSound);

        MediaOptions options = new MediaOptions();
        options.audioEnabled = true;
        options.videoEnabled = false;

        // The stream is kept in mMediaStream, so members who come online later can be called with
        // it.
        mMediaStream = LocalMediaManager.createStream(options);
        if (mMediaStream == null) {
            ret = false;
            Log.w(LOG_TAG, "startCall: mediaStream is null.");
            return ret;
        }

        // The first audio track is enabled and the first video track, if any, disabled; only index
        // 0 of each is touched.
        if (!mMediaStream.audioTracks.isEmpty()) {
            mMediaStream.audioTracks.get(0).setEnabled(true);
        }
        if (!mMediaStream.videoTracks.isEmpty()) {
            mMediaStream.videoTracks.get(0).setEnabled(false);
        }

        // These per-call options match the ones used for late joiners in the private startCall.
        MediaOptions2 opt = new MediaOptions2();
        opt.audioEnabled = false;
        opt.videoEnabled = false;

        List<String> accessIds = mPeer.getAccessIdsOf(groupId);
        // Every member is called in turn. Members for whom the Peer returns no call are skipped.
        // Calling stops at the first call the controller rejects, and then false is returned.
        for (String accessId : accessIds) {
            Log.d(LOG_TAG, "startCall: peerId=" + accessId);
            MediaCall call = mPeer.call(accessId, mMediaStream, opt);
            if (call != null) {
                // ret holds the result of the last call added. Example: with members A and B, if
                // A's call is added but the Peer returns no call for B, ret stays true.
                ret = mMediaConnectionController.addMediaConnection(call);
                if (!ret) {
                    break;
                }
            }
        }

        // The start timeout is armed only when the last call added succeeded.
        if (ret) {
            mHandler.sendEmptyMessageDelayed(START_CALL_TIMEOUT_MSG, START_CALL_TIMEOUT_MSEC);
        }

        return ret;
    }

    /**
     * Stop local playback
     *
     * @return true or false depending on local playback operation result
     */
    public boolean stopAvatarSound() {
        Log.d(LOG_TAG, "stopAvatarSound");

        // Stops every local playback.
        return mAvatarSoundPlayer.stopInLocal();
    }

    /**
     * Stops the local playback of the given player.
     *
     * @param playerId the player id
     * @return true if player id is avalaible, otherwise return false
     */
    public boolean stopAvatarSound(int playerId) {
        Log.d(LOG_TAG, "stopAvatarSound: playerId=" + playerId);

        // Stops only the playback with this player id.
        return mAvatarSoundPlayer.stopInLocal(playerId);
    }

    /**
     * Stop call boolean.
     *
     * @param groupId the group id
     * @return true when success, otherwise return false
     */
    public boolean stopCall(String groupId) {
        Log.d(LOG_TAG, "stopCall");

        if (!validatePeerSetup()) {
            return false;
        }
        if (!validateGroup(groupId)) {
            return false;
        }

        // After the checks, stopCall always returns true, even when no talk was running.
        stopCallInner(groupId);
        return true;
    }

    /**
     * Stop received sound
     *
     * @param keyLabel the key label
     * @return true or false depending on local playback operation result
     */
    public boolean stopReceivedSound(String keyLabel) {
        Log.d(LOG_TAG, "stopReceivedSound: keyLabel=" + keyLabel);
        // Stops received playback selected by key label.
        return mReceivedDataInfoManager.stopReceivedSound(keyLabel);
    }

    /**
     * Stop received sound
     * @param userId the user id
     * @param type   the type
     * @return true or false depending on local playback operation result
     */
    public boolean stopReceivedSound(String userId, String type) {
        Log.d(LOG_TAG, "stopReceivedSound: peerId=" + userId + ", type=" + type);
        // Stops received playback selected by user id and type.
        return mReceivedDataInfoManager.stopReceivedSound(userId, type);
    }

    /**
     * Synchronizes the sign-in state.
     *
     * @param firebaseSignInStateCallback the firebase signin state callback
     * @return true if processing succeeded, otherwise return false
     */
    public boolean syncSignIn(FirebaseSignInStateCallback firebaseSignInStateCallback) {
        Log.d(LOG_TAG, "syncSignIn");

        if (!validatePeerSetup()) {
            return false;
        }

        // Returns true once the request is handed off. `this` is passed so a sign-in found during
        // the sync can deliver the own id.
        SignInRequestProxy.syncSignIn(mPeer, firebaseSignInStateCallback, this);
        return true;
    }

    /**
     * To make target group joinable for other user, you need to make the group
     * unprotected (means group is open).
     *
     * @param groupId the target user
     * @return true when success to cancel protection on target group, otherwise return false
     */
    public boolean unprotectGroup(String groupId, ProtectGroupCallback unprotectGroupCallback) {
        Log.d(LOG_TAG, "unprotectGroup: groupId=" + groupId);

        if (!validatePeerSetup()) {
            return false;
        }
        if (!validateGroup(groupId)) {
            return false;
        }

        // Same checks as protectGroup, then the proxy's request result.
        return GroupRequestProxy.unprotectGroup(mPeer, groupId, unprotectGroupCallback);
    }
}
