package com.velnenor.hostapp.xea20.activities;

import android.app.Fragment;

import com.velnenor.hostapp.xea20.activities.fragments.DailyAssistSettingsFragment;

/**
 * The daily assist settings, opened from the voice assistant settings.
 */
public class DailyAssistSettingsActivity extends FragmentHostActivity {

    @Override
    protected Fragment createFragment() {
        return new DailyAssistSettingsFragment();
    }
}
