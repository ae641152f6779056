package com.velnenor.hdl.features.anytimetalk.voice;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.velnenor.anytimetalk.voice.app.OnlineState;
import com.velnenor.anytimetalk.voice.connection.ConnectionEventListener.TalkErrorType;
import com.velnenor.anytimetalk.voice.user.data.UserInfo;
import com.velnenor.hdl.core.feature.Feature;
import com.velnenor.hdl.core.utils.HostAppLog;
import com.velnenor.hdl.features.anytimetalk.voice.AnytimeTalkVoiceController.TalkState;
import com.velnenor.hdl.features.anytimetalk.voice.ui.animation.TalkingStatusAnimation;
import com.velnenor.hdl.features.anytimetalk.voice.ui.animation.TalkingTimerAnimation;
import com.velnenor.hdl.features.anytimetalk.voice.ui.item.AnytimeTalkGroupItem;
import com.velnenor.hdl.features.anytimetalk.voice.ui.item.AnytimeTalkUserItem;
import com.velnenor.hdl.features.anytimetalk.voice.ui.item.AnytimeTalkUserItemProvider;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Manage user list information.
 */
public class UserListInfoManager {
    private static final Class<UserListInfoManager> LOG_TAG = UserListInfoManager.class;
    private Context mContext;
    private AnytimeTalkVoiceController mAnytimeTalkVoiceController;
    private List<UserInfo> mUserInfoList;
    /**
     * Used as a set of talking user ids, each key mapping to itself; rebuilt on every refresh and
     * empty when the controller reports no talking list.
     */
    private Map<String, String> mTalkingMembersMap;
    private String mMyId;
    private UserInfo mMyUserInfo;
    /**
     * User id to last reported talk error; entries stay until updateTalkError gets a null type for
     * that user or clearTalkError runs.
     */
    private Map<String, TalkErrorType> mTalkErrorList = new HashMap<>();

    /**
     * Create an instance of UserListInfoManager.
     */
    public UserListInfoManager(Context context) {
        mContext = context;
        // The result is cast without a check; setUserInfo still tests it for null and for
        // isInitialized before using it.
        mAnytimeTalkVoiceController = (AnytimeTalkVoiceController) Feature.get("hdl_feature_anytime_talk_voice",
                mContext);
    }

    private void handleTalkTimeAnimation(TalkingTimerAnimation animation, TalkState talkState) {
        // talkState must be non-null because its name is logged before the animation null check.
        HostAppLog.d(LOG_TAG, "handleTalkTimeAnimation() talkState : " + talkState.name());

        if (animation == null) {
            return;
        }

        // Only TALKING and NOT_TALKING act; any other state leaves the timer as it is.
        if (TalkState.TALKING == talkState) {
            animation.start();
        } else if (TalkState.NOT_TALKING == talkState) {
            animation.stop();
        }
    }

    /**
     * Removes from the shared group list the item keyed by each positive guest id in
     * mUserInfoList, the same key form updateOpenGuests uses (guest 3 becomes "3"); setUserInfo
     * calls it before re-adding guests.
     */
    private void removeInvalidUserInfo() {
        for (UserInfo userInfo : mUserInfoList) {
            if (userInfo.getGuestId() > 0) {
                AnytimeTalkGroupItem.removeUser(String.valueOf(userInfo.getGuestId()));
            }
        }
    }

    private void updateMembersInfo(String groupId) {
        HostAppLog.d(LOG_TAG, "updateMembersInfo()");

        // Skipped when the controller is not ready or the group is unknown, leaving the previous
        // my-info, user list and talking map in place.
        if (!mAnytimeTalkVoiceController.isInitialized()) {
            return;
        }

        if (groupId == null) {
            return;
        }

        mMyUserInfo = mAnytimeTalkVoiceController.getMyUserInfo(groupId);
        // mMyId becomes null when the controller has no info for me, which
        // handleOtherTalkTimeAnimation treats as not loaded.
        mMyId = (mMyUserInfo != null) ? mMyUserInfo.getId() : null;
        mUserInfoList = mAnytimeTalkVoiceController.getGroupUsers(groupId);
        updateTalkingMembers(groupId);
    }

    private void updateOnlineStatus(OnlineState onlineState, UserInfo userInfo) {
        HostAppLog.d(LOG_TAG, "updateOnlineStatus() onlineState : " + onlineState.name());

        // Refreshes all items first, so the lookup below sees the current group.
        setUserInfo();

        AnytimeTalkUserItem anytimeTalkUserItem = AnytimeTalkUserItemProvider.getTargetUserItem(userInfo);
        if (anytimeTalkUserItem != null) {
            anytimeTalkUserItem.setIsOnline(OnlineState.ONLINE == onlineState);

            // An offline user cannot stay marked as talking.
            if (OnlineState.OFFLINE == onlineState) {
                anytimeTalkUserItem.setIsTalking(false);
            }
        }
    }

    /**
     * Appends one offline, non-mobile entry per non-empty invited id to mUserInfoList, so that
     * list must be non-null; setUserInfo checks this first.
     */
    private void updateOpenGuests(String groupId) {
        List<String> invitedIds = mAnytimeTalkVoiceController.getInvitedIdList(groupId);

        for (String invitedId : invitedIds) {
            if (TextUtils.isEmpty(invitedId)) {
                continue;
            }

            int guestId = mAnytimeTalkVoiceController.getGuestIdFromInvitedId(groupId, invitedId);
            // The guest id doubles as the user id, e.g. guest 3 gets id "3".
            String userId = String.valueOf(guestId);

            // The display name is the formatted guest label for this id followed by the invite
            // status in parentheses.
            String name = mAnytimeTalkVoiceController.getString(mContext.getString(R.string.strings_att_guest_txt),
                    guestId) + " ("
                    + mAnytimeTalkVoiceController.getString(mContext.getString(R.string.strings_att_invite_status_txt))
                    + ")";
            OnlineState online = OnlineState.OFFLINE;
            boolean isMobileUser = false;

            UserInfo user = new UserInfo(userId, name, online, isMobileUser, guestId);
            mUserInfoList.add(user);
        }
    }

    /**
     * Returns silently when the controller is not ready or has no target group, leaving
     * mTalkingMembersMap as last built.
     */
    private void updateTalkingMembers() {
        if (!mAnytimeTalkVoiceController.isInitialized()) {
            return;
        }

        String groupId = mAnytimeTalkVoiceController.getTargetGroupId();

        if (groupId == null) {
            return;
        }

        updateTalkingMembers(groupId);
    }

    private void updateTalkingMembers(String groupId) {
        HostAppLog.d(LOG_TAG, "updateTalkingMembers()");

        List<String> talkingMembers = mAnytimeTalkVoiceController.getTalkingMembers(groupId);
        // A new map is built each call rather than cleared, so maps handed earlier to the item
        // provider keep their old contents.
        mTalkingMembersMap = new HashMap<>();

        if (talkingMembers != null) {
            for (String talkingId : talkingMembers) {
                mTalkingMembersMap.put(talkingId, talkingId);
            }
        }
    }

    /**
     * Remove all talk error information.
     */
    public void clearTalkError() {
        mTalkErrorList.clear();
    }

    /**
     * Get the talk error information per user id.
     *
     * @return talk error information.
     */
    public Map<String, TalkErrorType> getTalkErrorMap() {
        // Returns the live map, so callers see later updates and their own changes alter this
        // manager's state.
        return mTalkErrorList;
    }

    /**
     * Handle talk timer animation for myself.
     *
     * @see com.velnenor.hdl.features.anytimetalk.voice.ui.animation.TalkingTimerAnimation
     */
    public void handleMyTalkTimeAnimation(TalkingTimerAnimation animation, TalkState talkState) {
        handleTalkTimeAnimation(animation, talkState);
    }

    /**
     * Handle talk timer animation for other members.
     *
     * @see com.velnenor.hdl.features.anytimetalk.voice.ui.animation.TalkingTimerAnimation
     */
    public void handleOtherTalkTimeAnimation(TalkingTimerAnimation animation, TalkState talkState, UserInfo userInfo) {
        // Runs the timer only when the given user's id differs from my own id, and needs my info to
        // be loaded.
        if (mMyUserInfo == null || mMyId == null) {
            // Both are filled by setUserInfo, so nothing runs before the first successful refresh.
            return;
        }

        // userInfo must be non-null because its id is read here.
        if (mMyId.equals(userInfo.getId())) {
            return;
        }

        handleTalkTimeAnimation(animation, talkState);
    }

    /**
     * Set the talking status.
     */
    public void setTalkingStatusAnimation(AnytimeTalkUserItem anytimeTalkUserItem, ImageView talkingImageView) {
        HostAppLog.d(LOG_TAG, "setTalkingStatusAnimation() userId : " + anytimeTalkUserItem.getUserId());

        // Refreshes the talking ids from the target group before the check; if that is skipped,
        // the map from the last refresh is used.
        updateTalkingMembers();
        // An offline member is never shown talking even if the controller lists them.
        anytimeTalkUserItem.setIsTalking(mTalkingMembersMap.containsKey(anytimeTalkUserItem.getUserId())
                && anytimeTalkUserItem.isOnline());

        // The view's drawable must be an AnimationDrawable or the cast fails; the drawable is only
        // started here, never stopped.
        AnimationDrawable animationDrawable = (AnimationDrawable) talkingImageView.getDrawable();
        if (anytimeTalkUserItem.isTalking()) {
            animationDrawable.start();
        }
    }

    /**
     * Set the user information.
     */
    public void setUserInfo() {
        HostAppLog.d(LOG_TAG, "setUserInfo()");
        if (mAnytimeTalkVoiceController == null) {
            return;
        }

        if (!mAnytimeTalkVoiceController.isInitialized()) {
            return;
        }

        String groupId = mAnytimeTalkVoiceController.getTargetGroupId();

        updateMembersInfo(groupId);

        // Stops before touching any item when my info or the member list is missing or empty.
        if (mMyUserInfo == null || mUserInfoList == null || mUserInfoList.isEmpty()) {
            HostAppLog.d(LOG_TAG, "setUserInfo() could not find userInfo");
            return;
        }

        // Guests are removed before invited ones are appended, then my item is created ahead of
        // the others.
        removeInvalidUserInfo();
        updateOpenGuests(groupId);

        AnytimeTalkUserItemProvider.createMyUserItem(mMyUserInfo, mTalkingMembersMap);

        for (UserInfo userInfo : mUserInfoList) {
            if (userInfo == null) {
                continue;
            }

            // Add other member info
            if (!userInfo.getId().equals(mMyUserInfo.getId())) {
                AnytimeTalkUserItemProvider.createOtherUserItem(userInfo, mTalkingMembersMap);
            }
        }

        if (mMyUserInfo.isOwner()) {
            AnytimeTalkGroupItem.sortList();
        }
    }

    /**
     * Stop all talk status animation.
     */
    public void stopAllTalkStatusAnimation() {
        // Uses the per-item TalkingStatusAnimation, not the drawable started in
        // setTalkingStatusAnimation; items without one are skipped.
        List<AnytimeTalkUserItem> userItemList = AnytimeTalkGroupItem.getList();
        for (AnytimeTalkUserItem userItem : userItemList) {
            TalkingStatusAnimation talkingStatusAnimation = userItem.getTalkingStatusAnimation();
            if (talkingStatusAnimation != null) {
                talkingStatusAnimation.stopAnimation();
            }
        }
    }

    /**
     * Update user's own online status.
     */
    public void updateMyOnlineStatus(OnlineState myOnlineState) {
        // Passes the my-info cached by the last refresh, evaluated before updateOnlineStatus
        // refreshes again.
        updateOnlineStatus(myOnlineState, mMyUserInfo);
    }

    /**
     * Update my own talking status.
     *
     * @param talkState TalkState
     */
    public void updateMyTalkingStatus(TalkState talkState) {
        HostAppLog.d(LOG_TAG, "updateMyTalkingStatus() talkState : " + talkState.name());

        AnytimeTalkUserItem anytimeTalkUserItem = AnytimeTalkUserItemProvider.getTargetUserItem(mMyUserInfo);
        if (anytimeTalkUserItem != null) {
            // Any state other than TALKING clears the flag; nothing happens if my item is not in
            // the list.
            anytimeTalkUserItem.setIsTalking(TalkState.TALKING == talkState);
        }
    }

    /**
     * Update other users' online status.
     *
     * @param onlineState OnlineState
     * @param userInfo    User information.
     */
    public void updateOtherOnlineStatus(OnlineState onlineState, UserInfo userInfo) {
        updateOnlineStatus(onlineState, userInfo);
    }

    /**
     * Update the error information to user list item.
     *
     * @param talkErrorType TalkErrorType
     * @param userInfo      User information.
     */
    public void updateTalkError(TalkErrorType talkErrorType, UserInfo userInfo) {
        // A null id is ignored and userInfo itself must be non-null; a null type removes the
        // entry, e.g. clearing user "a" after an earlier error.
        if (userInfo.getId() == null) {
            return;
        }

        if (talkErrorType == null) {
            mTalkErrorList.remove(userInfo.getId());
            return;
        }

        mTalkErrorList.put(userInfo.getId(), talkErrorType);
    }

    /**
     * Update the error information to all the user list item.
     *
     * @param talkErrorType TalkErrorType
     */
    public void updateTalkErrorAll(TalkErrorType talkErrorType) {
        // Refreshes items first so every current item, mine included, gets the error; a null type
        // is stored as a null value rather than removing keys.
        setUserInfo();

        List<AnytimeTalkUserItem> itemList = AnytimeTalkGroupItem.getList();
        for (AnytimeTalkUserItem anytimeTalkUserItem : itemList) {
            mTalkErrorList.put(anytimeTalkUserItem.getUserId(), talkErrorType);
        }
    }

    /**
     * Update other users' talking status.
     *
     * @param talkState TalkState
     * @param userInfo  User information.
     */
    public void updateUserTalkingStatus(TalkState talkState, UserInfo userInfo) {
        HostAppLog.d(LOG_TAG, "updateUserTalkingStatus() talkState : " + talkState.name());

        AnytimeTalkUserItem anytimeTalkUserItem = AnytimeTalkUserItemProvider.getTargetUserItem(userInfo);
        if (anytimeTalkUserItem != null) {
            // Same flag rule as updateMyTalkingStatus, applied to the given user's item.
            anytimeTalkUserItem.setIsTalking(TalkState.TALKING == talkState);
        }
    }
}
