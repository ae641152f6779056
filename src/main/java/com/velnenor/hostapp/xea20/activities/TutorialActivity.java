/*
 * Runs the five-step tutorial on top of the stepper base while a language installer downloads in
 * the background. The current step is a StepperState held in mState; next, skip and done clicks
 * are forwarded to it. A state either starts the next fragment through startStep or, for the first
 * step, launches a settings activity whose OK result opens the location step. When the back stack
 * changes, a listener rebuilds the matching state from the top entry's name. Installer progress,
 * completion and failure update a percentage label, the visible fragment and a retry dialog.
 */
package com.velnenor.hostapp.xea20.activities;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.velnenor.hdl.core.utils.HostAppLog;
import com.velnenor.hostapp.xea20.R;
import com.velnenor.hostapp.xea20.activities.fragments.tutorial.GetNotificationFragment;
import com.velnenor.hostapp.xea20.activities.fragments.tutorial.InputBirthdayFragment;
import com.velnenor.hostapp.xea20.activities.fragments.tutorial.InputLocationFragment;
import com.velnenor.hostapp.xea20.activities.fragments.tutorial.InputNicknameFragment;
import com.velnenor.hostapp.xea20.activities.fragments.tutorial.SetupCompletedFragment;
import com.velnenor.hostapp.xea20.activities.fragments.tutorial.SetupDailyAssistSettingsFragment;
import com.velnenor.hostapp.xea20.data.DataErrorType;
import com.velnenor.hostapp.xea20.data.LanguageInstaller;
import com.velnenor.hostapp.xea20.data.LanguageSetupListener;
import com.velnenor.hostapp.xea20.data.ui.dialog.LanguageFailDialogCreator;
import com.velnenor.hostapp.xea20.util.MarketUtil;
import com.velnenor.eg.xea20.client.connectivity.NetworkUtil;
import com.velnenor.hostapp.xea20.util.SpotUtil;
import com.velnenor.hostapp.xea20.util.UserInfoPreferenceUtil;

import java.lang.ref.WeakReference;
import java.text.NumberFormat;

/**
 * This activity is to guide for new user briefly
 */
public class TutorialActivity extends TutorialBaseActivity {
    public static final String EXTRA_SELECT_LANGUAGE = "select_language";
    private static final Class<TutorialActivity> LOG_TAG = TutorialActivity.class;
    /**
     * Five steps, matching the INDEX values 0 through 4 of the state classes below; getStepSize
     * returns it as the counter's total.
     */
    private static final int STEP_SIZE = 5;
    /**
     * Request code used to launch the settings activity; onActivityResult checks it before
     * advancing.
     */
    private static final int DAILY_ASSIST_SETTINGS_REQUEST_CODE = 1;

    /**
     * The current step. onCreate, onActivityResult and the back-stack listener replace it, and the
     * next, skip and done handlers call into it.
     */
    private StepperState mState;
    private LanguageInstaller mLanguageInstaller;
    private LanguageFailDialogCreator mLanguageFailDialogCreator;
    /**
     * Set in onFailed so that onRetry can choose its branch; it stays null when the failure dialog
     * is shown from onCreate because there was no network.
     */
    private DataErrorType mLastErrorType;
    private AnimationDrawable mDownloadAnimationDrawable;
    private TextView mDownloadTextView;

    private final LanguageSetupListener mLanguageSetupListener = new LanguageSetupListener() {

        @Override
        public void onCompleted() {
            // Swaps the animated icon for the done icon and sets the label to 100%, then refreshes
            // the visible fragment if it is one of the two that react to completion.
            updateDoneDownloadTextAndIcon();
            Fragment fragment = getFragmentManager().findFragmentById(R.id.fullscreen_content);
            if (fragment instanceof SetupCompletedFragment) {
                ((SetupCompletedFragment) fragment).updateUi();
            } else if (fragment instanceof InputNicknameFragment) {
                ((InputNicknameFragment) fragment).updateSoundIcon();
            }
        }
        @Override
        public void onFailed(final DataErrorType error) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The dialog is skipped while the activity is finishing, so nothing is shown
                    // for a closing screen.
                    if (!isFinishing()) {
                        mLastErrorType = error;
                        mLanguageFailDialogCreator.show();
                    }
                }
            });
        }

        @Override
        public void onProgressed() {
            // Refreshes the percentage label, and also the completion page's progress view when
            // that page is on top.
            updateDownloadTtsPercent();
            Fragment fragment = getFragmentManager().findFragmentById(R.id.fullscreen_content);
            if (fragment instanceof SetupCompletedFragment) {
                ((SetupCompletedFragment) fragment).updateDownloadTtsProgress();
            }
        }
    };
    private final LanguageFailDialogCreator.DialogCallback mLanguageFailedDialogCallback = new LanguageFailDialogCreator.DialogCallback() {
        // Opens VoiceAssistantSetupActivity. Each caller finishes this activity afterwards, except
        // for the online retry path.
        private void gotoSetupStartPage() {
            Intent intent = new Intent(TutorialActivity.this, VoiceAssistantSetupActivity.class);
            startActivity(intent);
        }
        @Override
        public void onCancel() {
            gotoSetupStartPage();
            finish();
        }

        @Override
        public void onRetry() {
            // When the text-to-speech engine is missing, the user is sent back to the setup start.
            // The market page for the package named by google_tts_package opens only if
            // SpotUtil.isChineseSupportedTtsInstalled reports it absent.
            if (mLastErrorType == DataErrorType.GOOGLE_TTS_NOT_AVAILABLE) {
                gotoSetupStartPage();
                final String googleTts = getString(R.string.google_tts_package);
                if (!SpotUtil.isChineseSupportedTtsInstalled(TutorialActivity.this, googleTts)) {
                    MarketUtil.startMarketApp(TutorialActivity.this, googleTts);
                }
            } else {
                // For any other error, including a null one, the install restarts if the device is
                // online; the early return keeps the tutorial open. When offline, the user goes
                // back to the setup start instead.
                if (NetworkUtil.isConnected(TutorialActivity.this)) {
                    mLanguageInstaller.start(mLanguageSetupListener);
                    return;
                } else {
                    gotoSetupStartPage();
                }
            }
            // Reached on every path except the online retry.
            finish();
        }
    };
    private final FragmentManager.OnBackStackChangedListener mBackStackChangedListener = new FragmentManager.OnBackStackChangedListener() {
        @Override
        public void onBackStackChanged() {
            int backStackCount = getFragmentManager().getBackStackEntryCount();
            HostAppLog.d(LOG_TAG, "onBackStackChanged, size: %d", backStackCount);
            int stepperVisibility = View.VISIBLE;
            // An empty back stack means the first fragment is showing, because onCreate added it
            // without a back-stack entry. Each state constructor also moves the step indicator.
            if (backStackCount == 0) {
                // No BackStackEntry, back to first step.
                setState(new DailyAssistState(TutorialActivity.this));
            } else {
                String backStackEntryName = getFragmentManager().getBackStackEntryAt(backStackCount - 1).getName();
                if (InputLocationFragment.BACK_STACK_NAME.equals(backStackEntryName)) {
                    // Back to second page.
                    setState(new SelectLocationState(TutorialActivity.this));
                } else if (InputBirthdayFragment.BACK_STACK_NAME.equals(backStackEntryName)) {
                    setState(new InputBirthdayState(TutorialActivity.this));
                } else if (GetNotificationFragment.BACK_STACK_NAME.equals(backStackEntryName)) {
                    setState(new NotificationAccessState(TutorialActivity.this));
                } else if (InputNicknameFragment.BACK_STACK_NAME.equals(backStackEntryName)) {
                    // Back to 5th page.
                    setState(new InputNicknameState(TutorialActivity.this));
                } else if (SetupCompletedFragment.BACK_STACK_NAME.equals(backStackEntryName)) {
                    // The completion page keeps the current state and only hides the stepper;
                    // every other branch leaves the stepper visible.
                    stepperVisibility = View.GONE;
                }
            }
            setStepperVisibility(stepperVisibility);
        }
    };

    /**
     * First step. Its next action leaves the fragment flow and opens the settings activity for a
     * result. The constructor casts the controller, so the controller must be a TutorialActivity.
     */
    private static class DailyAssistState extends StepperState {

        private final static int INDEX = 0;

        private final WeakReference<TutorialActivity> mReference;

        DailyAssistState(StepperStateController controller) {
            super(controller);
            mReference = new WeakReference<TutorialActivity>((TutorialActivity) controller);

            // Creating the state is enough to update the step counter; setState only stores it.
            controller.setStepIndicatorPosition(INDEX);
        }

        private void startSetupDailyAssistSettingsActivity() {
            TutorialActivity activity = mReference.get();
            if (activity == null) {
                return;
            }
            Intent intent = new Intent(activity, SetupDailyAssistSettingsActivity.class);
            SetupState.getInstance(activity).setShouldContinueSetup(true);
            activity.startActivityForResult(intent, DAILY_ASSIST_SETTINGS_REQUEST_CODE);
        }

        @Override
        public void performNext() {
            super.performNext();

            startSetupDailyAssistSettingsActivity();
        }
    }

    /**
     * Step 2: next and skip both lead to the birthday step.
     */
    private static class SelectLocationState extends StepperState {

        private final static int INDEX = 1;

        public SelectLocationState(StepperStateController controller) {
            super(controller);
            controller.setStepIndicatorPosition(INDEX);
        }

        @Override
        public void performNext() {
            super.performNext();

            Fragment fragment = new InputBirthdayFragment();
            startNextStep(fragment, InputBirthdayFragment.BACK_STACK_NAME);
        }

        @Override
        public void performSkip() {
            super.performSkip();

            Fragment fragment = new InputBirthdayFragment();
            startNextStep(fragment, InputBirthdayFragment.BACK_STACK_NAME);
        }
    }

    /**
     * Step 3: both buttons lead to the notification step.
     */
    private static class InputBirthdayState extends StepperState {

        private final static int INDEX = 2;

        public InputBirthdayState(StepperStateController controller) {
            super(controller);
            controller.setStepIndicatorPosition(INDEX);
        }

        @Override
        public void performNext() {
            super.performNext();

            Fragment fragment = new GetNotificationFragment();
            startNextStep(fragment, GetNotificationFragment.BACK_STACK_NAME);
        }

        @Override
        public void performSkip() {
            super.performNext();

            Fragment fragment = new GetNotificationFragment();
            startNextStep(fragment, GetNotificationFragment.BACK_STACK_NAME);
        }
    }

    /**
     * Step 4: next and skip both open the nickname step.
     */
    private static class NotificationAccessState extends StepperState {

        private final static int INDEX = 3;

        public NotificationAccessState(StepperStateController controller) {
            super(controller);
            controller.setStepIndicatorPosition(INDEX);
        }

        private void startInputNicknameFragment() {
            Fragment fragment = new InputNicknameFragment();
            startNextStep(fragment, InputNicknameFragment.BACK_STACK_NAME);
        }

        @Override
        public void performNext() {
            super.performNext();

            startInputNicknameFragment();
        }

        @Override
        public void performSkip() {
            super.performSkip();

            startInputNicknameFragment();
        }
    }

    /**
     * Last input step: next and skip both save whatever was typed as the user name, then open the
     * completion page. The constructor casts the controller to TutorialActivity.
     */
    private static class InputNicknameState extends StepperState {

        private final static int INDEX = 4;

        private final WeakReference<TutorialActivity> mReference;

        InputNicknameState(StepperStateController controller) {
            super(controller);
            TutorialActivity activity = (TutorialActivity) controller;
            mReference = new WeakReference<TutorialActivity>(activity);
            // The stepper is made visible whenever this state is created, including when the user
            // comes back from the completion page, which hid it.
            activity.setStepperVisibility(View.VISIBLE);
            controller.setStepIndicatorPosition(INDEX);
        }
        private void setUserNameToPreference() {
            TutorialActivity activity = mReference.get();
            if (activity == null) {
                return;
            }
            // Reads the view with id input_text from the activity's current view hierarchy;
            // String.valueOf converts its Editable text to a String.
            EditText editText = (EditText) activity.findViewById(R.id.input_text);
            String userName = String.valueOf(editText.getText());
            UserInfoPreferenceUtil.setUserName(activity, userName);
        }

        private void startSetupCompletedFragment() {
            Fragment fragment = new SetupCompletedFragment();
            startNextStep(fragment, SetupCompletedFragment.BACK_STACK_NAME);
        }

        @Override
        public void performNext() {
            super.performNext();
            setUserNameToPreference();
            startSetupCompletedFragment();
        }

        @Override
        public void performSkip() {
            super.performSkip();
            setUserNameToPreference();
            startSetupCompletedFragment();
        }
    }

    private void createDownloadAnimationDrawable() {
        // setBounds is needed because setCompoundDrawables, unlike the WithIntrinsicBounds
        // variant, draws using the bounds the drawable already has.
        mDownloadAnimationDrawable = (AnimationDrawable) getDrawable(R.drawable.stat_sys_download);
        mDownloadAnimationDrawable.setBounds(0, 0,
                mDownloadAnimationDrawable.getIntrinsicWidth(),
                mDownloadAnimationDrawable.getIntrinsicHeight());
        mDownloadTextView.setCompoundDrawables(null, null,
                mDownloadAnimationDrawable, null);
    }

    private void initDownloadTtsTextView() {
        // Nothing is done if the layout has no label; otherwise the label is shown, given the
        // current percentage and the animated icon that onResume starts.
        if (mDownloadTextView == null) {
            return;
        }
        mDownloadTextView.setVisibility(View.VISIBLE);
        updateDownloadTtsPercent();
        createDownloadAnimationDrawable();
    }

    private void setState(StepperState state) {
        // A null state is ignored, so the previous step stays current.
        if (state == null) {
            return;
        }

        mState = state;
    }

    private void startFirstPageActivity() {
        Intent intent = new Intent(this, Xea20FirstPageActivity.class);
        startActivity(intent);
        // finish keeps the tutorial from remaining in the task beneath the first page.
        finish();
    }

    private void updateDoneDownloadTextAndIcon() {
        // The animation is stopped first; only the icon swap is posted to the UI thread, and
        // updateDownloadTtsPercent posts its own text change.
        mDownloadAnimationDrawable.stop();
        final Drawable drawable = getDrawable(R.drawable.stat_sys_download_done_static);
        drawable.setBounds(0, 0,
                drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mDownloadTextView.setCompoundDrawables(null, null, drawable, null);
            }
        });
        updateDownloadTtsPercent();
    }

    private void updateDownloadTtsPercent() {
        if (mDownloadTextView == null) {
            return;
        }
        int progressLevel = 0;
        // A completed install always shows 100, whatever level the installer reports.
        if (mLanguageInstaller.isCompleted()) {
            progressLevel = 100;
        } else {
            progressLevel = mLanguageInstaller.getProgressLevel();
        }
        // The percent formatter expects a fraction, so the level is divided by 100; for example,
        // level 42 becomes 0.42 and is formatted in the locale's percent style, such as 42%.
        final String percent = NumberFormat.getPercentInstance().format(progressLevel / 100.0);
        HostAppLog.d(LOG_TAG, "updateDownloadTtsPercent():" + percent);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mDownloadTextView.setText(percent);
            }
        });
    }
    public LanguageInstaller getLanguageInstaller() {
        return mLanguageInstaller;
    }

    @Override
    protected int getStepSize() {
        return STEP_SIZE;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK advances. The location fragment is pushed under its back-stack name, so
        // going back from it empties the stack and the listener restores the first step.
        if (requestCode == DAILY_ASSIST_SETTINGS_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                setState(new SelectLocationState(this));
                replaceFragment(true, InputLocationFragment.BACK_STACK_NAME,
                        R.id.fullscreen_content, new InputLocationFragment());
            }
        }
    }

    @Override
    public void onBackButtonClick(View v) {
        // Pops one entry; the back-stack listener then sets the state and stepper visibility for
        // the entry now on top.
        getFragmentManager().popBackStack();
    }

    @Override
    public void onBackPressed() {
        // When there are entries, the base class pops either the current fragment's child stack or
        // this back stack. At the first step, back opens the first-page activity instead of only
        // closing the tutorial.
        if (getFragmentManager().getBackStackEntryCount() != 0) {
            super.onBackPressed();
        } else {
            startFirstPageActivity();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both objects are created before the connectivity check because each branch uses one of
        // them; onRetry later relies on both.
        mLanguageFailDialogCreator = new LanguageFailDialogCreator(this, mLanguageFailedDialogCallback);
        mLanguageInstaller = new LanguageInstaller(this);

        if (NetworkUtil.isConnected(this)) {
            mLanguageInstaller.start(mLanguageSetupListener);
        } else {
            mLanguageFailDialogCreator.show();
        }

        // Initial state
        setState(new DailyAssistState(this));
        // The first fragment is added without a back-stack entry so that an empty stack maps to
        // this step, and the state is set beforehand so clicks always find a state.
        replaceFragment(false, R.id.fullscreen_content, new SetupDailyAssistSettingsFragment());

        mDownloadTextView = (TextView) findViewById(R.id.download_tts_percent_text);
        // Runs after the installer has started, so the label begins with the installer's current
        // percentage.
        initDownloadTtsTextView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mLanguageInstaller != null) {
            // The installer is reset, stopped and then closed, in that order.
            mLanguageInstaller.setCompleted(false);
            mLanguageInstaller.stop();
            mLanguageInstaller.close();
        }
    }

    @Override
    public void onDoneButtonClick(View v) {
        mState.performDone();
    }

    @Override
    public void onNextButtonClick(View v) {
        mState.performNext();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // setup is finished and started again across pause and resume; the back-stack listener is
        // registered only while the activity is resumed.
        SetupState.getInstance(this).finishSetup();
        getFragmentManager().removeOnBackStackChangedListener(mBackStackChangedListener);
        mDownloadAnimationDrawable.stop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SetupState.getInstance(this).startSetup();
        getFragmentManager().addOnBackStackChangedListener(mBackStackChangedListener);
        // The download animation runs only while the activity is in the foreground.
        mDownloadAnimationDrawable.start();
    }

    @Override
    public void onSkipButtonClick(View v) {
        mState.performSkip();
    }
}
