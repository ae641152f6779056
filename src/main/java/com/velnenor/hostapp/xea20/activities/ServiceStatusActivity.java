package com.velnenor.hostapp.xea20.activities;

import android.app.Fragment;

import com.velnenor.hostapp.xea20.activities.fragments.ServiceStatusFragment;

/**
 * The online service status page, opened from the About screen.
 */
public class ServiceStatusActivity extends FragmentHostActivity {

    @Override
    protected Fragment createFragment() {
        return new ServiceStatusFragment();
    }
}
