package com.velnenor.hostapp.xea20.activities;

import android.app.Fragment;

import com.velnenor.hostapp.xea20.features.deviceinfo.ui.LicencesListFragment;

/**
 * The list of open source licences, opened from the About screen.
 */
public class LicencesListActivity extends FragmentHostActivity {

    @Override
    protected Fragment createFragment() {
        return new LicencesListFragment();
    }
}
