/*
 * Runs the account sign-in step of setup and routes the user on to the next screen. Tapping the
 * sign-in button shows a waiting dialog and signs out first; sign-in starts only from the
 * successful sign-out callback. mSignInCallback closes the dialog and stores the first part of the
 * account name. On the UI thread it then either asks for confirmation through the rework-group
 * dialog, when groups already exist, or moves on at once. Work arriving while the activity is
 * paused is parked in mPendingExecutor and run in onResume. The dialog callbacks either continue,
 * clearing the cached group list, or sign out again.
 */
package com.velnenor.hdl.features.anytimetalk.voice.ui.activities;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.SignInButton;
import com.velnenor.anytimetalk.voice.app.SignInCallback;
import com.velnenor.anytimetalk.voice.app.SignOutCallback;
import com.velnenor.anytimetalk.voice.group.data.Group;
import com.velnenor.hdl.core.utils.HostAppLog;
import com.velnenor.hdl.features.anytimetalk.voice.AnytimeTalkSettings;
import com.velnenor.hdl.features.anytimetalk.voice.R;
import com.velnenor.hdl.features.anytimetalk.voice.ui.fragments.AnytimeTalkNoticeDialog;
import com.velnenor.hdl.features.anytimetalk.voice.ui.fragments.AnytimeTalkReworkGroupDialog;
import com.velnenor.hdl.features.anytimetalk.voice.ui.fragments.AnytimeTalkSimpleDialogBase;
import com.velnenor.hdl.features.anytimetalk.voice.ui.fragments.WaitingMessageDialogCreator;
import com.velnenor.hdl.features.anytimetalk.voice.ui.item.AnytimeTalkGroupItem;
import com.velnenor.hdl.features.anytimetalk.voice.utils.DialogUtil;
import com.velnenor.hdl.features.anytimetalk.voice.utils.GroupUtil;
import com.velnenor.hdl.features.anytimetalk.voice.utils.PendingExecutor;
import com.velnenor.hdl.features.anytimetalk.voice.utils.PersonalDataUtil;
import com.velnenor.hdl.features.anytimetalk.voice.utils.SignInResultUtil;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AnytimeTalkGoogleSignInActivity extends AnytimeTalkSetupBaseActivity
                                             implements AnytimeTalkSimpleDialogBase.Callback {

    private static final Class<AnytimeTalkGoogleSignInActivity> LOG_TAG = AnytimeTalkGoogleSignInActivity.class;

    /**
     * Because this is a final field with a literal initializer, it is a constant variable, which
     * lets it serve as a case label in the dialog callbacks.
     */
    private final String DIALOG_TAG_REWORK_GROUP = "rework_group_dialog";
    /**
     * Set by onPause and onResume, and read on the UI thread to decide whether post-sign-in work
     * runs now or waits.
     */
    private boolean mIsPaused = false;
    /**
     * Set in onDestroy so that a sign-in result delivered after destruction does nothing.
     */
    private boolean mIsDestroyed = false;
    /**
     * Holds runners that are deferred while paused. onResume drains them and onDestroy shuts the
     * executor down, so pending work is dropped once the activity is gone.
     */
    private final PendingExecutor mPendingExecutor = new PendingExecutor();

    /**
     * Read from the "key_is_invited" extra, with false as the default. It picks the destination
     * after sign-in and for "Not now".
     */
    private boolean mIsFromInvitation;

    /**
     * Read once in onCreate, and passed to every signIn and signOut call.
     */
    private String mServerClientId;

    /**
     * Created once in onCreate and shown before each sign-out or sign-in attempt. Every result
     * path closes it, and so does onDestroy.
     */
    private Dialog mWaitingMessageDialog;

    /**
     * Set on a passed sign-in and handed to the create/join screen.
     */
    private String mDisplayName;

    /**
     * Keeps only element 0 of GroupUtil.splitDomainName's result, so that list must not be empty
     * for get(0) to succeed.
     */
    private String checkDisplayName(String googleAccount) {
        List<?> splited = GroupUtil.splitDomainName(googleAccount);
        return (String) splited.get(0);
    }

    private void dismissWaitingMessageDialog() {
        mWaitingMessageDialog.dismiss();
    }

    /**
     * When the user came from an invitation, this only finishes, which returns to whatever
     * launched it. Otherwise the landing view is opened first.
     */
    private void handleNotNow() {
        if (!mIsFromInvitation) {
            gotoLandingView(this);
        }
        finish();
    }

    /**
     * finish() after navigating keeps Back from returning to this sign-in screen.
     */
    private void handleSignInPassed() {
        if (mIsFromInvitation) {
            gotoReceiveInvitationActivity(this, true);
        } else {
            gotoCreateJoinActivity(this, true, mDisplayName);
        }
        finish();
    }

    /**
     * runOnUiThread runs the toast immediately on the UI thread or posts it from any other thread,
     * so this can be called from the sign-in callback.
     */
    private void onSignInError(SignInCallback.ResultType resultType) {
        HostAppLog.d(LOG_TAG, "Could not sign in because of " + resultType);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String text = getAppString(R.string.strings_att_initial_setup_login_failed_toast_txt);
                showToast(text, Toast.LENGTH_LONG);
            }
        });
    }

    /**
     * The account name is stored before moving to the UI thread. The UI-side code bails out if the
     * activity was destroyed. If the activity is paused, the runner is deferred so the dialog or
     * navigation happens only while the activity is in the foreground.
     */
    private void onSignInPassed(String googleAccount) {

        AnytimeTalkSettings anytimeTalkSettings = new AnytimeTalkSettings(this);
        mDisplayName = checkDisplayName(googleAccount);
        anytimeTalkSettings.setGoogleAccount(mDisplayName);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mIsDestroyed) {
                    return;
                }

                Runnable runner = new Runnable() {
                    @Override
                    public void run() {
                        List<Group> groupList = mAnytimeTalkVoiceController.getGroups();
                        // A null or empty group list moves on directly. Existing groups first need
                        // confirmation through the rework-group dialog, whose OK and Cancel come
                        // back through onDialogOk and onDialogCancel.
                        if (groupList != null
                                && !groupList.isEmpty()) {
                            showReworkGroupDialog();
                        } else {
                            handleSignInPassed();
                        }
                    }
                };

                if (mIsPaused) {
                    mPendingExecutor.execute(runner);
                } else {
                    runner.run();
                }
            }
        });
    }

    /**
     * Wraps the view's current text in a Spannable and marks every match of the localized phrase
     * as a link that opens the personal-data list. The phrase is compiled as a regular expression,
     * so characters such as '.' or '(' in a translation act as pattern syntax.
     */
    private void setPersonalDataLink(TextView personalDataTextView) {

        CharSequence text = personalDataTextView.getText();
        String matcherKey = getAppString(R.string.strings_welcome_page_personal_data_txt);
        Spannable spannableText = Spannable.Factory.getInstance().newSpannable(text);
        Matcher matcherLink = Pattern.compile(matcherKey).matcher(personalDataTextView.getText());
        while (matcherLink.find()) {
            spannableText.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    PersonalDataUtil.showAnytimeTalkPersonalDataListDialog(AnytimeTalkGoogleSignInActivity.this, false);
                }
            }, matcherLink.start(), matcherLink.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        personalDataTextView.setText(spannableText);
        // LinkMovementMethod is what delivers taps on the ClickableSpans; without it the links
        // would not respond.
        personalDataTextView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void setupHeaderText() {
        final String message = getAppString(R.string.strings_att_initial_setup_create_account_txt);
        TextView headerTextView = (TextView) findViewById(R.id.google_sign_in_header_text);
        headerTextView.setText(message);
    }

    private void setupPersonalDataLink() {
        TextView personalDataTextView = (TextView) findViewById(R.id.personal_data);
        CharSequence message = getAppText(R.string.strings_att_jnitial_setup_sign_in_message_txt);
        personalDataTextView.setText(message);

        setPersonalDataLink(personalDataTextView);
    }

    private void showNoticeAnytimeTalkDialog() {
        DialogUtil.show(new AnytimeTalkNoticeDialog(), getFragmentManager(), "notice_anytimetalk_dialog");
    }

    private void showReworkGroupDialog() {
        DialogUtil.show(new AnytimeTalkReworkGroupDialog(), getFragmentManager(), DIALOG_TAG_REWORK_GROUP);
    }

    private final SignInCallback mSignInCallback = new SignInCallback() {
        @Override
        public void onResult(ResultType resultType, String userId, String account) {
            // The order here matters: the dialog is closed first, then the result is routed, and
            // the latest result is saved for every result type, passed or not.
            HostAppLog.d(LOG_TAG, "SignIn resultType:" + resultType + " name:" + account + "userId:" + userId);

            dismissWaitingMessageDialog();

            switch (resultType) {
                case PASSED:
                    onSignInPassed(account);
                    break;
                default:
                    onSignInError(resultType);
                    break;
            }

            SignInResultUtil.saveSignInLatestResult(AnytimeTalkGoogleSignInActivity.this, resultType);
        }
    };

    /**
     * Shared sign-out handling. On success, the cached group list and the stored account are
     * cleared before the subclass hook runs; any other result only closes the waiting dialog.
     */
    private abstract class BaseSignOutCallback implements SignOutCallback {
        @Override
        public void onResult(ResultType resultType) {
            HostAppLog.d(LOG_TAG, "SignOut resultType = " + resultType);
            switch (resultType) {
                case SIGN_OUT_SUCCEEDED:
                    HostAppLog.d(LOG_TAG, "SignOut Google and Firebase");
                    AnytimeTalkGroupItem.clearList();
                    new AnytimeTalkSettings(AnytimeTalkGoogleSignInActivity.this).setGoogleAccount(null);
                    onSignOutSucceeded();
                    break;
                default:
                    dismissWaitingMessageDialog();
                    break;
            }
        }

        protected abstract void onSignOutSucceeded();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_anytime_talk_google_sign_in);

        Intent receiveIntent = getIntent();
        mIsFromInvitation = receiveIntent.getBooleanExtra("key_is_invited", false);

        mServerClientId = getAppString(R.string.default_web_rtc_client_id);

        mWaitingMessageDialog = WaitingMessageDialogCreator
                .create(this, getAppString(R.string.strings_att_please_wait_txt));

        SignInButton signInButton = (SignInButton) findViewById(R.id.sign_in_button);
        signInButton.setSize(SignInButton.SIZE_WIDE);
        signInButton.setColorScheme(SignInButton.COLOR_LIGHT);
        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the controller reports and handles an external API error, the tap is
                // ignored before any dialog is shown.
                if (mAnytimeTalkVoiceController.handleExternalApiErrorIfNeeded()) {
                    HostAppLog.d(LOG_TAG, "cannot be started to sign in by API error");
                    return;
                }

                mWaitingMessageDialog.show();

                // Sign out first so that the account chooser is shown on the following sign-in
                BaseSignOutCallback signOutCallback = new BaseSignOutCallback() {
                    @Override
                    protected void onSignOutSucceeded() {
                        // A false return from signIn is treated like an UNKNOWN_ERROR result: the
                        // dialog is closed and the failure toast is shown here.
                        if (!mAnytimeTalkVoiceController.signIn(mServerClientId, mSignInCallback)) {
                            HostAppLog.d(LOG_TAG, "Failed to sign in google and firebase");
                            dismissWaitingMessageDialog();
                            onSignInError(SignInCallback.ResultType.UNKNOWN_ERROR);
                        }
                    }
                };

                // If signOut returns false, no callback flow is started, so the dialog is closed
                // here and sign-in is not attempted.
                if (!mAnytimeTalkVoiceController.signOut(mServerClientId, signOutCallback)) {
                    HostAppLog.d(LOG_TAG, "Failed to sign out google and firebase");
                    dismissWaitingMessageDialog();
                }
            }
        });

        Button btnNotNow = (Button) findViewById(R.id.not_now_btn);
        btnNotNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleNotNow();
            }
        });

        showNoticeAnytimeTalkDialog();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Set after super.onDestroy so that UI-thread runners posted later see it. Shutting the
        // executor down discards any deferred post-sign-in work.
        mIsDestroyed = true;
        mPendingExecutor.shutdown();
        dismissWaitingMessageDialog();
    }

    @Override
    public void onDialogCancel(String tag) {
        // A null tag would throw NullPointerException, because the switch is on a String.
        switch (tag) {
            case DIALOG_TAG_REWORK_GROUP:
                // Cancelling the rework dialog signs out again, which through the base callback
                // also clears the stored account. The user stays on this screen.
                mWaitingMessageDialog.show();

                BaseSignOutCallback signOutCallback = new BaseSignOutCallback() {
                    @Override
                    protected void onSignOutSucceeded() {
                        dismissWaitingMessageDialog();
                    }
                };

                if (!mAnytimeTalkVoiceController.signOut(mServerClientId, signOutCallback)) {
                    HostAppLog.d(LOG_TAG, "Failed to sign out google and firebase");
                    dismissWaitingMessageDialog();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onDialogOk(String tag) {
        switch (tag) {
            case DIALOG_TAG_REWORK_GROUP:
                // The cached group list is cleared before moving on to the next setup screen.
                AnytimeTalkGroupItem.clearList();
                handleSignInPassed();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mIsPaused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared before the deferred runners execute, so they run as if in the
        // foreground.
        mIsPaused = false;
        mPendingExecutor.runAllNow();
    }

    @Override
    protected void updateAllText() {
        setupHeaderText();
        setupPersonalDataLink();

        Button no = (Button) findViewById(R.id.not_now_btn);
        if (no != null) {
            no.setText(getAppString((R.string.strings_btn_not_now_txt)));
        }
    }

    @Override
    protected void updateDrawables() {

        ImageView mMemberImage = (ImageView) findViewById(R.id.image_view);
        setImageDrawable(mMemberImage, R.string.figure_talk_c_start);
    }
}
