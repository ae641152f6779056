package com.velnenor.hostapp.xea20.activities;

import android.app.Fragment;

import com.velnenor.hostapp.xea20.features.deviceinfo.ui.AboutFragment;

/**
 * The About screen of the earphone and the app (device information, terms, service status,
 * licences), opened from the first page's menu.
 */
public class AboutActivity extends FragmentHostActivity {

    @Override
    protected Fragment createFragment() {
        return new AboutFragment();
    }
}
