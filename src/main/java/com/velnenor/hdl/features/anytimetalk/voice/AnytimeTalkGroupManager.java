package com.velnenor.hdl.features.anytimetalk.voice;

import android.content.Context;
import android.net.Uri;

import com.velnenor.anytimetalk.voice.app.CreateGroupCallback;
import com.velnenor.anytimetalk.voice.app.JoinGroupCallback;
import com.velnenor.anytimetalk.voice.app.LeaveGroupCallback;
import com.velnenor.anytimetalk.voice.app.ProtectGroupCallback;
import com.velnenor.anytimetalk.voice.group.data.Group;
import com.velnenor.hdl.core.feature.Feature;
import com.velnenor.hdl.core.utils.HostAppLog;

import java.util.List;

/**
 * Utility class for manipulating Anytime talk groups.
 */
public class AnytimeTalkGroupManager {

    private static final Class<AnytimeTalkGroupManager> LOG_TAG = AnytimeTalkGroupManager.class;

    private AnytimeTalkSettings mAnytimeTalkSettings;
    private final AnytimeTalkVoiceController mAnytimeTalkVoiceController;

    /**
     * AnytimeTalkGroupManager
     *
     * @param context Context
     */
    public AnytimeTalkGroupManager(Context context) {
        // The cast assumes that the feature registered under this key is an
        // AnytimeTalkVoiceController. If it is not, construction fails with a ClassCastException.
        mAnytimeTalkVoiceController = (AnytimeTalkVoiceController) Feature.get("hdl_feature_anytime_talk_voice",
                context);
        mAnytimeTalkSettings = new AnytimeTalkSettings(context);
    }

    /**
     * Callback interface used to notify the result of this class.
     */
    public interface Callback {
        /**
         * Joined to the talk group.
         *
         * @param groupId the group id.
         * @param groupName the group name.
         * @param userName the user name. it can be null.
         */
        void doneJoinGroup(final String groupId, final String groupName, final String userName);

        /**
         * Leaved all talk group.
         */
        void doneLeaveAllGroup();

        /**
         * protected current talk group.
         *
         * @param groupId the protected group id.
         */
        void doneProtectGroup(final String groupId);

        /**
         * The operation failed with the error.
         *
         * @param errorInfo information of error.
         */
        void onError(final ErrorInfo errorInfo);
    }

    /**
     * Kind of error
     */
    public enum ErrorType {
        /** Leave group failed **/
        ERROR_LEAVE_GROUP_FAILED,
        /** Create group failed. **/
        ERROR_CREATE_GROUP_FAILED,
        /** Join group failed. **/
        ERROR_JOIN_GROUP_FAILED,
        /** Protect/Unprotect failed **/
        ERROR_PROTECT_GROUP_FAILED,
    }

    /**
     * Error information sent as callback.
     */
    public static class ErrorInfo {
        private final ErrorType mErrorType;
        private final LeaveGroupCallback.ResultType mLeaveGroupResult;
        private final CreateGroupCallback.ResultType mCreateGroupResult;
        private final JoinGroupCallback.ResultType mJoinGroupResult;
        private final ProtectGroupCallback.ResultType mProtectGroupResult;

        ErrorInfo(final LeaveGroupCallback.ResultType result) {
            mErrorType = ErrorType.ERROR_LEAVE_GROUP_FAILED;
            mLeaveGroupResult = result;
            mCreateGroupResult = null;
            mJoinGroupResult = null;
            mProtectGroupResult = null;
        }

        ErrorInfo(final CreateGroupCallback.ResultType result) {
            mErrorType = ErrorType.ERROR_CREATE_GROUP_FAILED;
            mLeaveGroupResult = null;
            mCreateGroupResult = result;
            mJoinGroupResult = null;
            mProtectGroupResult = null;
        }

        ErrorInfo(final JoinGroupCallback.ResultType result) {
            mErrorType = ErrorType.ERROR_JOIN_GROUP_FAILED;
            mLeaveGroupResult = null;
            mCreateGroupResult = null;
            mJoinGroupResult = result;
            mProtectGroupResult = null;
        }

        ErrorInfo(final ProtectGroupCallback.ResultType result) {
            mErrorType = ErrorType.ERROR_PROTECT_GROUP_FAILED;
            mLeaveGroupResult = null;
            mCreateGroupResult = null;
            mJoinGroupResult = null;
            mProtectGroupResult = result;
        }

        public CreateGroupCallback.ResultType getCreateGroupResult() {
            return mCreateGroupResult;
        }

        /**
         * Gets the error type
         *
         * @return ErrorType
         */
        public ErrorType getErrorType() {
            return mErrorType;
        }

        public JoinGroupCallback.ResultType getJoinGroupResult() {
            return mJoinGroupResult;
        }

        public LeaveGroupCallback.ResultType getLeaveGroupResult() {
            return mLeaveGroupResult;
        }

        public ProtectGroupCallback.ResultType getProtectGroupResult() {
            return mProtectGroupResult;
        }
    }

    /**
     * Disables Antime Talk Feature
     */
    private void disableAnytimeTalk() {
        mAnytimeTalkSettings.setAnytimeTalkEnabled(false);
    }

    private void doneJoinGroup(String groupId, String groupName, String userName, Callback callback) {
        HostAppLog.d(LOG_TAG, "doneJoinGroup groupId:" + groupId + " userName:" + userName);

        // Every notifier accepts a null Callback, so callers may start an operation without
        // listening for its result.
        if (callback != null) {
            callback.doneJoinGroup(groupId, groupName, userName);
        }
    }

    private void doneLeaveAllGroup(Callback callback) {
        HostAppLog.d(LOG_TAG, "doneLeaveAllGroup");

        if (callback != null) {
            callback.doneLeaveAllGroup();
        }
    }

    private void doneProtectGroup(String groupId, Callback callback) {
        HostAppLog.d(LOG_TAG, "doneProtectGroup groupId:" + groupId);

        if (callback != null) {
            callback.doneProtectGroup(groupId);
        }
    }

    /**
     * Returns the name of the first group whose id matches. Returns null for a null id, a null
     * group list, or when no group matches.
     */
    private String getGroupName(String groupId) {
        if (groupId == null) {
            return null;
        }

        List<Group> list = mAnytimeTalkVoiceController.getGroups();
        if (list != null) {
            for (Group g : list) {
                if (groupId.equals(g.getId())) {
                    return g.getName();
                }
            }
        }
        return null;
    }

    /**
     * errorInfo must not be null, because its type is logged before the callback is checked. A
     * null callback quietly drops the error.
     */
    private void onError(ErrorInfo errorInfo, Callback callback) {
        HostAppLog.d(LOG_TAG, "onError " + errorInfo.getErrorType());

        if (callback != null) {
            callback.onError(errorInfo);
        }
    }

    /**
     * If current talking group Id exits, the device will leave the group, and execute action.
     */
    private boolean runAfterLeaveGroup(final Runnable action, final Callback callback) {
        // Every branch that returns true has either run action already or handed it to a
        // LeaveAllGroupCallback, so a false return means action will never run and the caller must
        // report the error itself.
        if (mAnytimeTalkVoiceController.isInitialized()) {
            String groupId = mAnytimeTalkVoiceController.getTargetGroupId();
            // With no current target group, action runs at once on the caller's thread, before
            // this method returns true.
            if (groupId == null) {
                action.run();
                return true;
            }
            HostAppLog.d(LOG_TAG, "leave current group: " + groupId);
            // The leave is asynchronous, and action runs later from LeaveAllGroupCallback once no
            // target group is left. A false return here means the request was refused and no
            // callback will come.
            if (mAnytimeTalkVoiceController.leaveGroup(groupId, new LeaveAllGroupCallback(action, callback))) {
                return true;
            } else {
                HostAppLog.d(LOG_TAG, "failed to leave group : " + groupId);
            }
        } else {
            HostAppLog.d(LOG_TAG, "AnytimeTalkVoiceController is not initialized");
        }
        return false;
    }

    /**
     * This function creates a new group with the specified groupName, and then joins to the group with the specified
     * userName.
     *
     * @param groupId the group ID.
     * @param groupName the group name of the group to be created.
     * @param userName the user name who creates a new group. Callback#doneJoinGroup will be called by the string.
     * @param callback the process result will be notified by the callback.
     */
    public void createAndJoinGroup(final String groupId, final String groupName, final String userName,
            final Callback callback) {
        HostAppLog.d(LOG_TAG, "createAndJoinGroup groupId:" + groupId + " groupName:" + groupName + "userName:"
                + userName);

        // Anytime talk is disabled before any group change starts, and it stays disabled whether
        // the create and join succeed or fail.
        disableAnytimeTalk();

        final CreateGroupCallbackImpl createGroupCallback = new CreateGroupCallbackImpl(groupName, userName, callback);
        // runAfterLeaveGroup can fail synchronously, so there are two error paths: a false return
        // from it, and a false return from createGroup inside the action. Both report
        // CreateGroupCallback UNKNOWN_ERROR.
        if (!runAfterLeaveGroup(new Runnable() {
            @Override
            public void run() {
                boolean ret;
                HostAppLog.d(LOG_TAG, "run createGroup: " + groupId);
                ret = mAnytimeTalkVoiceController.createGroup(groupId, groupName, createGroupCallback);
                if (!ret) {
                    onError(new ErrorInfo(CreateGroupCallback.ResultType.UNKNOWN_ERROR), callback);
                }
            }
        }, callback)) {
            onError(new ErrorInfo(CreateGroupCallback.ResultType.UNKNOWN_ERROR), callback);
        }
    }

    /**
     * This function joins to a group with the specified groupId Uri.
     *
     * @param uri group Uri of the group for joining.
     * @param userName the user name who joins a group. Callback#doneJoinGroup will be called by the string.
     * @param callback the process result will be notified by the callback.
     */
    public void joinToGroup(final Uri uri, final String userName, final Callback callback) {
        HostAppLog.d(LOG_TAG, "joinToGroup uri:" + uri + " userName:" + userName);

        disableAnytimeTalk();

        // The group name is null here because only the Uri is known. It is resolved from the group
        // list once the join succeeds.
        final JoinGroupCallbackImpl joinGroupCallback = new JoinGroupCallbackImpl(null, userName, callback);
        if (!runAfterLeaveGroup(new Runnable() {
            @Override
            public void run() {
                HostAppLog.d(LOG_TAG, "run joinToGroup: " + uri);
                if (!mAnytimeTalkVoiceController.joinToGroup(uri, userName, joinGroupCallback)) {
                    HostAppLog.d(LOG_TAG, "failed to join to group : " + uri);
                    onError(new ErrorInfo(JoinGroupCallback.ResultType.UNKNOWN_ERROR), callback);
                }
            }
        }, callback)) {
            onError(new ErrorInfo(JoinGroupCallback.ResultType.UNKNOWN_ERROR), callback);
        }
    }

    /**
     * This function joins to a group with the specified groupId.
     *
     * @param groupId group ID of the group for joining.
     * @param userName the user name who joins a group. Callback#doneJoinGroup will be called by the string.
     * @param callback the process result will be notified by the callback.
     */
    public void joinToGroup(final String groupId, final String userName, final Callback callback) {
        HostAppLog.d(LOG_TAG, "joinToGroup groupId:" + groupId + " userName:" + userName);

        disableAnytimeTalk();

        // The group name is null here, so it is resolved by id once the join succeeds.
        final JoinGroupCallbackImpl joinGroupCallback = new JoinGroupCallbackImpl(null, userName, callback);
        if (!runAfterLeaveGroup(new Runnable() {
            @Override
            public void run() {
                HostAppLog.d(LOG_TAG, "run joinToGroup: " + groupId);
                if (!mAnytimeTalkVoiceController.joinToGroup(groupId, userName, joinGroupCallback)) {
                    HostAppLog.d(LOG_TAG, "failed to join to group : " + groupId);
                    onError(new ErrorInfo(JoinGroupCallback.ResultType.UNKNOWN_ERROR), callback);
                }
            }
        }, callback)) {
            onError(new ErrorInfo(JoinGroupCallback.ResultType.UNKNOWN_ERROR), callback);
        }
    }

    /**
     * This function leaves all joined groups for cleanup.
     *
     * @param callback the process result will be notified by the callback. callback.doneLeaveAllGroup will be called
     *            when all groups are left.
     */
    public void leaveAllGroup(final Callback callback) {
        // The action only reports completion. Leaving is done by runAfterLeaveGroup and
        // LeaveAllGroupCallback, so success is reported only once there is no target group.
        if (!runAfterLeaveGroup(new Runnable() {
            @Override
            public void run() {
                doneLeaveAllGroup(callback);
            }
        }, callback)) {
            onError(new ErrorInfo(LeaveGroupCallback.ResultType.UNKNOWN_ERROR), callback);
        }
    }

    /**
     * This function protects the group with the specified groupId.
     *
     * @param groupId group ID of the group to be protect.
     * @param callback the process result will be notified by the callback.
     */
    public void protectGroup(final String groupId, final Callback callback) {
        HostAppLog.d(LOG_TAG, "protectGroup groupId:" + groupId);

        // Protecting does not leave any group first and does not change the Anytime talk enabled
        // setting. A false return means no result will arrive from the callback.
        if (!mAnytimeTalkVoiceController.protectGroup(groupId, new ProtectGroupCallbackImpl(callback))) {
            onError(new ErrorInfo(ProtectGroupCallback.ResultType.UNKNOWN_ERROR), callback);
        }
    }

    /**
     * This function unprotects the group with the specified groupId.
     *
     * @param groupId group ID of the group to be unprotect.
     * @param callback the process result will be notified by the callback.
     */
    public void unprotectGroup(final String groupId, final Callback callback) {
        HostAppLog.d(LOG_TAG, "UnprotectGroup groupId:" + groupId);

        // Any result type other than PROTECT_SUCCEEDED and UNPROTECT_SUCCEEDED is reported through
        // onError with a ProtectGroupCallback result.
        if (!mAnytimeTalkVoiceController.unprotectGroup(groupId, new ProtectGroupCallbackImpl(callback))) {
            onError(new ErrorInfo(ProtectGroupCallback.ResultType.UNKNOWN_ERROR), callback);
        }
    }

    /**
     * Handles the result of createGroup and, on success, moves on to joining the new group under
     * the stored user name.
     */
    private class CreateGroupCallbackImpl implements CreateGroupCallback {

        private final String mGroupName;
        private final String mUserName;

        private final Callback mCallback;

        CreateGroupCallbackImpl(final String groupName, final String userName, final Callback callback) {
            mGroupName = groupName;
            mUserName = userName;
            mCallback = callback;
        }

        @Override
        public void onResult(final ResultType type, final String groupId) {
            HostAppLog.d(LOG_TAG, "CreateGroupCallback :" + type);

            switch (type) {
                case SUCCEEDED:
                    HostAppLog.d(LOG_TAG, "CreateGroupCallback joinToGroup:" + groupId);
                    // Joining starts only after the create succeeds. Its boolean result is
                    // ignored, so if the join is refused, no Callback method is called for this
                    // request. The given groupName is passed on, so the join does not look the
                    // name up.
                    mAnytimeTalkVoiceController.joinToGroup(groupId, mUserName, new JoinGroupCallbackImpl(
                            mGroupName, mUserName, mCallback));
                    break;
                default:
                    onError(new ErrorInfo(type), mCallback);
                    break;
            }
        }
    }

    /**
     * Converts a join result into doneJoinGroup or onError on the given Callback.
     */
    private class JoinGroupCallbackImpl implements JoinGroupCallback {

        private final String mGroupName;
        private final String mUserName;

        private final Callback mCallback;

        JoinGroupCallbackImpl(final String groupName, final String userName, final Callback callback) {
            mGroupName = groupName;
            mUserName = userName;
            mCallback = callback;
        }

        @Override
        public void onResult(final ResultType type, final String groupId) {
            HostAppLog.d(LOG_TAG, "JoinGroupCallback :" + type + " groupId:" + groupId);

            switch (type) {
                case SUCCEEDED:
                    // A null mGroupName means the caller joined by id or Uri. The name is then
                    // looked up in the controller's group list, and "-" is used when the group is
                    // not found, so doneJoinGroup always receives a non-null name.
                    String groupName = mGroupName;
                    if (groupName == null) {
                        groupName = getGroupName(groupId);
                        if (groupName == null) {
                            groupName = "-";
                        }
                    }

                    doneJoinGroup(groupId, groupName, mUserName, mCallback);
                    break;
                default:
                    onError(new ErrorInfo(type), mCallback);
                    break;
            }
        }
    }

    /**
     * Leaves groups one at a time until there is no target group, and then runs the pending
     * action. The groupId argument passed to onResult is not used; the next group to leave is read
     * again from the controller each time.
     */
    private class LeaveAllGroupCallback implements LeaveGroupCallback {

        private Runnable mNextAction;

        private final Callback mCallback;

        LeaveAllGroupCallback(final Runnable nextAction, final Callback callback) {
            mNextAction = nextAction;
            mCallback = callback;
        }

        @Override
        public void onResult(final ResultType type, final String gourpId) {
            HostAppLog.d(LOG_TAG, "LeaveAllGroupCallback :" + type);

            switch (type) {
                case SUCCEEDED:
                    // If the controller is no longer initialized after a successful leave, the
                    // chain stops quietly: neither mNextAction nor any Callback method is called,
                    // so the caller gets no result.
                    if (!mAnytimeTalkVoiceController.isInitialized()) {
                        return;
                    }
                    // The target group is read again after each successful leave, and this same
                    // callback is reused for the next leave. This repeats until getTargetGroupId
                    // returns null, so groups that are still joined are left one after another.
                    String groupId = mAnytimeTalkVoiceController.getTargetGroupId();
                    if (groupId != null) {
                        HostAppLog.d(LOG_TAG, "LeaveAllGroupCallback leave current group: " + groupId);
                        // The return value is ignored. If this leave is refused, no further result
                        // arrives and mNextAction never runs.
                        mAnytimeTalkVoiceController.leaveGroup(groupId, this);
                    } else {
                        // Anytime talk is disabled again just before the next action. The public
                        // methods already disabled it before the first leave, but leaveAllGroup
                        // did not.
                        disableAnytimeTalk();
                        mNextAction.run();
                    }
                    break;
                default:
                    // A failed leave aborts the chain. The pending action is dropped and only
                    // onError is reported, carrying the leave result type.
                    onError(new ErrorInfo(type), mCallback);
                    break;
            }
        }
    }

    private class ProtectGroupCallbackImpl implements ProtectGroupCallback {
        private final Callback mCallback;

        ProtectGroupCallbackImpl(final Callback callback) {
            mCallback = callback;
        }

        @Override
        public void onResult(final ResultType type, final String groupId) {
            HostAppLog.d(LOG_TAG, "ProtectGroupCallback :" + type);

            switch (type) {
                // A successful protect notifies doneProtectGroup and then falls through to the
                // unprotect case. A successful unprotect notifies nothing at all, so
                // unprotectGroup callers hear back only on error.
                case PROTECT_SUCCEEDED:
                    doneProtectGroup(groupId, mCallback);
                    // through down.
                case UNPROTECT_SUCCEEDED:
                    // do nothing.
                    break;
                default:
                    onError(new ErrorInfo(type), mCallback);
                    break;
            }
        }
    }
}
