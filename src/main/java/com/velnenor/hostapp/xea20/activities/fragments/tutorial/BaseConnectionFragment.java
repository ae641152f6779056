package com.velnenor.hostapp.xea20.activities.fragments.tutorial;

import android.app.Activity;
import android.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velnenor.hostapp.xea20.R;

import jp.co.draratro.agent.client.activities.WizardControls;

/**
 * Base of the onboarding (pairing) pages: they hand their links to the hosting activity and show
 * no stepper buttons unless they ask for Next.
 */
abstract class BaseConnectionFragment extends Fragment {

    /**
     * Returns the hosting activity as the listener of the page's links, or null if it is none.
     */
    ConnectionTipsClickListener getTipsClickListener() {
        Activity activity = getActivity();
        return (activity instanceof ConnectionTipsClickListener)
                ? (ConnectionTipsClickListener) activity : null;
    }

    /**
     * Inflates a page whose link leads to the pairing tips.
     */
    View inflateWithPairingTips(LayoutInflater inflater, ViewGroup container, int layoutId) {
        View view = inflater.inflate(layoutId, container, false);
        view.findViewById(R.id.connection_tips_for_pairing).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ConnectionTipsClickListener listener = getTipsClickListener();
                        if (listener != null) {
                            listener.onTipsForPairingClicked();
                        }
                    }
                });
        return view;
    }

    /**
     * Returns whether the page offers the Next button.
     */
    boolean isNextButtonShown() {
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        Activity activity = getActivity();
        if (activity instanceof WizardControls) {
            WizardControls controls = (WizardControls) activity;
            boolean showNext = isNextButtonShown();
            controls.setBackButtonState(false, false);
            controls.setNextButtonState(showNext, showNext);
            controls.setSkipButtonState(false, false);
            controls.setDoneButtonState(false, false);
            controls.setStepIndicatorState(false);
        }
    }
}
