/*
 * Runs the group-join step of the Anytime Talk setup stepper: it reads the target group from the
 * launching intent, starts a join through AnytimeTalkGroupManager and shows a waiting dialog until
 * the callback answers. On success it records the user's own info and listens to
 * AnytimeTalkMemberListManager, so the member list view grows as members change. On failure it
 * shows a toast and goes back to the invitation landing view or to the create/join step. The join
 * state is shared by the callbacks and decides whether the "added to group" text and check icon
 * are shown.
 */
package com.velnenor.hdl.features.anytimetalk.voice.ui.activities;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.velnenor.anytimetalk.voice.app.JoinGroupCallback;
import com.velnenor.anytimetalk.voice.app.OnlineState;
import com.velnenor.anytimetalk.voice.user.data.UserInfo;
import com.velnenor.hdl.core.utils.HostAppLog;
import com.velnenor.hdl.features.anytimetalk.voice.AnytimeTalkGroupManager;
import com.velnenor.hdl.features.anytimetalk.voice.AnytimeTalkMemberListManager;
import com.velnenor.hdl.features.anytimetalk.voice.R;
import com.velnenor.hdl.features.anytimetalk.voice.ui.fragments.WaitingMessageDialogCreator;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class AnytimeTalkJoinGroupActivity extends AnytimeTalkSetupStepperBaseActivity {
    /**
     * Passed to setStepIndicatorPosition to mark this screen's place in the setup stepper.
     */
    public static final int PAGE_NUMBER = 1;

    private static final Class<AnytimeTalkJoinGroupActivity> LOG_TAG = AnytimeTalkJoinGroupActivity.class;
    /**
     * Separator between member display names in the members text view.
     */
    private static final String LINE_FEED = "\n";

    private Dialog mWaitingMessageDialog;
    private AnytimeTalkGroupManager mAnytimeTalkGroupManager;
    private AnytimeTalkMemberListManager mAnytimeTalkMemberListManager;

    private String mUserName;
    private TextView mMyNameView;
    private TextView mMembersNameView;

    private JoinState mJoinState = JoinState.IDLE;
    /**
     * Accumulates the other members across updates; entries are added but never removed here, so a
     * member who leaves stays listed.
     */
    private Set<UserInfo> mUserInfoSet = new HashSet<>();
    /**
     * Set only when the join succeeds, before member updates start; updateMemberList reads it and
     * relies on that order.
     */
    private UserInfo mMyUserInfo;
    private boolean mIsFromInvitation;

    private enum JoinState {
        IDLE,
        JOINING,
        JOINED,
        /**
         * Reached when the group is reported protected; updateViewByJoinState has no case for it,
         * so the visibility of the views is left as it was.
         */
        PROTECTED,
        ERROR,
    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Colouring the navigation bar needs Lollipop or later, and
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set for setNavigationBarColor to take effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setNavigationBarColor(ContextCompat.getColor(this, R.color.anytime_talk_primary_color));
        }

        setFullscreenContentView(R.layout.activity_anytime_talk_join_group);

        mJoinState = JoinState.IDLE;
        mAnytimeTalkGroupManager = new AnytimeTalkGroupManager(this);
        mAnytimeTalkMemberListManager = new AnytimeTalkMemberListManager(this);
        mWaitingMessageDialog = WaitingMessageDialogCreator.create(this, getAppString(R.string.strings_att_please_wait_txt));

        Intent intent = getIntent();
        mUserName = intent.getStringExtra("key_google_account");
        String groupId = intent.getStringExtra("key_group_id");
        // A URI takes priority over the group id when both are present.
        Uri uri = intent.getParcelableExtra("key_uri");
        mIsFromInvitation = intent.getBooleanExtra("key_is_invited", false);

        mMyNameView = (TextView) findViewById(R.id.my_name);
        mMembersNameView = (TextView) findViewById(R.id.members_name);

        setStepIndicatorPosition(PAGE_NUMBER);
        setStepIndicatorState(true);
        // Back is disabled while next is enabled from the start, so the user can move on before
        // the join finishes.
        setBackButtonState(false, false);
        setNextButtonState(true, true);

        // Shown before the join starts and dismissed in either callback branch, or in onDestroy if
        // the activity goes away first.
        mWaitingMessageDialog.show();

        if (uri != null) {
            joinToGroup(uri);
        } else {
            joinToGroup(groupId);
        }

        // Runs right after the join request is issued, while the state is JOINING, so the
        // confirmation views start out invisible.
        updateViewByJoinState();
        setCheckMarkClickEvent();
    }

    @Override
    protected void updateAllText() {
        TextView createNewGroupTxt = (TextView) findViewById(R.id.create_new_group_txt);
        if (createNewGroupTxt != null) {
            createNewGroupTxt.setText(getAppString(R.string.strings_att_initial_setup_btn_join_txt));
        }

        TextView addedToGroupTxt = (TextView) findViewById(R.id.added_to_group_txt);
        if (addedToGroupTxt != null) {
            addedToGroupTxt.setText(getAppString(R.string.strings_att_initial_setup_you_added_talk_group_txt));
        }
    }

    @Override
    protected void updateDrawables() {
        ImageView imageView = (ImageView) findViewById(R.id.image_view);
        setImageDrawable(imageView, R.string.figure_talk_c_member);

        imageView = (ImageView) findViewById(R.id.setup_check_icn);
        setImageDrawable(imageView, R.string.icon_oobe_check_ripple);
    }

    private void joinToGroup(Uri uri) {
        HostAppLog.d(LOG_TAG, "joinToGroup uri:" + uri);
        // Set before the request so the state is JOINING even if the callback fires at once.
        mJoinState = JoinState.JOINING;
        mAnytimeTalkGroupManager.joinToGroup(uri, mUserName, new JoinToGroupCallback());
    }

    private void joinToGroup(String groupId) {
        HostAppLog.d(LOG_TAG, "joinToGroup groupId:" + groupId);
        mJoinState = JoinState.JOINING;

        mAnytimeTalkGroupManager.joinToGroup(groupId, mUserName, new JoinToGroupCallback());
    }

    private void dismissWaitingMessageDialog() {
        mWaitingMessageDialog.dismiss();
    }

    /**
     * Fills the list once straight away, then refreshes it on every member change; a
     * protected-group event instead ends this step.
     */
    private void startMemberListUpdating() {
        updateMemberList();

        mAnytimeTalkMemberListManager.startListen(new AnytimeTalkMemberListManager.Callback() {
            @Override
            public void onMyOnlineStateChanged(String myUserId, OnlineState onlineState) {
                // Not required
            }

            @Override
            public void onMemberStateChanged(String memberUserId) {
                updateMemberList();
            }

            @Override
            public void onGroupProtected(String groupId) {
                mJoinState = JoinState.PROTECTED;
                updateViewByJoinState();
                // Leaves for the voice stamp screen, just as next would, but first stops
                // listening.
                endProcess();
            }
        });
    }

    private void stopMemberListUpdating() {
        mAnytimeTalkMemberListManager.stopListen();
    }

    private void updateMemberList() {
        // Posted to the UI thread because it touches views and may be triggered from manager
        // callbacks.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String myUserId = mMyUserInfo.getId();
                // Without an id, self could not be told apart from the other members, so nothing
                // is updated.
                if (myUserId == null) {
                    return;
                }

                // Collect the other members; self is shown separately.
                List<UserInfo> userInfoList = mAnytimeTalkMemberListManager.getUserList();
                if (userInfoList == null) {
                    return;
                }

                for (UserInfo userInfo : userInfoList) {
                    if (userInfo == null) {
                        continue;
                    }

                    if (myUserId.equals(userInfo.getId())) {
                        continue;
                    }

                    // Skips members already present according to UserInfo equality, so repeated
                    // notifications do not add duplicates.
                    if (mUserInfoSet.contains(userInfo)) {
                        continue;
                    }

                    mUserInfoSet.add(userInfo);
                }

                StringBuilder stringBuilder = new StringBuilder();

                // HashSet order is not defined, so the displayed order of names may differ between
                // updates.
                Iterator<UserInfo> iterator = mUserInfoSet.iterator();
                while (iterator.hasNext()) {
                    UserInfo userInfo = iterator.next();
                    stringBuilder.append(userInfo.getDisplayName()).append(LINE_FEED);
                }

                // Drops the trailing line feed: names "Ann" and "Bob" give "Ann\nBob\n", length 8,
                // cut to 7, "Ann\nBob". An empty set stays empty.
                if (stringBuilder.length() >= 1) {
                    stringBuilder.setLength(stringBuilder.length() - 1);
                }

                mMyNameView.setText(mMyUserInfo.getDisplayName());
                mMembersNameView.setText(stringBuilder.toString());
            }
        });
    }

    /**
     * Back is ignored, so this step is only left by next, the check mark, a protected group or an
     * error.
     */
    @Override
    public void onBackPressed() {
        // do nothing
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Stops member updates and closes the dialog so neither outlives the activity.
        stopMemberListUpdating();
        dismissWaitingMessageDialog();
    }

    private void updateViewByJoinState() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only JOINED shows the confirmation text and check icon; IDLE, JOINING and ERROR
                // hide them.
                int visibility = View.INVISIBLE;

                switch (mJoinState) {
                    case IDLE:
                        visibility = View.INVISIBLE;
                        break;
                    case JOINING:
                        visibility = View.INVISIBLE;
                        break;
                    case JOINED:
                        visibility = View.VISIBLE;
                        break;
                    case ERROR:
                        visibility = View.INVISIBLE;
                        break;
                    // PROTECTED lands here and returns without changing the visibility.
                    default:
                        return;
                }

                TextView addedToGroupTxt = (TextView) findViewById(R.id.added_to_group_txt);
                addedToGroupTxt.setVisibility(visibility);

                ImageView setupCheckIcn = (ImageView) findViewById(R.id.setup_check_icn);
                setupCheckIcn.setVisibility(visibility);
            }
        });
    }

    private void endProcess() {
        HostAppLog.d(LOG_TAG, "endProcess JoinState:" + mJoinState);
        stopMemberListUpdating();
        gotoNextActivity();
    }

    private void gotoNextActivity() {
        // The true flag is passed to the voice stamp screen's launcher; finish removes this step
        // from the back stack.
        gotoVoiceStampActivity(this, true);
        finish();
    }

    private void gotoPreviousActivity() {
        // An invitation-started flow returns to the landing view; otherwise the user returns to
        // the create/join step with the same account name.
        if (mIsFromInvitation) {
            gotoLandingView(this);
        } else {
            gotoCreateJoinActivity(this, true, mUserName);
        }
        finish();
    }

    @Override
    public void onNextButtonClick(View view) {
        gotoNextActivity();
    }

    private void handleError(AnytimeTalkGroupManager.ErrorInfo errorInfo) {
        JoinGroupCallback.ResultType resultType = errorInfo.getJoinGroupResult();
        // Used when the result type is null or not one of the cases mapped below.
        int messageId = R.string.strings_att_initial_setup_join_group_error_toast_txt;

        if (resultType != null) {
            switch (resultType) {
                case MEMBER_OVER_LIMIT:
                    messageId = R.string.strings_att_initial_setup_maximum_numbers_txt;
                    break;
                case INVALID_GROUP_ID:
                // An unknown error shows the same "not existing" message as an invalid group id.
                case UNKNOWN_ERROR:
                    messageId = R.string.strings_att_initial_setup_not_existing_txt;
                    break;
                default:
                    break;
            }
        }

        showToast(getAppString(messageId), Toast.LENGTH_LONG);
        // Every error leaves this screen, so the join is not retried here.
        gotoPreviousActivity();
    }

    private void setCheckMarkClickEvent() {
        View checkMark = findViewById(R.id.setup_check_icn);

        checkMark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The check icon acts as a second next button and is visible only once joined.
                gotoNextActivity();
            }
        });
    }

    /**
     * Handles the result of either join request; the leave and protect results are not used on
     * this screen.
     */
    private class JoinToGroupCallback implements AnytimeTalkGroupManager.Callback {
        @Override
        public void doneJoinGroup(String groupId, String groupName, String voiceStampChannelId) {
            mJoinState = JoinState.JOINED;
            dismissWaitingMessageDialog();
            updateViewByJoinState();
            // Must be read before startMemberListUpdating, because updateMemberList reads
            // mMyUserInfo right away.
            mMyUserInfo = mAnytimeTalkMemberListManager.getMyUserInfo();
            startMemberListUpdating();
        }

        @Override
        public void doneLeaveAllGroup() {

        }

        @Override
        public void doneProtectGroup(String groupId) {

        }

        @Override
        public void onError(AnytimeTalkGroupManager.ErrorInfo errorInfo) {
            // The error view update runs before handleError shows the toast and moves to the
            // previous screen.
            mJoinState = JoinState.ERROR;
            dismissWaitingMessageDialog();
            updateViewByJoinState();
            handleError(errorInfo);
        }
    }
}
