/*
 * Tutorial step that shows GetNotificationFragment. The "key_from_settings" extra switches between
 * two flows. From settings, Next and Back just finish and return to the caller. Otherwise Next
 * goes to Xea20FirstPageActivity and Back to WearingTutorialActivity. Only outside the settings
 * flow does SetupState mark setup as started on resume and finished on pause.
 */
package com.velnenor.hostapp.xea20.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.velnenor.hostapp.xea20.R;
import com.velnenor.hostapp.xea20.activities.fragments.tutorial.GetNotificationFragment;

public class ReadoutSetupActivity extends TutorialBaseActivity {
    private static final Class<ReadoutSetupActivity> LOG_TAG = ReadoutSetupActivity.class;
    /**
     * Callers set this to true to open the screen from settings rather than as part of first-time
     * setup.
     */
    public static final String EXTRA_KEY_FROM_SETTINGS = "key_from_settings";

    private boolean mIsFromSettings = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        GetNotificationFragment firstFragment = new GetNotificationFragment();
        replaceFragment(true, R.id.fullscreen_content, firstFragment);

        Intent intent = getIntent();
        // Defaults to false, so an intent without the extra runs the setup flow.
        mIsFromSettings = intent.getBooleanExtra(EXTRA_KEY_FROM_SETTINGS, false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onNextButtonClick(View view) {
        if (!mIsFromSettings) {
            // In the setup flow Next moves on to the first page and closes this step.
            startFirstPageActivity();
        } else {
            finish();
        }
    }

    @Override
    public void onDoneButtonClick(View view) {
    }

    @Override
    public void onBackButtonClick(View view) {
        if (!mIsFromSettings) {
            // Outside settings, Back returns to the wearing tutorial. In both flows this screen
            // then finishes.
            startActivity(new Intent(this, WearingTutorialActivity.class));
        }
        finish();
    }

    @Override
    public void onSkipButtonClick(View view) {
    }

    @Override
    public void onBackPressed() {
        // The system back key always goes to the first page, whatever the flag.
        startFirstPageActivity();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with startSetup in onResume, so setup counts as in progress only while this
        // screen is in front.
        if (!mIsFromSettings) {
            SetupState.getInstance(this).finishSetup();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!mIsFromSettings) {
            SetupState.getInstance(this).startSetup();
        }
    }

    private void startFirstPageActivity() {
        startActivity(new Intent(this, Xea20FirstPageActivity.class));
        finish();
    }
}
