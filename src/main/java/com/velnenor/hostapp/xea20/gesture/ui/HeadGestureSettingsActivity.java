package com.velnenor.hostapp.xea20.gesture.ui;

import android.app.Fragment;

import com.velnenor.hostapp.xea20.activities.FragmentHostActivity;
import com.velnenor.hostapp.xea20.activities.fragments.HeadGestureSettingsFragment;

/**
 * The head gesture settings, opened from the settings list and from the head gesture guide.
 */
public class HeadGestureSettingsActivity extends FragmentHostActivity {

    @Override
    protected Fragment createFragment() {
        return new HeadGestureSettingsFragment();
    }
}
