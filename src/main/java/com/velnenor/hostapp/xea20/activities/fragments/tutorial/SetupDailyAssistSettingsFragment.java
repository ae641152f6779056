/*
 * Wizard step that shows the daily assist settings layout and sets the wizard buttons for that
 * step. Each time it resumes it shows Next and the step indicator and hides Back, Skip and Done.
 * It also registers a child back stack listener in onResume and removes it in onPause. That
 * listener only logs the stack depth.
 */
package com.velnenor.hostapp.xea20.activities.fragments.tutorial;

import android.app.FragmentManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velnenor.hdl.core.utils.HostAppLog;
import com.velnenor.hostapp.xea20.R;

import jp.co.draratro.agent.client.activities.WizardControls;

public class SetupDailyAssistSettingsFragment extends BaseTutorialFragment {

    public static final String BACK_STACK_NAME = "SetupDailyAssistSettingsFragment";

    private static final Class<SetupDailyAssistSettingsFragment> LOG_TAG = SetupDailyAssistSettingsFragment.class;

    /**
     * Logs the child fragment back stack count and changes nothing.
     */
    private final FragmentManager.OnBackStackChangedListener mBackStackChangedListener = new FragmentManager.OnBackStackChangedListener() {
        @Override
        public void onBackStackChanged() {
            final int count = getChildFragmentManager().getBackStackEntryCount();
            HostAppLog.d(LOG_TAG, "onBackStackChanged stack :" + count);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Not attached to the container here, because the fragment manager attaches the returned
        // view itself.
        View view = inflater.inflate(R.layout.frag_voice_assistant_setup_daily_assist_settings, container, false);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removing the listener here, paired with adding it in onResume, keeps it registered once
        // per resumed period instead of piling up listeners.
        getChildFragmentManager().removeOnBackStackChangedListener(mBackStackChangedListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        getChildFragmentManager().addOnBackStackChangedListener(mBackStackChangedListener);

        ((WizardControls) getActivity()).setBackButtonState(false, false);
        ((WizardControls) getActivity()).setNextButtonState(true, true);
        ((WizardControls) getActivity()).setSkipButtonState(false, false);
        ((WizardControls) getActivity()).setDoneButtonState(false, false);
        ((WizardControls) getActivity()).setStepIndicatorState(true);
    }

    @Override
    public void hideTutorialContents() { }
}
