/*
 * Final tutorial screen that blocks leaving until the voice data install finishes, then lets the
 * user finish setup. onCreateView turns off every wizard control, takes the host activity's
 * LanguageInstaller and puts the stored user name into the title. updateUi, run on each resume,
 * and updateDownloadTtsProgress read that installer and post view changes through the local
 * runOnUiThread helper. Only updateUi enables the finish button, and only once the installer
 * reports completion. Tapping the button saves the tutorial and daily assist flags, opens the
 * first page activity, closes the tutorial activity and marks setup finished.
 */
package com.velnenor.hostapp.xea20.activities.fragments.tutorial;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velnenor.hdl.core.utils.HostAppLog;
import com.velnenor.hostapp.xea20.R;
import com.velnenor.hostapp.xea20.activities.SetupState;
import com.velnenor.hostapp.xea20.activities.TutorialActivity;
import com.velnenor.hostapp.xea20.activities.Xea20FirstPageActivity;
import com.velnenor.hostapp.xea20.data.LanguageInstaller;
import com.velnenor.hostapp.xea20.settings.TutorialSettingsManager;
import com.velnenor.hostapp.xea20.util.DailyAssistSettingsUtil;
import com.velnenor.hostapp.xea20.util.UserInfoPreferenceUtil;

import jp.co.draratro.agent.client.activities.WizardControls;

public class SetupCompletedFragment extends BaseTutorialFragment {

    public static final String BACK_STACK_NAME = "SetupCompletedFragment";

    private static final Class<SetupCompletedFragment> LOG_TAG = SetupCompletedFragment.class;

    private Button mFinishButton;

    private ProgressBar mDownloadTtsProgressBar;

    private TextView mDownloadTtsText;

    private TextView mDescriptionText;

    private LanguageInstaller mLanguageInstaller;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_voice_assistant_setup_completed, container, false);

        ((WizardControls) getActivity()).setBackButtonState(false, false);
        ((WizardControls) getActivity()).setNextButtonState(false, false);
        ((WizardControls) getActivity()).setSkipButtonState(false, false);
        ((WizardControls) getActivity()).setDoneButtonState(false, false);
        ((WizardControls) getActivity()).setStepIndicatorState(false);

        // The host activity must be a TutorialActivity as well as WizardControls; if the installer
        // it returns is null, both update methods only log and return, so the finish button keeps
        // its layout state.
        mLanguageInstaller = ((TutorialActivity) getActivity()).getLanguageInstaller();

        mFinishButton = (Button) view.findViewById(R.id.download_tts_finish_button);
        // The settings are written before navigating so that they are saved when the next activity
        // starts reading them.
        mFinishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TutorialSettingsManager manager = new TutorialSettingsManager(getActivity());
                manager.setVoiceAssistantSetupProgress(true);

                // All three daily assist options are switched on unconditionally, whatever the
                // user chose earlier in the tutorial.
                DailyAssistSettingsUtil.putEnabledDailyAssist(getActivity(), true);
                DailyAssistSettingsUtil.putEnabledWearingTiming(getActivity(), true);
                DailyAssistSettingsUtil.putEnabledIntelligenceTriggerTiming(getActivity(), true);

                startFirstPageActivityAndFinish();
            }
        });

        mDownloadTtsProgressBar = (ProgressBar) view.findViewById(R.id.download_tts_progress_bar);
        mDownloadTtsText = (TextView) view.findViewById(R.id.download_tts_text);
        mDescriptionText = (TextView) view.findViewById(R.id.description_text);

        // An empty or missing user name keeps the title from the layout; otherwise the greeting
        // string is formatted with the name.
        String userName = UserInfoPreferenceUtil.getUserName(getActivity());
        if (TextUtils.isEmpty(userName)) {
            return view;
        }

        ((TextView) view.findViewById(R.id.title_text))
                .setText(getString(R.string.host_strings_oobe_hello_name_contain_txt, userName));

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshing on every resume makes the screen reflect install progress that happened while
        // the fragment was in the background.
        updateUi();
    }

    @Override
    public void hideTutorialContents() { }

    /**
     * When the fragment is detached, getActivity() returns null and the runnable is dropped, so
     * that update is lost rather than queued.
     */
    private void runOnUiThread(Runnable runnable) {
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(runnable);
        }
    }

    /**
     * finish() only requests that the activity close, so getActivity() still returns it for the
     * SetupState call that follows.
     */
    private void startFirstPageActivityAndFinish() {
        HostAppLog.d(LOG_TAG, "Completed Voice Assistant setup (startFirstPageActivity)");
        Intent intent = new Intent(getActivity(), Xea20FirstPageActivity.class);
        startActivity(intent);
        getActivity().finish();
        SetupState.getInstance(getActivity()).finishSetup();
    }

    /**
     * Updates only the progress bar: it hides the bar on completion but leaves the text, the
     * description and the finish button to updateUi.
     */
    public void updateDownloadTtsProgress() {
        if (mLanguageInstaller == null) {
            HostAppLog.d(LOG_TAG, "LanguageInstaller is null");
            return;
        }

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (mLanguageInstaller.isCompleted()) {
                    mDownloadTtsProgressBar.setVisibility(View.GONE);
                } else {
                    // The installer's progress level goes straight to setProgress, and ProgressBar
                    // clamps it to the bar's range.
                    mDownloadTtsProgressBar.setProgress(mLanguageInstaller.getProgressLevel());
                }
            }
        };

        runOnUiThread(runnable);
    }

    public void updateUi() {
        if (mLanguageInstaller == null) {
            HostAppLog.d(LOG_TAG, "LanguageInstaller is null");
            return;
        }

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Completed shows the description, hides the download text and bar, and enables
                // finishing; otherwise the reverse, with finishing disabled.
                if (mLanguageInstaller.isCompleted()) {
                    mDescriptionText.setVisibility(View.VISIBLE);
                    mDownloadTtsText.setVisibility(View.GONE);
                    mDownloadTtsProgressBar.setVisibility(View.GONE);
                    mFinishButton.setEnabled(true);
                } else {
                    mDescriptionText.setVisibility(View.GONE);
                    mDownloadTtsText.setText(getString(R.string.host_strings_dailyassist_download_voice_data_txt));
                    mDownloadTtsProgressBar.setProgress(mLanguageInstaller.getProgressLevel());
                    mFinishButton.setEnabled(false);
                }
            }
        };

        runOnUiThread(runnable);
    }
}
