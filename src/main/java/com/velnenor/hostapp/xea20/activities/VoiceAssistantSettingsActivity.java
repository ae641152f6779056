package com.velnenor.hostapp.xea20.activities;

import android.app.Fragment;

import com.velnenor.hostapp.xea20.activities.fragments.VoiceAssistantSettingsFragment;

/**
 * The voice assistant's settings, opened from the voice assistant card once its setup is done.
 */
public class VoiceAssistantSettingsActivity extends FragmentHostActivity {

    @Override
    protected Fragment createFragment() {
        return new VoiceAssistantSettingsFragment();
    }
}
