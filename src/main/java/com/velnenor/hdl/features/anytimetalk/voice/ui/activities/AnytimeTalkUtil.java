/*
 * Answers questions about the controller's current target group from the local user's point of
 * view: the user's own id, how many others are online or talking, and whether the user is online.
 * Each query reads the target group id again and returns null, zero or false as soon as any lookup
 * is missing. Between startListen and stopListen one connection listener is registered. It
 * forwards changes in the user's own online state as onMyOnline or onMyOffline, and every other
 * event it handles as onMemberStateChanged.
 */
package com.velnenor.hdl.features.anytimetalk.voice.ui.activities;

import android.content.Context;

import com.velnenor.anytimetalk.voice.app.OnlineState;
import com.velnenor.anytimetalk.voice.connection.ConnectionEventListener;
import com.velnenor.anytimetalk.voice.user.data.UserInfo;
import com.velnenor.hdl.core.feature.Feature;
import com.velnenor.hdl.features.anytimetalk.voice.AnytimeTalkVoiceController;
import com.velnenor.hdl.features.anytimetalk.voice.BaseConnectionEventListener;

import java.util.Iterator;
import java.util.List;

public class AnytimeTalkUtil {

    /**
     * stopListen treats a null callback as meaning no listener is registered.
     */
    private Callback mCallback = null;

    public interface Callback {
        void onMyOnline();
        void onMyOffline();
        void onMemberStateChanged();
    }

    private Context mContext;
    private AnytimeTalkVoiceController mAnytimeTalkVoiceController;

    public AnytimeTalkUtil(final Context context) {
        mContext = context;
        mAnytimeTalkVoiceController =
                (AnytimeTalkVoiceController) Feature.get("hdl_feature_anytime_talk_voice",
                        mContext);
    }

    public String getMyUserId() {
        String groupId = mAnytimeTalkVoiceController.getTargetGroupId();
        if (groupId == null) {
            return null;
        }

        UserInfo myUser = mAnytimeTalkVoiceController.getMyUserInfo(groupId);
        if (myUser == null) {
            return null;
        }
        return myUser.getId();
    }

    /**
     * Get the number of online users in the group except me
     * @return the number of online users or zero if the group does not exists
     */
    public int getOtherOnlineCount() {
        String groupId = mAnytimeTalkVoiceController.getTargetGroupId();
        if (groupId == null) {
            return 0;
        }

        String myUserId = getMyUserId();
        if (myUserId == null) {
            return 0;
        }

        List<UserInfo> userList = mAnytimeTalkVoiceController.getGroupUsers(groupId);
        if (userList == null) {
            return 0;
        }

        int onlineCount = 0;
        Iterator<UserInfo> iterator = userList.iterator();
        while (iterator.hasNext()) {
            UserInfo user = iterator.next();
            if (user == null) {
                continue;
            }

            String userId = user.getId();
            // The local user is left out of the count; a null entry in the list was skipped above.
            if (userId.equals(myUserId)) {
                continue;
            }

            String userIdToTrust = user.getId();
            // Each user's online state is asked from the controller for this group, rather than
            // read from the UserInfo entry.
            if (mAnytimeTalkVoiceController.getOnlineState(
                    groupId, userIdToTrust) == OnlineState.ONLINE) {
                onlineCount++;
            }
        }

        return onlineCount;
    }

    /**
     * Get the number of talking in the group except me
     * @return the number of talking or zero if the group does not exists
     */
    public int getOtherTalkingCount() {
        String groupId = mAnytimeTalkVoiceController.getTargetGroupId();
        if (groupId == null) {
            return 0;
        }

        List<String> talkingList = mAnytimeTalkVoiceController.getTalkingMembers(groupId);
        if (talkingList == null) {
            return 0;
        }

        String myUserId = getMyUserId();
        if (myUserId == null) {
            return 0;
        }

        int listSize = talkingList.size();
        // The local user is subtracted at most once. For example, a list of a, b and the local
        // user gives 3 - 1 = 2, while a list of a and b alone gives 2.
        if (talkingList.contains(myUserId)) {
            return listSize - 1;
        }

        return listSize;
    }

    public boolean isMyOnline() {
        boolean result = false;

        String groupId = mAnytimeTalkVoiceController.getTargetGroupId();
        if (groupId == null) {
            return false;
        }

        UserInfo myUser = mAnytimeTalkVoiceController.getMyUserInfo(groupId);
        if (myUser == null) {
            return false;
        }

        // Unlike getOtherOnlineCount, this reads the state stored on the user's own UserInfo.
        if (myUser.getOnlineState() == OnlineState.ONLINE) {
            result = true;
        }
        return result;
    }

    /**
     * The listener is created once per instance, so the same object that was registered is the one
     * unregistered.
     */
    private ConnectionEventListener mConnectionEventListener = new BaseConnectionEventListener() {
        @Override
        public void onMyOnlineStateChanged(String groupId, OnlineState state) {
            if (mCallback != null) {
                // Any state other than ONLINE is reported as offline.
                if (state == OnlineState.ONLINE) {
                    mCallback.onMyOnline();
                } else {
                    mCallback.onMyOffline();
                }
            }
        }

        @Override
        public void onExpiredAccessIdRemoved(String accessId, String userId, int stringRess) {
            if (mCallback != null) {
                mCallback.onMemberStateChanged();
            }
        }

        @Override
        public void onMyTalkStarted(String groupId) {
            if (mCallback != null) {
                mCallback.onMemberStateChanged();
            }
        }

        @Override
        public void onMyTalkStopped(String groupId) {
            if (mCallback != null) {
                mCallback.onMemberStateChanged();
            }
        }

        @Override
        public void onOnlineStateChanged(String groupId, UserInfo userInfo) {
            if (mCallback != null) {
                mCallback.onMemberStateChanged();
            }
        }

        @Override
        public void onTalkStarted(String groupId, UserInfo userInfo) {
            if (mCallback != null) {
                mCallback.onMemberStateChanged();
            }
        }

        @Override
        public void onTalkStopped(String groupId, UserInfo userInfo) {
            if (mCallback != null) {
                mCallback.onMemberStateChanged();
            }
        }

        @Override
        public void onUserFound(String groupId, UserInfo user) {
            if (mCallback != null) {
                mCallback.onMemberStateChanged();
            }
        }

        @Override
        public void onUserLeft(String groupId, String userId) {
            if (mCallback != null) {
                mCallback.onMemberStateChanged();
            }
        }
    };

    public void startListen(Callback callback) {
        // Calling stopListen first keeps the listener from being registered twice, and replaces
        // any earlier callback.
        stopListen(); //Make sure not already listening

        mCallback = callback;
        mAnytimeTalkVoiceController.registerConnectionEventListener(
                mConnectionEventListener);
    }

    public void stopListen() {
        if (mCallback == null) {
            return;
        }

        // The callback is cleared before unregistering, so events that arrive in between are
        // dropped by the null checks in the listener.
        mCallback = null;
        mAnytimeTalkVoiceController.unregisterConnectionEventListener(
                mConnectionEventListener);
    }
}
