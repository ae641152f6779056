package com.velnenor.hostapp.xea20.activities;

import android.app.Fragment;

import com.velnenor.hostapp.xea20.activities.fragments.Xea20SettingsFragment;

/**
 * The earphone's settings list (sound, keys, head gestures...), opened from the first page's
 * settings card.
 */
public class Xea20SettingsListActivity extends FragmentHostActivity {

    @Override
    protected Fragment createFragment() {
        return new Xea20SettingsFragment();
    }
}
