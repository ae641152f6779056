/*
 * Wraps the voice controller taken from the Feature registry so that screens can query the first
 * group and track who is talking. The inner ConnectionEventListener logs controller events and
 * turns the membership, talk and online ones into calls on the registered Callback; most of them
 * become onMemberStateChanged, which tells the screen to query the group again. mCallback and that
 * listener are joined by startListen and separated by stopListen, so events only reach a screen
 * between those two calls. The talking-icon methods keep each AnytimeTalkUserItem's isTalking flag
 * and its TalkingStatusAnimation in step.
 */
package com.velnenor.hdl.features.anytimetalk.voice;

import android.content.Context;
import android.widget.ImageView;

import com.velnenor.anytimetalk.voice.app.OnlineState;
import com.velnenor.anytimetalk.voice.app.ReservedMemberEventCallback;
import com.velnenor.anytimetalk.voice.avatarsound.AvatarSound;
import com.velnenor.anytimetalk.voice.connection.ConnectionEventListener;
import com.velnenor.anytimetalk.voice.group.data.Group;
import com.velnenor.anytimetalk.voice.user.data.UserInfo;
import com.velnenor.hdl.core.feature.Feature;
import com.velnenor.hdl.core.utils.HostAppLog;
import com.velnenor.hdl.features.anytimetalk.voice.ui.animation.TalkingStatusAnimation;
import com.velnenor.hdl.features.anytimetalk.voice.ui.item.AnytimeTalkUserItem;
import com.velnenor.hdl.features.anytimetalk.voice.ui.item.AnytimeTalkUserItemProvider;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Collects member list and notify updates. */
public class AnytimeTalkMemberListManager {

    /**
     * Receives the forwarded events; onMemberStateChanged carries only the group id, so a receiver
     * must read the member data again itself.
     */
    public interface Callback {
        void onGroupProtected(String groupId);

        void onMemberStateChanged(String groupId);

        void onMyOnlineStateChanged(String groupId, OnlineState onlineState);
    }
    private static final Class<AnytimeTalkMemberListManager> LOG_TAG = AnytimeTalkMemberListManager.class;
    /**
     * Every query and action in this class delegates to this controller.
     */
    private AnytimeTalkVoiceController mAnytimeTalkVoiceController;
    /**
     * Set by startListen and cleared by stopListen; each handler checks it for null, so events
     * that arrive with no callback are only logged.
     */
    private Callback mCallback;
    /**
     * Avatar sound, error, group unprotect and network events are only logged, and talk errors are
     * dropped without a log; the other events are forwarded.
     */
    private ConnectionEventListener mConnectionEventListener = new ConnectionEventListener() {

        @Override
        public void onAvatarSoundArrived(String groupId, AvatarSound.Type type, String userId) {
            HostAppLog.d(LOG_TAG, "onAvatarSoundArrived " + type);
        }

        @Override
        public void onAvatarSoundReceived(String groupId, String userId, AvatarSound.Type soundType, String soundId) {
            HostAppLog.d(LOG_TAG, "onAvatarSoundReceived " + soundType);
        }

        @Override
        public void onError(String groupId, ErrorType errorType) {
            HostAppLog.d(LOG_TAG, "onError " + errorType);
        }

        @Override
        public void onExpiredAccessIdRemoved(String groupId, String userId, int count) {
            // The count argument is not used; any expiry is reported as a member change.
            HostAppLog.d(LOG_TAG, "onExpiredAccessIdRemoved " + userId);
            if (mCallback != null) {
                mCallback.onMemberStateChanged(groupId);
            }
        }

        @Override
        public void onGroupProtected(String groupId) {
            HostAppLog.d(LOG_TAG, "onGroupProtected " + groupId);
            if (mCallback != null) {
                mCallback.onGroupProtected(groupId);
            }
        }

        @Override
        public void onGroupUnprotected(String groupId) {
            HostAppLog.d(LOG_TAG, "onGroupUnprotected " + groupId);
        }

        @Override
        public void onMyOnlineStateChanged(String groupId, OnlineState onlineState) {
            HostAppLog.d(LOG_TAG, "onMyOnlineStateChanged " + onlineState);
            if (mCallback != null) {
                mCallback.onMyOnlineStateChanged(groupId, onlineState);
            }
        }

        @Override
        public void onMyTalkStarted(String groupId) {
            HostAppLog.d(LOG_TAG, "onMyTalkStarted");
            if (mCallback != null) {
                mCallback.onMemberStateChanged(groupId);
            }
        }

        @Override
        public void onMyTalkStopped(String groupId) {
            HostAppLog.d(LOG_TAG, "onMyTalkStopped");
            if (mCallback != null) {
                mCallback.onMemberStateChanged(groupId);
            }
        }

        @Override
        public void onNetworkStateChanged(boolean isAvailable) {
            HostAppLog.d(LOG_TAG, "onNetworkStateChanged " + isAvailable);
        }

        @Override
        public void onOnlineStateChanged(String groupId, UserInfo info) {
            // info is dereferenced for the log, so the controller must pass a non-null UserInfo
            // here and in the other UserInfo handlers.
            HostAppLog.d(LOG_TAG, "onOnlineStateChanged " + info.getId() + " " + info.getOnlineState());
            if (mCallback != null) {
                mCallback.onMemberStateChanged(groupId);
            }
        }

        @Override
        public void onTalkError(String groupId, TalkErrorType talkErrorType, UserInfo info) {
        }

        @Override
        public void onTalkStarted(String groupId, UserInfo info) {
            HostAppLog.d(LOG_TAG, "onTalkStarted " + info.getId());
            if (mCallback != null) {
                mCallback.onMemberStateChanged(groupId);
            }
        }

        @Override
        public void onTalkStopped(String groupId, UserInfo info) {
            HostAppLog.d(LOG_TAG, "onTalkStopped " + info.getId());
            if (mCallback != null) {
                mCallback.onMemberStateChanged(groupId);
            }
        }

        @Override
        public void onUserFound(String groupId, UserInfo info) {
            HostAppLog.d(LOG_TAG, "onUserFound " + info.getId());
            if (mCallback != null) {
                mCallback.onMemberStateChanged(groupId);
            }
        }

        @Override
        public void onUserLeft(String groupId, String userId) {
            HostAppLog.d(LOG_TAG, "onUserLeft " + userId);
            if (mCallback != null) {
                mCallback.onMemberStateChanged(groupId);
            }
        }
    };
    /**
     * Map for storing user's info about talking state. <userId, userId>
     */
    private Map<String, String> mTalkingMembersMap;

    /**
     * Constructor.
     */
    public AnytimeTalkMemberListManager(Context context) {
        // The cast throws ClassCastException if the object registered under this name is not an
        // AnytimeTalkVoiceController.
        mAnytimeTalkVoiceController = (AnytimeTalkVoiceController)Feature.get(
              "hdl_feature_anytime_talk_voice", context);
    }

    /**
     * Shared by both update*TalkingStatus methods; an item that has never been bound through
     * setTalkingStatusAnimation has no animation and is skipped.
     */
    private void handleTalkingStatusIconAnimation(AnytimeTalkUserItem userItem) {
        TalkingStatusAnimation talkingStatusAnimation = userItem.getTalkingStatusAnimation();
        if (talkingStatusAnimation == null) {
            return;
        }
        if (userItem.isTalking()) {
            talkingStatusAnimation.startAnimation();
        } else {
            talkingStatusAnimation.stopAnimation();
        }
    }

    /**
     * Rebuilds the talking set from the controller's target group, which need not be the first
     * group that getGroupId uses; on either early return the previous map, or null before any
     * build, stays in place.
     */
    private void updateUserInfo() {
        HostAppLog.d(LOG_TAG, "updateUserInfo()");
        if (!mAnytimeTalkVoiceController.isInitialized()) {
            return;
        }
        String groupId = mAnytimeTalkVoiceController.getTargetGroupId();
        if (groupId == null) {
            return;
        }
        List<String> talkingMembersList = mAnytimeTalkVoiceController.getTalkingMembers(groupId);
        // A fresh map on each call drops users who stopped talking; a null list from the
        // controller leaves it empty, so nobody shows as talking.
        mTalkingMembersMap = new HashMap<String, String>();
        if (talkingMembersList != null) {
            for (String userId : talkingMembersList) {
                // Used as a set: the key and value are both the user id, and only containsKey is
                // read.
                mTalkingMembersMap.put(userId, userId);
            }
        }
    }

    /**
     * Gets the id of the first group.
     *
     * @return groupId, or null if there is no group.
     */
    public String getGroupId() {
        // Only index 0 is used; for groups [A, B] this returns A's id, and for a null or empty
        // list it returns null.
        String groupId = null;
        List<Group> groupTmp = mAnytimeTalkVoiceController.getGroups();
        if (groupTmp != null && groupTmp.size() > 0) {
            groupId = groupTmp.get(0).getId();
        }

        HostAppLog.d(LOG_TAG, "getGroupId: " + groupId);
        return groupId;
    }

    public int getGuestIdFromInvitedId(String userId) {
        String groupId = getGroupId();
        if (groupId == null) {
            // -1 marks the missing group; any other value comes straight from the controller.
            return -1;
        }
        return mAnytimeTalkVoiceController.getGuestIdFromInvitedId(groupId, userId);
    }

    /**
     * Get count of invited users list.
     */
    public int getInvitedCount() {
        int invitedCount = 0;
        List<String> invitedList = getInvitedIdList();
        // A null list, from no group or from the controller, counts as 0.
        if (invitedList != null) {
            invitedCount = invitedList.size();
        }
        return invitedCount;
    }

    /**
     * Gets list of invited users.
     * @return List of invited users.
     */
    public List<String> getInvitedIdList() {
        String groupId = getGroupId();
        if (groupId == null) {
            return null;
        }
        List<String> invitedList = mAnytimeTalkVoiceController.getInvitedIdList(groupId);
        HostAppLog.d(LOG_TAG, "getInvitedIdList count:" + ((invitedList != null) ? invitedList.size() : "null"));
        return invitedList;
    }

    /**
     * Get my user info in the first group.
     *
     * @return UserInfo.
     */
    public UserInfo getMyUserInfo() {
        String groupId = getGroupId();
        if (groupId == null) {
            return null;
        }
        UserInfo userInfo = mAnytimeTalkVoiceController.getMyUserInfo(groupId);
        HostAppLog.d(LOG_TAG, "getMyUserInfo: " + (userInfo != null ? userInfo.getDisplayName() : "null"));
        return userInfo;
    }

    /**
     * Gets user list.
     * @return UserList.
     */
    public List<UserInfo> getUserList() {
        String groupId = getGroupId();
        if (groupId == null) {
            return null;
        }
        List<UserInfo> userList = mAnytimeTalkVoiceController.getGroupUsers(groupId);
        HostAppLog.d(LOG_TAG, "getUserList count:" + ((userList != null) ? userList.size() : "null"));
        return userList;
    }

    /**
     * Removes invited user.
     * @param userId userId of removal object.
     */
    public void removeInvitedId(String userId) {
        final String groupId = getGroupId();
        if (groupId == null) {
            return;
        }
        // The result comes back asynchronously; groupId is final so that the anonymous callback
        // can capture it.
        mAnytimeTalkVoiceController.denyInvite(groupId, userId,
                new ReservedMemberEventCallback() {

                    @Override
                    public void onResult(ReservedMemberEventCallback.ResultType resultType) {
                        // Only a successful cancel notifies, and mCallback is read when the result
                        // arrives, so if stopListen ran in between nothing is reported.
                        if (resultType == ResultType.CANCEL_INVITE_SUCCEEDED) {
                            if (mCallback != null) {
                                mCallback.onMemberStateChanged(groupId);
                            }
                        }
                    }
                });
    }

    /**
     * Removes a user from the group.
     *
     * @param userId userId.
     */
    public void removeUser(String userId) {
        String groupId = getGroupId();
        if (groupId == null) {
            return;
        }
        mAnytimeTalkVoiceController.removeUser(groupId, userId);
    }

    /**
     * Sets member talking status and starts the animation if talking.
     * @param item item that contains user info.
     * @param imageView imageView provided by adapter.
     */
    public void setTalkingStatusAnimation(AnytimeTalkUserItem item, ImageView imageView) {
        // Read before the refresh below, so a null here means the item has not been bound before.
        TalkingStatusAnimation talkingStatusAnimation = item.getTalkingStatusAnimation();
        // Updates user talking status lazily, when talking status needs to be
        // displayed on UI
        updateUserInfo();
        // If the map was never built, the item is shown as not talking.
        item.setIsTalking(mTalkingMembersMap != null && mTalkingMembersMap.containsKey(item.getUserId()));

        // On the first bind the animation is created and stored on the item, so later binds reuse
        // it.
        if (talkingStatusAnimation == null) {
            talkingStatusAnimation = new TalkingStatusAnimation();
            talkingStatusAnimation.setTalkingStatusView(imageView);
            item.setTalkingStatusAnimation(talkingStatusAnimation);
        }

        // The view is attached again on every bind so that the animation drives the ImageView the
        // adapter passes for this item now.
        talkingStatusAnimation.setTalkingStatusView(imageView);

        // A non-talking item is stopped here as well, so a reused view is not left animating.
        if (item.isTalking()) {
            talkingStatusAnimation.startAnimation();
        } else {
            talkingStatusAnimation.stopAnimation();
        }
    }

    /**
     * Starts listening connection events.
     */
    public void startListen(Callback callback) {
        HostAppLog.d(LOG_TAG, "startListen");
        // The callback is set before the listener is registered, so the first events already find
        // it.
        mCallback = callback;
        mAnytimeTalkVoiceController.registerConnectionEventListener(mConnectionEventListener);
    }

    /**
     * Stops listening connection events.
     */
    public void stopListen() {
        HostAppLog.d(LOG_TAG, "stopListen");
        // The listener is unregistered before the callback is cleared, so no event forwards to a
        // callback that is being removed.
        mAnytimeTalkVoiceController.unregisterConnectionEventListener(mConnectionEventListener);
        mCallback = null;
    }

    public void updateMyTalkingStatus(AnytimeTalkVoiceController.TalkState talkState) {
        // getMyUserInfo may be null when there is no group; a null item from the provider skips
        // the update.
        AnytimeTalkUserItem myUserItem = AnytimeTalkUserItemProvider.getTargetUserItem(getMyUserInfo());
        if (myUserItem != null) {
            // Only TALKING sets the flag; any other state clears it and stops the animation.
            myUserItem.setIsTalking(AnytimeTalkVoiceController.TalkState.TALKING == talkState);
            handleTalkingStatusIconAnimation(myUserItem);
        }
    }

    public void updateUserTalkingStatus(AnytimeTalkVoiceController.TalkState talkState, UserInfo userInfo) {
        AnytimeTalkUserItem userItem = AnytimeTalkUserItemProvider.getTargetUserItem(userInfo);
        if (userItem != null) {
            userItem.setIsTalking(AnytimeTalkVoiceController.TalkState.TALKING == talkState);
            handleTalkingStatusIconAnimation(userItem);
        }
    }
}
