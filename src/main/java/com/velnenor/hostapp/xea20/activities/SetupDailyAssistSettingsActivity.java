package com.velnenor.hostapp.xea20.activities;

import android.os.Bundle;
import android.view.View;

import com.velnenor.hostapp.xea20.R;
import com.velnenor.hostapp.xea20.activities.fragments.tutorial.SetupDailyAssistSettingsPreferenceFragment;

/**
 * The daily assist items chosen during the assistant setup. Next returns {@code RESULT_OK} to the
 * tutorial, which goes on to the location step; Back returns without a result.
 */
public class SetupDailyAssistSettingsActivity extends TutorialBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        replaceFragment(false, R.id.fullscreen_content,
                new SetupDailyAssistSettingsPreferenceFragment());
        setBackButtonState(true, true);
        setNextButtonState(true, true);
        setSkipButtonState(false, false);
        setDoneButtonState(false, false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        SetupState.getInstance(this).startSetup();
    }

    @Override
    protected void onPause() {
        super.onPause();
        SetupState.getInstance(this).finishSetup();
    }

    @Override
    public void onBackButtonClick(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Back goes to the tutorial, which is still part of the setup.
        SetupState.getInstance(this).setShouldContinueSetup(true);
        super.onBackPressed();
    }

    @Override
    public void onNextButtonClick(View view) {
        SetupState.getInstance(this).setShouldContinueSetup(true);
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onSkipButtonClick(View view) {
        // NOP
    }

    @Override
    public void onDoneButtonClick(View view) {
        // NOP
    }
}
