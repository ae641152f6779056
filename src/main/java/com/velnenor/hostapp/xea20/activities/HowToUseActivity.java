package com.velnenor.hostapp.xea20.activities;

import android.app.Fragment;

import com.velnenor.hostapp.xea20.activities.fragments.HowToUseFragment;

/**
 * The how-to-use guides list, opened from the how-to-use card.
 */
public class HowToUseActivity extends FragmentHostActivity {

    @Override
    protected Fragment createFragment() {
        return new HowToUseFragment();
    }
}
