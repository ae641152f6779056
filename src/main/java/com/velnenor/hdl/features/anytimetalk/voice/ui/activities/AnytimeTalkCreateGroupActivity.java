/*
 * Creates a new voice group, or reuses a group id passed in the intent, then asks the controller
 * for an invitation URI and shows it as a QR code with the screen at full brightness. Control runs
 * onCreate → createAndJoinGroup → doneJoinGroup → createQrUrl → doneCreateAndJoinGroup, which
 * starts member-list listening so each member change rebuilds the list. The manager callbacks
 * share mGroupId, mGroupState and mMyUserInfo. The Next button stops listening and protects the
 * group, and a successful protect leads to endProcess and the next screen. Outside the setup flow,
 * the group is unprotected in onStart and protected in onStop. Creation, URI and protect failures
 * show a toast and go back.
 */
package com.velnenor.hdl.features.anytimetalk.voice.ui.activities;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.velnenor.anytimetalk.voice.app.OnlineState;
import com.velnenor.anytimetalk.voice.app.UrlEventCallback;
import com.velnenor.anytimetalk.voice.user.data.UserInfo;
import com.velnenor.hdl.core.utils.HostAppLog;
import com.velnenor.hdl.features.anytimetalk.voice.AnytimeTalkGroupManager;
import com.velnenor.hdl.features.anytimetalk.voice.AnytimeTalkMemberListManager;
import com.velnenor.hdl.features.anytimetalk.voice.AnytimeTalkSettings;
import com.velnenor.hdl.features.anytimetalk.voice.R;
import com.velnenor.hdl.features.anytimetalk.voice.ui.adapter.AnytimeTalkMemberListAdapter;
import com.velnenor.hdl.features.anytimetalk.voice.ui.fragments.WaitingMessageDialogCreator;
import com.velnenor.hdl.features.anytimetalk.voice.utils.BarcodeUtil;
import com.velnenor.hdl.features.anytimetalk.voice.utils.GuestIdComparator;
import com.velnenor.hdl.features.anytimetalk.voice.utils.ViewUtil;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Activity to create a group and display its invitation QR code.
 */

public class AnytimeTalkCreateGroupActivity extends AnytimeTalkSetupStepperBaseActivity {

    /**
     * Step shown by the step indicator in setup mode, passed to setStepIndicatorPosition in
     * onCreate.
     */
    public static final int PAGE_NUMBER = 1;
    /**
     * HostAppLog takes this class object as its tag.
     */
    private static final Class<AnytimeTalkCreateGroupActivity> LOG_TAG = AnytimeTalkCreateGroupActivity.class;

    private AnytimeTalkGroupManager mAnytimeTalkGroupManager;
    private AnytimeTalkMemberListAdapter mAnytimeTalkMemberListAdapter;
    private AnytimeTalkMemberListManager mAnytimeTalkMemberListManager;
    private Dialog mWaitingMessageDialog;
    private String mUserName;
    /**
     * Stays null until the intent supplies an id or the URI step succeeds; protectGroup,
     * unprotectGroup, isProtected and the share link each check it first.
     */
    private String mGroupId = null;
    /**
     * Set in onCreate from the key_show_page_number extra, which defaults to true; it controls
     * back-button blocking, where Next leads, and whether onStart/onStop change protection.
     */
    private boolean mIsInOobe = false;
    /**
     * Filled in doneCreateAndJoinGroup; updateMemberList and isMemberJoinedOrInvited use its id to
     * tell the user apart from other members.
     */
    private UserInfo mMyUserInfo;
    /**
     * Collects the ids of members other than the user across refreshes; entries are never removed.
     */
    private Set<String> mUserIdSet = new HashSet<>();
    private View mBackButton;
    /**
     * Set by each stage's callbacks and written to the log in endProcess.
     */
    private GroupState mGroupState = GroupState.IDLE;

    /**
     * Progress of this screen's group: IDLE before any request, CREATING while creation is
     * pending, CREATED once joined or when the id came from the intent, PROTECTED after a protect
     * succeeds, ERROR after any manager failure.
     */
    private enum GroupState {
        IDLE,
        CREATING,
        CREATED,
        PROTECTED,
        ERROR
    }

    /**
     * Marks CREATING and shows the waiting dialog, which stays up until the QR image is set or an
     * error dismisses it.
     */
    private void createAndJoinGroup() {
        mGroupState = GroupState.CREATING;
        mWaitingMessageDialog.show();

        // A random UUID gives each call a new group id; the fixed name and the intent's account
        // name go with it.
        String groupId = UUID.randomUUID().toString();
        String groupName = "my_group";
        String userName = mUserName;
        mAnytimeTalkGroupManager.createAndJoinGroup(groupId, groupName, userName,
                new AnytimeTalkGroupManager.Callback() {
                    @Override
                    public void doneJoinGroup(String s, String s1, String s2) {
                        mGroupState = GroupState.CREATED;
                        // The id reported back in the callback's first argument, not the local
                        // groupId, is the one carried into the URI step.
                        createQrUrl(s);
                    }

                    // Protect and leave events do not concern creation, so these handlers are
                    // empty.
                    @Override
                    public void doneProtectGroup(String s) {

                    }

                    @Override
                    public void doneLeaveAllGroup() {

                    }

                    @Override
                    public void onError(AnytimeTalkGroupManager.ErrorInfo errorInfo) {
                        mGroupState = GroupState.ERROR;
                        // The dialog is closed before handleError navigates away.
                        mWaitingMessageDialog.dismiss();
                        handleError(errorInfo);
                    }
                });
    }


    /**
     * Builds the query key with BarcodeUtil, then asks the controller for an invitation URI for
     * this package and group. Only a CREATE_URL_SUCCEEDED result continues to
     * doneCreateAndJoinGroup; other single-URI results are only logged, and the map form of
     * onSuccess does nothing.
     */
    private void createQrUrl(final String groupId) {
        final String packageName = getPackageName();
        String queryKey = BarcodeUtil.getQueryKeyValue(this, mAnytimeTalkVoiceController);

        mAnytimeTalkVoiceController.createRoomInvitationUri(packageName, queryKey, groupId, new UrlEventCallback() {
            @Override
            public void onSuccess(ResultType resultType, Uri uri) {
                HostAppLog.d(LOG_TAG, "createQrUrl resultType: " + resultType + " Uri: " + uri);
                switch (resultType) {
                    case CREATE_URL_SUCCEEDED: {
                        doneCreateAndJoinGroup(groupId, uri);
                        break;
                    }
                }
            }

            @Override
            public void onSuccess(final ResultType result, Map<String, Uri> results) {
            }

            @Override
            public void onError(ResultType resultType) {
                // URI failures show the creation-error toast and leave the screen through
                // gotoPreviousActivity.
                roomInvitationUriError(resultType);
            }
        });
    }

    /**
     * Records the group, starts member listening and renders the QR bitmap on the calling thread,
     * then posts the view changes with runOnUiThread so they run on the main thread whichever
     * thread delivered the callback.
     */
    private void doneCreateAndJoinGroup(final String groupId, final Uri uri) {
        final Resources resources = getResources();
        // Side length of the square QR image, in pixels, from a dimension resource.
        final int qrSize = resources.getDimensionPixelSize(R.dimen.anytime_talk_setup_qr_code_size_dp);

        mGroupId = groupId;
        // Has to come before startMemberListUpdating, whose first refresh uses it to skip or flag
        // the user's own entry.
        mMyUserInfo = mAnytimeTalkMemberListManager.getMyUserInfo();
        startMemberListUpdating();
        final Bitmap bmp = BarcodeUtil.generateQRCodeImage(uri.toString(), qrSize);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ImageView image = (ImageView) findViewById(R.id.qr_code);
                image.setImageBitmap(bmp);
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                // The window brightness range is 0 to 1, so 1 is the maximum.
                lp.screenBrightness = 1;
                getWindow().setAttributes(lp);
                // Closed only once the QR image is in place.
                mWaitingMessageDialog.dismiss();
            }
        });
    }

    /**
     * Logs the result type and shows the invitation-URL error text as a long toast; it does not
     * navigate.
     */
    private void dynamicUrlError(UrlEventCallback.ResultType resultType) {
        HostAppLog.d(LOG_TAG, "dynamicUrlError resultType: " + resultType);
        showToast(getAppString(R.string.strings_att_oobe_invitation_url_error_txt), Toast.LENGTH_LONG);
    }

    /**
     * Acts only in setup mode, and only when the button's current state differs from the request;
     * for example, enable=true on an already enabled button returns at once. The same flag goes to
     * both arguments of setBackButtonState.
     */
    private void enableBackButton(boolean enable) {
        if (!mIsInOobe) {
            return;
        }
        if (enable) {
            if (mBackButton.isEnabled()) {
                return;
            }
        } else {
            if (!mBackButton.isEnabled()) {
                return;
            }
        }
        setBackButtonState(enable, enable);
    }

    /**
     * Stops listening, and in setup mode saves the current user-list size, the user's own entry
     * included, into default SharedPreferences under the analytics key. Then it moves to the next
     * screen.
     */
    private void endProcess() {

        HostAppLog.d(LOG_TAG, "endProcess GroupState:" + mGroupState);
        stopMemberListUpdating();
        boolean isInOobe = mIsInOobe;

        if (isInOobe) {
            List<UserInfo> userList = mAnytimeTalkMemberListManager.getUserList();
            if (userList != null) {
                SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                pref.edit().putInt(getAppString(R.string.analytics_key_daily_member_count_at_protected), userList.size()).apply();
            }
        }
        gotoNextActivity();
    }

    private void gotoLandingView() {
        gotoLandingView(this);
        finish();
    }

    /**
     * Setup mode leads to the voice stamp screen, otherwise to the landing view. The isFinishing
     * check stops a second finish call, since gotoLandingView() already finishes.
     */
    private void gotoNextActivity() {
        if (mIsInOobe) {
            HostAppLog.d(LOG_TAG, "gotoVoiceStampActivity");
            gotoVoiceStampActivity(this, true);
        } else {
            HostAppLog.d(LOG_TAG, "gotoLandingView");
            gotoLandingView();
        }
        if (!isFinishing()) {
            finish();
        }
    }

    /**
     * In setup mode with setup already completed, it shows the dialog and leaves all groups,
     * returning without finishing because leaveGroup's callbacks open settings and finish. In
     * setup mode otherwise, it reopens the create/join screen with the user name. Outside setup
     * mode it only finishes.
     */
    private void gotoPreviousActivity() {
        if (mIsInOobe) {
            HostAppLog.d(LOG_TAG, "gotoCreateJoinActivity");
            AnytimeTalkSettings anytimeTalkSettings = new AnytimeTalkSettings(this);
            if (anytimeTalkSettings.isAnytimeTalkSetupCompleted()) {
                mWaitingMessageDialog.show();
                leaveGroup();
                return;
            } else {
                gotoCreateJoinActivity(this, true, mUserName);
            }
        }

        if (!isFinishing()) {
            finish();
        }
    }

    private void gotoSettingScreen() {
        gotoAnytimeTalkSettingsActivity(this);
        finish();
    }

    /**
     * Every error, including the null passed from onResume, gets the same long toast before going
     * back.
     */
    private void handleError(AnytimeTalkGroupManager.ErrorInfo errorInfo) {
        showToast(getAppString(R.string.strings_att_initial_setup_create_group_error_toast_txt), Toast.LENGTH_LONG);
        gotoPreviousActivity();
    }

    /**
     * True if there is any pending invitation, more than one user, or one user who is not this
     * user. Examples: [self] with no invitations gives false; [self, guest] gives true; a single
     * user while mMyUserInfo is still null gives true.
     */
    private boolean isMemberJoinedOrInvited() {
        if (mAnytimeTalkMemberListManager.getInvitedCount() > 0) {
            return true;
        }
        List<UserInfo> userList = mAnytimeTalkMemberListManager.getUserList();
        if (userList == null) {
            return false;
        }
        if (userList.size() > 1) {
            return true;
        }
        if (userList.size() == 1) {
            UserInfo guest = userList.get(0);
            if (mMyUserInfo == null) {
                return true;
            }
            // A null single entry counts as nobody having joined.
            if (guest != null && !guest.getId().equals(mMyUserInfo.getId())) {
                return true;
            }
        }
        return false;
    }

    private boolean isProtected() {
        // With no group id yet, this is false and the controller is not asked.
        return mGroupId != null && mAnytimeTalkVoiceController.isProtectedRoom(mGroupId);
    }

    /**
     * Leaves every group. Success and failure both end on the settings screen; failure also
     * dismisses the dialog and shows the error toast.
     */
    private void leaveGroup() {
        mAnytimeTalkGroupManager.leaveAllGroup(new AnytimeTalkGroupManager.Callback() {
            @Override
            public void doneJoinGroup(String s, String s1, String s2) {
            }

            @Override
            public void doneProtectGroup(String s) {

            }

            @Override
            public void doneLeaveAllGroup() {
                gotoSettingScreen();
            }

            @Override
            public void onError(AnytimeTalkGroupManager.ErrorInfo errorInfo) {
                mWaitingMessageDialog.dismiss();
                showToast(getAppString(R.string.strings_att_initial_setup_create_group_error_toast_txt),
                        Toast.LENGTH_LONG);
                gotoSettingScreen();
            }

        });
    }

    /**
     * withTransition is true from the Next button, so a successful protect continues to
     * endProcess; onStop passes false so only the state changes. Without a group id this returns
     * and nothing follows.
     */
    private void protectGroup(final boolean withTransition) {
        if (mGroupId == null) {
            return;
        }

        mAnytimeTalkGroupManager.protectGroup(mGroupId, new AnytimeTalkGroupManager.Callback() {
            @Override
            public void doneJoinGroup(String s, String s1, String s2) {
            }

            @Override
            public void doneProtectGroup(String s) {
                mGroupState = GroupState.PROTECTED;
                if (withTransition) {
                    endProcess();
                }
            }

            @Override
            public void doneLeaveAllGroup() {

            }

            @Override
            public void onError(AnytimeTalkGroupManager.ErrorInfo errorInfo) {
                // A protect failure sends the user back through handleError just as a creation
                // failure does.
                mGroupState = GroupState.ERROR;
                mWaitingMessageDialog.dismiss();
                handleError(errorInfo);
            }
        });
    }

    /**
     * Shows the creation-error toast rather than the URL-specific one, then goes back.
     */
    private void roomInvitationUriError(final UrlEventCallback.ResultType resultType) {
        HostAppLog.d(LOG_TAG, "roomInvitationUriError resultType: " + resultType);
        showToast(getAppString(R.string.strings_att_initial_setup_create_group_error_toast_txt), Toast.LENGTH_LONG);
        gotoPreviousActivity();

    }

    private void setupDescriptionTextLink() {
        TextView linkView = (TextView) findViewById(R.id.description_text);
        linkView.setText(getAppString(R.string.strings_att_initial_setup_invite_group_member_message_txt));
    }

    /**
     * Draws the list once at once, then redraws on every member state change; online-state and
     * protected events are ignored. stopMemberListUpdating ends it from endProcess, back, Next and
     * onDestroy.
     */
    private void startMemberListUpdating() {
        updateMemberList();

        mAnytimeTalkMemberListManager.startListen(new AnytimeTalkMemberListManager.Callback() {
            @Override
            public void onMemberStateChanged(String s) {
                updateMemberList();
            }

            @Override
            public void onMyOnlineStateChanged(String s, OnlineState onlineState) {

            }

            @Override
            public void onGroupProtected(String s) {

            }
        });
    }

    private void stopMemberListUpdating() {
        mAnytimeTalkMemberListManager.stopListen();
    }

    /**
     * Success leaves mGroupState unchanged; failure sets ERROR and leaves the screen through
     * handleError.
     */
    private void unprotectGroup() {
        if (mGroupId == null) {
            return;
        }
        mAnytimeTalkGroupManager.unprotectGroup(mGroupId, new AnytimeTalkGroupManager.Callback() {
            @Override
            public void doneJoinGroup(String s, String s1, String s2) {
            }

            @Override
            public void doneProtectGroup(String s) {
            }

            @Override
            public void doneLeaveAllGroup() {

            }

            @Override
            public void onError(AnytimeTalkGroupManager.ErrorInfo errorInfo) {
                mGroupState = GroupState.ERROR;
                mWaitingMessageDialog.dismiss();
                handleError(errorInfo);
            }
        });
    }

    /**
     * Rebuilds the adapter on the UI thread in this order: clear, add the user first if not the
     * owner, update the back button, add each other user, add a row per valid invitation, sort by
     * GuestIdComparator when the user is the owner, then notify. If the user list is null, it
     * returns after the user's own row.
     */
    private void updateMemberList() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAnytimeTalkMemberListAdapter.clear();
                String myId = null;
                if (mMyUserInfo != null) {
                    // A non-owner sees their own row flagged as myself. An owner's own row is left
                    // out, since the loop below skips myId too.
                    if (!mMyUserInfo.isOwner()) {
                        AnytimeTalkMemberListAdapter.ListItem item =
                                new AnytimeTalkMemberListAdapter.ListItem(mMyUserInfo);
                        item.mIsMyself = true;
                        mAnytimeTalkMemberListAdapter.setItem(item);
                    }
                    myId = mMyUserInfo.getId();
                }
                List<UserInfo> userList = mAnytimeTalkMemberListManager.getUserList();
                if (userList == null) {
                    return;
                }
                // The back button stays enabled only while nobody else has joined or been invited.
                enableBackButton(!isMemberJoinedOrInvited());
                for (UserInfo userInfo : userList) {
                    if (userInfo == null) {
                        continue;
                    }
                    // Null entries and the user's own entry are skipped so the user is never
                    // listed twice.
                    if (myId != null && myId.equals(userInfo.getId())) {
                        continue;
                    }
                    if (!mUserIdSet.contains(userInfo.getId())) {
                        mUserIdSet.add(userInfo.getId());
                    }
                    mAnytimeTalkMemberListAdapter.setItem(
                            new AnytimeTalkMemberListAdapter.ListItem(userInfo));
                }

                List<String> invitedIdList = mAnytimeTalkMemberListManager.getInvitedIdList();
                if (invitedIdList != null) {
                    for (String invitedId : invitedIdList) {
                        if (TextUtils.isEmpty(invitedId)) {
                            continue;
                        }
                        int guestId = mAnytimeTalkMemberListManager.getGuestIdFromInvitedId(invitedId);
                        // Guest numbers below 1 are treated as invalid and get no row.
                        if (guestId < 1) {
                            continue;
                        }
                        // For guest number 3 the label is the guest text formatted with 3,
                        // followed by " (" + invite-status text + ")".
                        String name = getAppString(R.string.strings_att_guest_txt, guestId);
                        name += " (" + getAppString(R.string.strings_att_invite_status_txt) + ")";
                        // Invited rows have an empty user id, OFFLINE state and no owner flag, and
                        // carry the guest number for sorting.
                        UserInfo invitedUserInfo = new UserInfo("", name, OnlineState.OFFLINE, false, guestId);
                        AnytimeTalkMemberListAdapter.ListItem item =
                                new AnytimeTalkMemberListAdapter.ListItem(invitedUserInfo);
                        // Keeps the invitation id on the row so it stays tied to that invitation.
                        item.mInvitedId = invitedId;
                        mAnytimeTalkMemberListAdapter.add(item);
                    }
                }

                // Sorting by guest number happens only when the user owns the group.
                if (mMyUserInfo != null && mMyUserInfo.isOwner()) {
                    mAnytimeTalkMemberListAdapter.sort(new GuestIdComparator());
                }
                mAnytimeTalkMemberListAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onBackButtonClick(View unused) {
        if (mIsInOobe && isMemberJoinedOrInvited()) {
            return;
        }
        stopMemberListUpdating();
        gotoPreviousActivity();
    }

    @Override
    public void onBackPressed() {
        if (mIsInOobe && isMemberJoinedOrInvited()) {
            return;
        }
        stopMemberListUpdating();
        gotoPreviousActivity();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Reads the intent to choose setup mode and an optional existing group, builds the list
        // and share link, then either shows the existing group's QR or creates a group.
        super.onCreate(savedInstanceState);
        setFullscreenContentView(R.layout.activity_anytime_talk_create_group);

        mAnytimeTalkGroupManager = new AnytimeTalkGroupManager(this);
        mAnytimeTalkMemberListManager = new AnytimeTalkMemberListManager(this);
        mWaitingMessageDialog = WaitingMessageDialogCreator.create(this, getAppString(R.string.strings_att_please_wait_txt));

        Intent createGroupActivityIntent = getIntent();
        boolean showPageNumber = createGroupActivityIntent.getBooleanExtra("key_show_page_number", true);
        mUserName = createGroupActivityIntent.getStringExtra("key_google_account");
        // A group id here skips creation and goes straight to the invitation URI.
        mGroupId = createGroupActivityIntent.getStringExtra("key_group_id");

        // During the setup flow, show the step indicator at top.
        if (showPageNumber) {
            mIsInOobe = true;
            setStepIndicatorPosition(PAGE_NUMBER);
            setStepIndicatorState(true);
        } else {
            mIsInOobe = false;
            setStepIndicatorState(false);
        }

        // Card text is limited to the height of a three-line card view.
        int maxCardHeight = ViewUtil
                .dimenPx(this, R.dimen.anytime_talk_setup_card_text_3_line_view_height);
        resizeCardText((TextView) findViewById(R.id.card_description),
                maxCardHeight);

        mAnytimeTalkMemberListAdapter = new AnytimeTalkMemberListAdapter(this,
                AnytimeTalkMemberListAdapter.ListType.SIMPLE);
        ListView listView = (ListView) findViewById(R.id.anytime_talk_member_list);
        // The list height is fixed to wrap four rows and does not change as members are added.
        int memberListHeight = mAnytimeTalkMemberListAdapter.getWrapHeight(listView,
                4);
        ViewGroup.MarginLayoutParams layoutParamsList =
                (ViewGroup.MarginLayoutParams) listView.getLayoutParams();
        layoutParamsList.height = memberListHeight;
        listView.setLayoutParams(layoutParamsList);
        listView.setAdapter(mAnytimeTalkMemberListAdapter);
        // Four empty placeholder rows (null user) fill the list until the first updateMemberList
        // clears them.
        for (int i = 0; i < 4; i++) {
            mAnytimeTalkMemberListAdapter.add(new AnytimeTalkMemberListAdapter.ListItem(null));
        }
        mAnytimeTalkMemberListAdapter.notifyDataSetChanged();

        TextView shareLinkText = (TextView) findViewById(R.id.share_link_text);
        shareLinkText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping share does nothing until a group id is known.
                if (mGroupId != null) {
                    AnytimeTalkSetupBaseActivity.gotoInviteByAppsActivity(AnytimeTalkCreateGroupActivity.this, mGroupId);
                }
            }
        });

        mBackButton = getBackButton();
        setBackButtonState(true, true);

        // With an id from the intent, state is set to CREATED and no waiting dialog is shown on
        // this path.
        if (mGroupId != null) {
            mGroupState = GroupState.CREATED;
            createQrUrl(mGroupId);
        } else {
            createAndJoinGroup();
        }

        // Next is available at once in setup mode; it does nothing until mGroupId is set, because
        // protectGroup returns early.
        if (mIsInOobe) {
            setNextButtonState(true, true);
        }
    }

    @Override
    public void onDestroy() {
        // Listening stops and the dialog closes so neither outlives the activity.
        super.onDestroy();
        stopMemberListUpdating();
        mWaitingMessageDialog.dismiss();
    }

    @Override
    public void onNextButtonClick(View view) {
        // Listening stops before protecting, so member changes no longer redraw the list during
        // the move to the next screen.
        stopMemberListUpdating();
        protectGroup(true);
    }

    @Override
    protected void onResume() {
        // Refreshes the list and back button, then treats a group that the initialized controller
        // no longer knows as an error: toast and go back.
        super.onResume();
        updateMemberList();
        enableBackButton(!isMemberJoinedOrInvited());
        if (mGroupId != null && mAnytimeTalkVoiceController.isInitialized()
                && mAnytimeTalkVoiceController.getGroup(mGroupId) == null) {
            HostAppLog.w(LOG_TAG, "Group seems to be deleted by outside");
            handleError(null);
        }
    }

    @Override
    protected void onStart() {
        // Outside setup mode the group is unprotected while the screen is visible so members can
        // join from the QR code.
        super.onStart();
        if (mIsInOobe) {
            return;
        }
        if (isProtected()) {
            unprotectGroup();
        }
    }

    @Override
    protected void onStop() {
        // Outside setup mode leaving the screen protects the group again without navigating,
        // pairing with onStart.
        super.onStop();
        if (mIsInOobe) {
            return;
        }
        if (!isProtected()) {
            protectGroup(false);
        }
    }

    @Override
    protected void updateAllText() {
        TextView tw = (TextView) findViewById(R.id.creating_group_txt);
        if (tw != null) {
            tw.setText(getAppString(mIsInOobe ? R.string.strings_create_txt :
                    R.string.strings_att_initial_setup_creating_group_txt));
        }

        setupDescriptionTextLink();

        TextView desc = (TextView) findViewById(R.id.card_description);
        if (desc != null) {
            desc.setText(getAppString(R.string.strings_att_joined_group_member_txt));
        }

        TextView shareLink = (TextView) findViewById(R.id.share_link_text);
        if (shareLink != null) {
            shareLink.setPaintFlags(shareLink.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            shareLink.setText(getAppString(R.string.strings_att_btn_share_txt));
            List<UserInfo> userList = mAnytimeTalkMemberListManager.getUserList();
            List<String> invitedIdList = mAnytimeTalkMemberListManager.getInvitedIdList();
            if (userList == null || invitedIdList == null) {
                return;
            }
            int listSize = userList.size() + invitedIdList.size();
            int shareTextVisibility = listSize < 5 ? View.VISIBLE : View.INVISIBLE;
            shareLink.setVisibility(shareTextVisibility);
        }
    }
}
