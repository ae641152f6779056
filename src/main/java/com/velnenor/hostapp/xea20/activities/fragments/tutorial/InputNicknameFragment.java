/*
 * Asks for the user's nickname during setup and keeps the wizard buttons and a sound icon in step
 * with the typed text. onCreateView configures the host activity as WizardControls, loads the
 * stored name into the edit field and attaches a TextWatcher. While the text is non-empty the
 * watcher turns Next on and Skip off, when it is empty it does the reverse, and after each change
 * it refreshes the sound icon. Tapping the icon sends the current text to the SettingsService
 * found through the EgfwClientController looked up in onCreate. Focusing the field hides the
 * host's stepper content, and losing focus closes the keyboard and shows the content again.
 */
package com.velnenor.hostapp.xea20.activities.fragments.tutorial;

import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnenor.eg.xea20.client.EgfwClientController;
import com.velnenor.eg.xea20.pfservice.settings.SettingsService;
import com.velnenor.hdl.core.feature.Feature;
import com.velnenor.hdl.core.utils.HostAppLog;
import com.velnenor.hostapp.xea20.R;
import com.velnenor.hostapp.xea20.activities.StepperVisibilityProvider;
import com.velnenor.hostapp.xea20.activities.TutorialActivity;
import com.velnenor.hostapp.xea20.util.UserInfoPreferenceUtil;

import jp.co.draratro.agent.client.activities.WizardControls;

/**
 * State of this Fragment and WizardController.
 *  - EditText.text=""
 *    "Next" Button is invisible, "Skip" Button is visible
 *  - EditText.text!=""
 *    "Next" Button is visible, "Skip" Button is invisible
 *  - Use already
 *    "Next" Button is invisible, "Skip"(="Change settings") Button is visible
 *  - Not Use already
 *    "Next" Button is visible, "Skip" Button is invisible
 */
public class InputNicknameFragment extends BaseTutorialFragment {
    public static final String BACK_STACK_NAME = InputNicknameFragment.class.getSimpleName();
    private static final Class<InputNicknameFragment> LOG_TAG = InputNicknameFragment.class;

    private WizardControls mTutorialControlProvider;
    private StepperVisibilityProvider mStepperVisibilityProvider;
    private ImageView mSoundImageView;
    private EditText mUserNameEditText;
    private EgfwClientController mEgfwClientController;

    /**
     * Edit field for the nickname. The focus listener in onCreateView casts the input_text view to
     * this class, so the layout must use it.
     */
    public static class InputNicknameEditText extends AppCompatEditText {

        /**
         * Scans src from index 0 up to end and, if any char is a surrogate, replaces the whole
         * inserted text with nothing. Example: typing one emoji, stored as a surrogate pair,
         * inserts nothing, and pasting text that contains one emoji inserts none of it. Otherwise
         * the text is kept as given.
         */
        final InputFilter inputFilter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence src, int start, int end, Spanned dest, int dstart, int dend) {
                for (int i = 0; i < end; i++) {
                    if (Character.isSurrogate(src.charAt(i))) {
                        return "";
                    }
                }
                return src;
            }
        };

        public InputNicknameEditText(Context context, AttributeSet attrs) {
            super(context, attrs);

            // filter to remove emoji
            setFilters(new InputFilter[]{inputFilter});

            // Always returns false so the editor's default action handling still runs; on Done it
            // also hides the keyboard and clears focus.
            setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    HostAppLog.d(LOG_TAG, "actionId=" + actionId);
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        HostAppLog.d(LOG_TAG, "Click Done button on Keyboard");
                        if (v == null) {
                            return false;
                        }
                        closeSoftwareKeyboard();
                        return false;
                    }
                    return false;
                }
            });
        }

        /**
         * When the back key is released, the field drops focus, which fires the focus listener and
         * shows the stepper content again. The event is then handed to dispatchKeyEvent and its
         * result returned.
         */
        @Override
        public boolean onKeyPreIme(int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    HostAppLog.d(LOG_TAG, "Clicked Back button on Keyboard");
                    clearFocus();
                }
            }
            return super.dispatchKeyEvent(event);
        }

        /**
         * Clearing focus fires handleEditTextFocusChanged with false, which calls this method
         * again. On that second call the field no longer has focus, so it only logs and the
         * recursion ends.
         */
        private void closeSoftwareKeyboard() {
            InputMethodManager imm = (InputMethodManager)
                    getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }

            if (hasFocus()) {
                clearFocus();
            } else {
                HostAppLog.d(LOG_TAG, "closeSoftwareKeyboard: already focus lost");
            }
        }
    }

    private final FragmentManager.OnBackStackChangedListener mBackStackChangedListener =
            new FragmentManager.OnBackStackChangedListener() {
                @Override
                public void onBackStackChanged() {
                    HostAppLog.d(LOG_TAG, "onBackStackChanged stack :"
                            + getChildFragmentManager().getBackStackEntryCount());
                }
    };

    /**
     * Does nothing when the host is not a StepperVisibilityProvider, or after onDestroyView has
     * cleared the provider. Gaining focus hides the stepper content; losing it closes the keyboard
     * and makes the content visible.
     */
    private void handleEditTextFocusChanged(InputNicknameEditText editText, boolean focus) {
        HostAppLog.d(LOG_TAG, "handleEditTextFocusChanged: hasFocus=" + focus);

        if (mStepperVisibilityProvider != null) {
            if (!focus) {
                editText.closeSoftwareKeyboard();
            }
            mStepperVisibilityProvider.setContentVisibility(focus
                    ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Attached in onCreateView before the stored name is loaded, so it also runs for that initial
     * setText.
     */
    private final TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence str, int start, int before, int count) {
            // Example: deleting the last character turns Next off and Skip on, and typing the
            // first character turns them back.
            if (TextUtils.isEmpty(str)) {
                mTutorialControlProvider.setNextButtonState(false, false);
                mTutorialControlProvider.setSkipButtonState(true, true);
            } else {
                mTutorialControlProvider.setNextButtonState(true, true);
                mTutorialControlProvider.setSkipButtonState(false, false);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            updateSoundIcon();
        }
    };

    @Override
    public void hideTutorialContents() {
        // NOP
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept for the sound icon click, which asks it for the registered SettingsService.
        mEgfwClientController = (EgfwClientController) Feature.get("egfw_client", getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_voice_assistant_setup_input_nickname, container, false);

        // With a stored name, Next starts off and Skip on. Back is off on this step.
        boolean isSet = hasUserNameSetting();

        mTutorialControlProvider = (WizardControls)getActivity();
        mTutorialControlProvider.setBackButtonState(false, false);
        mTutorialControlProvider.setNextButtonState(!isSet, !isSet);
        mTutorialControlProvider.setSkipButtonState(isSet, isSet);
        mTutorialControlProvider.setDoneButtonState(false, false);
        mTutorialControlProvider.setStepIndicatorState(true);

        if (getActivity() instanceof StepperVisibilityProvider) {
            mStepperVisibilityProvider = (StepperVisibilityProvider)getActivity();
        }

        mSoundImageView = (ImageView) view.findViewById(R.id.icon);
        mUserNameEditText = (EditText) view.findViewById(R.id.input_text);
        // Sets a plain-text input type without changing any other state of the field.
        mUserNameEditText.setRawInputType(InputType.TYPE_CLASS_TEXT);

        // Runs before the stored name is loaded, so the icon first reflects an empty field.
        updateSoundIcon();

        mSoundImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SettingsService settingsService = mEgfwClientController.findRegisteredPlatformService(SettingsService.class);
                settingsService.sendUserName(mUserNameEditText.getText().toString());
            }
        });

        // Because the watcher is added before setText, loading the stored name runs onTextChanged
        // and afterTextChanged. That recomputes Next and Skip from the loaded text and refreshes
        // the icon again. For example, a stored non-empty name leaves Next on and Skip off, while
        // a null or empty one leaves Next off and Skip on.
        mUserNameEditText.addTextChangedListener(mTextWatcher);
        mUserNameEditText.setText(UserInfoPreferenceUtil.getUserName(getActivity()));
        mUserNameEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                handleEditTextFocusChanged((InputNicknameEditText) v, hasFocus);
            }
        });

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared with the view; a null stepper provider turns focus handling into a no-op.
        mTutorialControlProvider = null;
        mStepperVisibilityProvider = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        getChildFragmentManager().removeOnBackStackChangedListener(mBackStackChangedListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        getChildFragmentManager().addOnBackStackChangedListener(mBackStackChangedListener);
    }

    private boolean hasUserNameSetting() {
        // A null stored name and an empty one both count as not set.
        return !TextUtils.isEmpty(UserInfoPreferenceUtil.getUserName(getActivity()));

    }

    private boolean shouldEnableUserName() {
        // Requires the host to be a TutorialActivity. The icon is enabled only once language
        // installation has completed and the field holds text.
        return ((TutorialActivity)getActivity()).getLanguageInstaller().isCompleted() &&
                !TextUtils.isEmpty(mUserNameEditText.getText());
    }

    /**
     * Called from onCreateView and after each text change; it sets both the drawable and whether
     * the icon can be clicked.
     */
    public void updateSoundIcon() {
        boolean shouldEnabled = shouldEnableUserName();
        int imageResourceId = shouldEnabled ? R.drawable.icon_oobe_sound : R.drawable.icon_oobe_sound_disabled;

        mSoundImageView.setImageResource(imageResourceId);
        mSoundImageView.setEnabled(shouldEnabled);
    }
}
