package com.velnenor.hostapp.xea20.features.deviceinfo.ui;

import android.app.Fragment;

import com.velnenor.hostapp.xea20.activities.FragmentHostActivity;

/**
 * One open source licence's text, given in the extra {@link LicencesListFragment#LICENCE_EXTRA},
 * opened from the licences list.
 */
public class LicenceActivity extends FragmentHostActivity {

    @Override
    protected Fragment createFragment() {
        return LicenceFragment.newInstance(getIntent().getExtras());
    }
}
