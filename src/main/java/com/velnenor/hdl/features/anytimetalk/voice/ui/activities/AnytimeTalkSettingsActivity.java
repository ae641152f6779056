/*
 * Runs the settings screen for the voice talk feature. It hosts a settings fragment and an options
 * menu, and it switches into a member-removal edit mode that the fragment reports back through
 * onEditModeChanged. Confirmation dialogs report back to onDialogOk with their tag, which routes
 * each one to the matching action. The controller fetched in onCreate is shared by every later
 * step: connection-event callbacks, sign-in started from onStart, and sign-out that moves to the
 * first page. Connection events and sign-out results post their UI work through runOnUiThread, and
 * the waiting dialog created in onResume is shown while a sign-out runs.
 */
package com.velnenor.hdl.features.anytimetalk.voice.ui.activities;

import android.app.Dialog;
import android.app.Fragment;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.widget.Toast;

import com.velnenor.anytimetalk.voice.app.OnlineState;
import com.velnenor.anytimetalk.voice.app.SignInCallback;
import com.velnenor.anytimetalk.voice.app.SignInStateCallback;
import com.velnenor.anytimetalk.voice.app.SignOutCallback;
import com.velnenor.anytimetalk.voice.connection.ConnectionEventListener;
import com.velnenor.anytimetalk.voice.user.data.UserInfo;
import com.velnenor.hdl.core.feature.Feature;
import com.velnenor.hdl.core.utils.HostAppLog;
import com.velnenor.hdl.features.anytimetalk.voice.ActivityStarter;
import com.velnenor.hdl.features.anytimetalk.voice.AnytimeTalkSettings;
import com.velnenor.hdl.features.anytimetalk.voice.AnytimeTalkVoiceController;
import com.velnenor.hdl.features.anytimetalk.voice.BaseConnectionEventListener;
import com.velnenor.hdl.features.anytimetalk.voice.R;
import com.velnenor.hdl.features.anytimetalk.voice.ui.adapter.AnytimeTalkMemberListAdapter;
import com.velnenor.hdl.features.anytimetalk.voice.ui.fragments.AboutAnytimeTalkDialog;
import com.velnenor.hdl.features.anytimetalk.voice.ui.fragments.AnytimeTalkSettingsFragment;
import com.velnenor.hdl.features.anytimetalk.voice.ui.fragments.AnytimeTalkSimpleDialogBase;
import com.velnenor.hdl.features.anytimetalk.voice.ui.fragments.PrivacyPolicyDialog;
import com.velnenor.hdl.features.anytimetalk.voice.ui.fragments.RemoveUserConfirmationDialog;
import com.velnenor.hdl.features.anytimetalk.voice.ui.fragments.SignOutConfirmationDialog;
import com.velnenor.hdl.features.anytimetalk.voice.ui.fragments.WaitingMessageDialogCreator;
import com.velnenor.hdl.features.anytimetalk.voice.ui.item.AnytimeTalkGroupItem;
import com.velnenor.hdl.features.anytimetalk.voice.utils.DialogUtil;
import com.velnenor.hdl.features.anytimetalk.voice.utils.SignInResultUtil;

/**
 * Acts as both the fragment's edit-mode listener and the dialogs' result callback, so it is the
 * one place that turns fragment state and dialog answers into menu, title and account changes.
 */
public class AnytimeTalkSettingsActivity extends AppCompatActivity
        implements AnytimeTalkSettingsFragment.OnEditModeChangedListener, AnytimeTalkSimpleDialogBase.Callback {
    /**
     * HostAppLog takes a Class as its tag, so the class object is stored rather than a string.
     */
    private static final Class<AnytimeTalkSettingsActivity> LOG_TAG = AnytimeTalkSettingsActivity.class;

    /**
     * onDialogOk uses these tags to tell the dialogs apart; the notify-offline and
     * delete-current-group tags are handled there, but no dialog with them is shown in this class.
     */
    public static final String DIALOG_TAG_PRIVACY_POLICY = "privacy_policy_dialog";
    public static final String DIALOG_TAG_NOTIFY_OFFLINE_MEMBERS = "notify_offline_members_dialog";
    public static final String DIALOG_TAG_DELETE_CURRENT_GROUP = "delete_current_group_dialog";
    private static final String DIALOG_TAG_REMOVE_USER_CONF = "remove_user_confirmation_dialog";
    private static final String DIALOG_TAG_SIGNOUT_CONF = "sign_out_confirmation_dialog";

    /**
     * Assigned in onCreate and used without a null check by every later lifecycle method and
     * callback, so nothing here may touch it before onCreate runs.
     */
    private AnytimeTalkVoiceController mAnytimeTalkVoiceController;
    private Toolbar mToolbar;
    private AnytimeTalkSettings mAnytimeTalkSettings;
    /**
     * Created only once, in onResume. signOut and mSignOutCallback call it without a null check,
     * so sign-out depends on onResume having run first.
     */
    private Dialog mWaitingMessageDialog;
    private AnytimeTalkMemberListAdapter mAdapter;
    /**
     * Cached in onCreate so changeActionBarBackgroundColor can recolour the status bar together
     * with the toolbar.
     */
    private Window mWindow;
    /**
     * Mirrors the fragment's edit mode and changes only in onEditModeChanged. Back and home read
     * it to leave edit mode instead of leaving the screen.
     */
    private boolean mIsEditMode;

    /**
     * Registered in onCreate and unregistered in onDestroy. Each handler posts its work with
     * runOnUiThread because it touches the menu or the adapter.
     */
    private ConnectionEventListener mConnectionEventListener = new BaseConnectionEventListener() {
        @Override
        public void onMyOnlineStateChanged(final String s, final OnlineState onlineState) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Makes the framework rebuild the options menu through onCreateOptionsMenu
                    // after the online state changes.
                    invalidateOptionsMenu();
                }
            });
        }

        @Override
        public void onMyTalkStarted(String uid) {
            HostAppLog.d(LOG_TAG, "onMyTalkStarted");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The adapter only stores the new state; notifyDataSetChanged is what redraws
                    // the rows, and the same two-step pattern follows in the other handlers.
                    mAdapter.updateMyTalkingStatus(AnytimeTalkVoiceController.TalkState.TALKING);
                    mAdapter.notifyDataSetChanged();
                }
            });
        }

        @Override
        public void onMyTalkStopped(String uid) {
            HostAppLog.d(LOG_TAG, "onMyTalkStopped");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mAdapter.updateMyTalkingStatus(AnytimeTalkVoiceController.TalkState.NOT_TALKING);
                    mAdapter.notifyDataSetChanged();
                }
            });
        }

        @Override
        public void onTalkStarted(String uid, final UserInfo userInfo) {
            HostAppLog.d(LOG_TAG, "onTalkStarted userInfo: " + userInfo);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Another member's row is found by the UserInfo from the event, not by the uid
                    // argument.
                    mAdapter.updateUserTalkingStatus(AnytimeTalkVoiceController.TalkState.TALKING, userInfo);
                    mAdapter.notifyDataSetChanged();
                }
            });
        }

        @Override
        public void onTalkStopped(String uid, final UserInfo userInfo) {
            HostAppLog.d(LOG_TAG, "onTalkStopped userInfo: " + userInfo);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mAdapter.updateUserTalkingStatus(AnytimeTalkVoiceController.TalkState.NOT_TALKING, userInfo);
                    mAdapter.notifyDataSetChanged();
                }
            });
        }
    };

    /**
     * Dismisses the waiting dialog before looking at the result. On success it clears the cached
     * group list, clears the stored account, disables the feature, opens the first page and
     * finishes. Any other result sets the setup state back to true, undoing the false that signOut
     * wrote.
     */
    private SignOutCallback mSignOutCallback = new SignOutCallback() {
        @Override
        public void onResult(SignOutCallback.ResultType resultType) {
            HostAppLog.d(LOG_TAG, "SignOut resultType = " + resultType);
            mWaitingMessageDialog.dismiss();
            switch (resultType) {
            case SIGN_OUT_SUCCEEDED:
                HostAppLog.d(LOG_TAG, "SignOut Google and Firebase");
                AnytimeTalkGroupItem.clearList();
                // Uses a fresh settings object built on the activity context rather than the
                // lazily created mAnytimeTalkSettings field.
                AnytimeTalkSettings settings = new AnytimeTalkSettings(AnytimeTalkSettingsActivity.this);
                settings.setGoogleAccount(null);
                settings.setAnytimeTalkEnabled(false);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mAnytimeTalkVoiceController.startActivity(ActivityStarter.ActivityKind.FIRST_PAGE);
                        finish();
                    }
                });
                break;
            default:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateSetUpState(true);
                    }
                });
            }
        }
    };

    /**
     * While in edit mode, Back only leaves edit mode through the fragment, and the activity stays
     * open.
     */
    @Override
    public void onBackPressed() {
        if (mIsEditMode) {
            performEditModeChange();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_anytime_talk_settings);
        mAnytimeTalkVoiceController =
                (AnytimeTalkVoiceController) Feature.get("hdl_feature_anytime_talk_voice", this);
        // The listener is registered before mAdapter is created just below; its handlers use the
        // adapter once they run on the UI thread.
        mAnytimeTalkVoiceController.registerConnectionEventListener(mConnectionEventListener);
        mAdapter = new AnytimeTalkMemberListAdapter(AnytimeTalkSettingsActivity.this,
                AnytimeTalkMemberListAdapter.ListType.EDITABLE);
        mToolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        mWindow = getWindow();
        setSupportActionBar(mToolbar);
        // The support action bar can be null, for example with a theme that supplies none, so the
        // up arrow is enabled only when it exists.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Every title goes through the controller lookup helpers instead of plain resources. The
     * delete item also gets its icon this way, from a string resource whose value is the lookup
     * key.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.anytime_talk_menu, menu);
        menu.findItem(R.id.anytime_talk_personal_data).setTitle(getAppText(R.string
                .strings_option_about_privacy_policy_txt));
        menu.findItem(R.id.action_remove_member).setTitle(getAppText(R.string.strings_att_remove_member_txt));
        menu.findItem(R.id.action_sign_out).setTitle(
                getAppText(R.string.strings_att_settings_option_menu_sign_out_txt));
        menu.findItem(R.id.about_anytime_talk).setTitle(getAppText(R.string.strings_att_settings_about_txt));

        // The delete item takes its title from getAppString and its icon from getAppDrawable,
        // while the other items take CharSequence text.
        MenuItem menuItem = menu.findItem(R.id.anytime_talk_option_menu_delete);
        menuItem.setTitle(getAppString(R.string.strings_att_remove_member_txt));
        menuItem.setIcon(getAppDrawable(R.string.host_att_settings_remove_member_icon));
        return true;
    }

    /**
     * Unregistering stops connection events from reaching a destroyed activity. Dismissing a
     * still-showing dialog avoids leaking its window.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mAnytimeTalkVoiceController.unregisterConnectionEventListener(mConnectionEventListener);
        if (mWaitingMessageDialog != null) {
            mWaitingMessageDialog.dismiss();
        }
    }

    @Override
    public void onDialogCancel(String dialogTag) {
        // Nothing to do
    }

    /**
     * The settings fragment may be absent, so the group and offline-member actions run only when
     * it is found. Tags not listed here, such as the privacy-policy tag, are ignored.
     */
    @Override
    public void onDialogOk(String dialogTag) {
        AnytimeTalkSettingsFragment f = getAnytimeTalkSettingsFragment();
        switch (dialogTag) {
        case DIALOG_TAG_REMOVE_USER_CONF:
            removeSelectedUsers();
            break;
        case DIALOG_TAG_SIGNOUT_CONF:
            // The waiting dialog is shown before signOut starts; either signOut or the sign-out
            // callback dismisses it.
            mWaitingMessageDialog.show();
            signOut();
            break;
        case DIALOG_TAG_DELETE_CURRENT_GROUP:
            if (f != null) {
                f.leaveCurrentGroup();
            }
            break;
        case DIALOG_TAG_NOTIFY_OFFLINE_MEMBERS:
            if (f != null) {
                f.callOfflineMember();
            }
            break;
        default:
            // Nothing to do
            break;
        }
    }

    /**
     * A repeated report of the current mode returns early, so the title, colours and menu are
     * updated only on a real change. Edit mode shows only the delete item and hides the other
     * four; leaving edit mode reverses that.
     */
    @Override
    public void onEditModeChanged(boolean isEditMode) {
        HostAppLog.d(LOG_TAG, "onEditModeChanged isEditMode = " + isEditMode);
        if (mIsEditMode == isEditMode) {
            return;
        }
        mIsEditMode = isEditMode;
        updateAllText();
        if (mToolbar != null) {
            // The menu is read from the toolbar because the toolbar was installed as the support
            // action bar in onCreate.
            Menu menu = mToolbar.getMenu();
            MenuItem deleteItem = menu.findItem(R.id.anytime_talk_option_menu_delete);
            MenuItem personalDataItem = menu.findItem(R.id.anytime_talk_personal_data);
            MenuItem signOutItem = menu.findItem(R.id.action_sign_out);
            MenuItem removeMemberItem = menu.findItem(R.id.action_remove_member);
            MenuItem aboutAnytimeTalkItem = menu.findItem(R.id.about_anytime_talk);
            if (isEditMode) {
                changeActionBarBackgroundColor(true);
                deleteItem.setVisible(true);
                personalDataItem.setVisible(false);
                signOutItem.setVisible(false);
                removeMemberItem.setVisible(false);
                aboutAnytimeTalkItem.setVisible(false);
            } else {
                changeActionBarBackgroundColor(false);
                deleteItem.setVisible(false);
                personalDataItem.setVisible(true);
                signOutItem.setVisible(true);
                removeMemberItem.setVisible(true);
                aboutAnytimeTalkItem.setVisible(true);
            }
        }
    }

    /**
     * Home in edit mode leaves edit mode. Otherwise it opens the landing view and finishes; if the
     * activity is already finishing, it falls through to super. The delete item is consumed only
     * when a user is selected, and otherwise it too falls through to super.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        HostAppLog.d(LOG_TAG, "onOptionsItemSelected MenuItem = " + item);
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            if (mIsEditMode) {
                performEditModeChange();
                return true;
            } else {
                AnytimeTalkSetupBaseActivity.gotoLandingView(this);
                if (!isFinishing()) {
                    finish();
                    return true;
                }
            }

        } else if (itemId == R.id.action_sign_out) {
            showSignOutConfirmationDialog();
            return true;
        } else if (itemId == R.id.anytime_talk_personal_data) {
            showPrivacyPolicyDialog();
            return true;
        } else if (itemId == R.id.action_remove_member) {
            performEditModeChange();
            return true;
        } else if (itemId == R.id.anytime_talk_option_menu_delete) {
            if (hasSelectedUser()) {
                showRemoveUserConfirmationDialog();
                return true;
            }
        } else if (itemId == R.id.about_anytime_talk) {
            showAboutAnytimeTalkDialog();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The waiting dialog is built once and reused across resumes. The title is refreshed because
     * mIsEditMode may have changed.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (mWaitingMessageDialog == null) {
            mWaitingMessageDialog =
                    WaitingMessageDialogCreator.create(AnytimeTalkSettingsActivity.this, getAppText(R.string
                            .strings_att_please_wait_txt));
        }
        updateAllText();
    }

    /**
     * The API error check only logs its outcome. Sign-in is started only when the controller
     * reports NOT_SIGNED.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (mAnytimeTalkVoiceController.handleExternalApiErrorIfNeeded(this)) {
            HostAppLog.d(LOG_TAG, "AnytimeTalk may not work by API error");
        }

        mAnytimeTalkVoiceController.getSignInState(new SignInStateCallback() {
            @Override
            public void onResult(SignInStateCallback.ResultType signInState) {
                HostAppLog.d(LOG_TAG, "getSignInState#onResult: " + signInState);
                if (signInState.equals(SignInStateCallback.ResultType.NOT_SIGNED)) {
                    startSignIn();
                }
            }
        });
    }

    /**
     * Edit mode colours the status bar and the toolbar with the same remove-member colour. Normal
     * mode uses separate primary-dark and primary colours.
     */
    private void changeActionBarBackgroundColor(boolean isEditMode) {
        if (isEditMode) {
            mWindow.setStatusBarColor(ContextCompat.getColor(this, R.color.anytime_talk_settings_remove_member_toolber_color));
            mToolbar.setBackgroundColor(
                    ContextCompat.getColor(this, R.color.anytime_talk_settings_remove_member_toolber_color));
        } else {
            mWindow.setStatusBarColor(ContextCompat.getColor(this, R.color.app_color_primary_dark));
            mToolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.anytime_talk_primary_color));
        }
    }

    /**
     * Finds the fragment by its layout id and casts it. The result is null when no fragment with
     * that id is attached, which is why every caller checks it.
     */
    private AnytimeTalkSettingsFragment getAnytimeTalkSettingsFragment() {
        Fragment f = getFragmentManager().findFragmentById(R.id.fragment_settings);
        return (AnytimeTalkSettingsFragment) f;
    }

    /**
     * These three helpers resolve text in two steps: the local string resource gives a key, and
     * the controller resolves that key. For example, getAppText(R.string.strings_att_settings_txt)
     * reads the local string, then returns the controller's text for it.
     */
    private Drawable getAppDrawable(int resId) {
        return mAnytimeTalkVoiceController.getDrawable(getString(resId));
    }

    private String getAppString(int resId) {
        return mAnytimeTalkVoiceController.getString(getString(resId));
    }

    private CharSequence getAppText(int resId) {
        return mAnytimeTalkVoiceController.getText(getString(resId));
    }

    /**
     * A selection counts only while the fragment is present, resumed and visible.
     */
    private boolean hasSelectedUser() {
        AnytimeTalkSettingsFragment f = getAnytimeTalkSettingsFragment();
        return f != null && f.isResumed() && f.isVisible() && f.hasSelectedUser();
    }

    /**
     * Edit mode is toggled through the fragment's performLongClick rather than by setting
     * mIsEditMode here. mIsEditMode changes only when onEditModeChanged is called.
     */
    private void performEditModeChange() {
        AnytimeTalkSettingsFragment f = getAnytimeTalkSettingsFragment();
        if (f != null) {
            f.performLongClick();
        }
    }

    /**
     * Removal runs only while the fragment is resumed and visible, the same guard that
     * hasSelectedUser uses.
     */
    private void removeSelectedUsers() {
        AnytimeTalkSettingsFragment f = getAnytimeTalkSettingsFragment();
        if (f != null && f.isResumed() && f.isVisible()) {
            f.removeSelectedUsers();
        }
    }

    private void showAboutAnytimeTalkDialog() {
        DialogUtil.show(new AboutAnytimeTalkDialog(), getFragmentManager(), "about_anytimetalk_dialog");
    }

    private void showPrivacyPolicyDialog() {
        DialogUtil.show(new PrivacyPolicyDialog(), getFragmentManager(), DIALOG_TAG_PRIVACY_POLICY);
    }

    private void showRemoveUserConfirmationDialog() {
        DialogUtil.show(new RemoveUserConfirmationDialog(), getFragmentManager(), DIALOG_TAG_REMOVE_USER_CONF);
    }

    private void showSignOutConfirmationDialog() {
        DialogUtil.show(new SignOutConfirmationDialog(), getFragmentManager(), DIALOG_TAG_SIGNOUT_CONF);
    }

    /**
     * Posts the toast through runOnUiThread so it can be called from the sign-in callback.
     */
    private void showToast(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(AnytimeTalkSettingsActivity.this, message, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * The setup state is set to false before sign-out begins. If the controller returns false, the
     * state is set back to true and the waiting dialog is dismissed at once; otherwise
     * mSignOutCallback handles both.
     */
    private void signOut() {
        updateSetUpState(false);
        String webRTCClientId = getAppString(R.string.default_web_rtc_client_id);
        boolean result = mAnytimeTalkVoiceController.signOutWithClearData(webRTCClientId, mSignOutCallback);
        if (!result) {
            updateSetUpState(true);
            mWaitingMessageDialog.dismiss();
        }
    }

    /**
     * Any result other than PASSED shows the login-failed toast. The result is saved either way.
     */
    private void startSignIn() {
        String webRTCClientId = getAppString(R.string.default_web_rtc_client_id);
        mAnytimeTalkVoiceController.signIn(webRTCClientId, new SignInCallback() {
            @Override
            public void onResult(SignInCallback.ResultType result, String userId, String userName) {
                HostAppLog.d(LOG_TAG, "startSignIn#onResult: " + result);
                if (!result.equals(SignInCallback.ResultType.PASSED)) {
                    showToast(getAppString(R.string.strings_att_initial_setup_login_failed_toast_txt));
                }
                SignInResultUtil.saveSignInLatestResult(AnytimeTalkSettingsActivity.this, result);
            }
        });
    }

    /**
     * The title follows mIsEditMode: the remove-member text in edit mode, the settings text
     * otherwise.
     */
    private void updateAllText() {
        setTitle(getAppText(mIsEditMode
                ? R.string.strings_att_remove_member_txt : R.string.strings_att_settings_txt));
    }

    /**
     * The settings object is created lazily on the application context, then reused for later
     * setup-state writes.
     */
    private void updateSetUpState(boolean isSetUp) {
        if (mAnytimeTalkSettings == null) {
            mAnytimeTalkSettings = new AnytimeTalkSettings(getApplicationContext());
        }
        mAnytimeTalkSettings.setAnytimeTalkSetupState(isSetUp);
    }
}
