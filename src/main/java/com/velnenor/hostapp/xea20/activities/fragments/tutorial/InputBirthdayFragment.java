/*
 * Lets the user pick a birthday during setup and keeps the wizard buttons in step with whether one
 * is stored. Tapping the row opens a BirthdayPickerDialog, and its positive callback writes year,
 * month and day through UserInfoPreferenceUtil, then updates the row text and the Next and Skip
 * buttons. onCreateView fills the row from preferences. onResume casts the host activity to
 * WizardControls, sets the buttons and keeps the activity in mProvider. The dialog callback reuses
 * mProvider, so it depends on onResume having run first.
 */
package com.velnenor.hostapp.xea20.activities.fragments.tutorial;

import android.app.FragmentManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnenor.hdl.core.utils.HostAppLog;
import com.velnenor.hostapp.xea20.R;
import com.velnenor.hostapp.xea20.util.TimeUtil;
import com.velnenor.hostapp.xea20.util.UserInfoPreferenceUtil;

import jp.co.draratro.agent.client.activities.WizardControls;

public class InputBirthdayFragment extends BaseTutorialFragment {
    public static final String TAG = "input_birthday_fragment";
    public static final String BACK_STACK_NAME = InputBirthdayFragment.class.getSimpleName();
    private static final Class<InputBirthdayFragment> LOG_TAG = InputBirthdayFragment.class;

    /**
     * Default date handed to getBirthday only in the branch where a stored birthday was already
     * found; the month value is passed to TimeUtil as it stands.
     */
    private static final int DEFAULT_BIRTH_YEAR = 1990;
    private static final int DEFAULT_BIRTH_MONTH = 0;
    private static final int DEFAULT_BIRTH_DAY_OF_MONTH = 1;

    /**
     * Host activity as WizardControls, assigned in onResume and reused by the picker callback to
     * turn Next on and Skip off.
     */
    private WizardControls mProvider;

    private TextView mInputBirthdayText;

    /**
     * Only logs the child back stack size; added in onResume and removed in onPause so each
     * registration is paired.
     */
    private final FragmentManager.OnBackStackChangedListener mBackStackChangedListener =
            new FragmentManager.OnBackStackChangedListener() {
                @Override
                public void onBackStackChanged() {
                    HostAppLog.d(LOG_TAG, "onBackStackChanged stack :"
                            + getChildFragmentManager().getBackStackEntryCount());
                }
            };

    @Override
    public void hideTutorialContents() {
        // NOP
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_voice_assistant_setup_input_birthday, container, false);

        LinearLayout inputBirthdayView = (LinearLayout)view.findViewById(R.id.input_birthday);
        inputBirthdayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDatePickerDialog();
            }
        });

        // Runs during view creation so mInputBirthdayText is assigned before any picker callback
        // writes to it.
        setBirthdayTextToChildView(inputBirthdayView);

        return view;
    }

    /**
     * Example: with a stored birthday the row shows the formatted date in the primary color and is
     * enabled; with none it shows the guide prompt in the secondary color and is disabled.
     */
    private void setBirthdayTextToChildView(LinearLayout inputBirthdayView) {
        for (int i = 0; i < inputBirthdayView.getChildCount(); i++) {
            View childView = inputBirthdayView.getChildAt(i);
            if (R.id.text == childView.getId()) {
                mInputBirthdayText = (TextView)childView;

                if (hasBirthdaySetting()) {
                    mInputBirthdayText.setText(UserInfoPreferenceUtil.getBirthday(getActivity(),
                        TimeUtil.formatByLongDateFormat(
                                getActivity(), DEFAULT_BIRTH_YEAR, DEFAULT_BIRTH_MONTH, DEFAULT_BIRTH_DAY_OF_MONTH)));
                    mInputBirthdayText.setTextColor(ContextCompat.getColor(getActivity(), R.color.text_w1_dark_primary_color));
                } else {
                    mInputBirthdayText.setText(R.string.host_strings_dailyassist_guide_for_birthday_input_txt);
                    mInputBirthdayText.setTextColor(ContextCompat.getColor(getActivity(), R.color.text_w2_dark_secondary_color));
                }

                mInputBirthdayText.setEnabled(hasBirthdaySetting());
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        getChildFragmentManager().removeOnBackStackChangedListener(mBackStackChangedListener);
    }

    @Override
    public void onResume() {
        super.onResume();

        // With a stored birthday Next is turned on and Skip off, and without one the reverse; Back
        // is on and Done off either way.
        boolean isSet = hasBirthdaySetting();

        mProvider = (WizardControls)getActivity();
        mProvider.setBackButtonState(true, true);
        mProvider.setNextButtonState(isSet, isSet);
        mProvider.setSkipButtonState(!isSet, !isSet);
        mProvider.setDoneButtonState(false, false);
        mProvider.setStepIndicatorState(true);
        getChildFragmentManager().addOnBackStackChangedListener(mBackStackChangedListener);
    }

    /**
     * Reads the birthday with a null default, so any non-null result counts as set.
     */
    private boolean hasBirthdaySetting() {
        return UserInfoPreferenceUtil.getBirthday(getActivity(), null) != null;
    }

    private void showDatePickerDialog() {
        // A new dialog is built on every tap. It is shown on this fragment's own manager, not on
        // the child manager watched by the listener.
        BirthdayPickerDialog birthdayPickerDialog = new BirthdayPickerDialog();
        birthdayPickerDialog.setCallback(new BirthdayPickerDialog.ButtonCallback() {
            @Override
            public void onPositive(int year, int monthOfYear, int dayOfMonth) {
                // Year, month and day are stored as three separate preferences, with the picker's
                // values saved unchanged.
                UserInfoPreferenceUtil.putBirthdayYear(getActivity(), year);
                UserInfoPreferenceUtil.putBirthdayMonth(getActivity(), monthOfYear);
                UserInfoPreferenceUtil.putBirthdayDayOfMonth(getActivity(), dayOfMonth);

                // The row is refreshed from the picked values directly, so it matches what was
                // just stored without reading preferences again.
                mInputBirthdayText.setText(TimeUtil.formatByLongDateFormat(getActivity(), year, monthOfYear, dayOfMonth));
                mInputBirthdayText.setEnabled(true);
                mInputBirthdayText.setTextColor(ContextCompat.getColor(getActivity(), R.color.text_w1_dark_primary_color));
                mProvider.setNextButtonState(true, true);
                mProvider.setSkipButtonState(false, false);
            }

            // Cancelling leaves preferences, the row and the buttons as they were.
            @Override
            public void onNegative() {
                // NOP
            }
        });
        birthdayPickerDialog.show(getFragmentManager(), "birthday_picker_dialog");
    }

}
