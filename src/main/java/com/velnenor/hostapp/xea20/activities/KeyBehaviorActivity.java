/*
 * Shows the settings screen for one tap gesture, chosen by an int key type extra. onCreate sets up
 * the toolbar and reads the extra. handleTapSettingRequest maps that value to a title and a
 * behavior fragment and places the fragment in the fragment container. Types 20 to 22 and unknown
 * values are only logged and leave the screen without a fragment. A missing extra reads as 0 and
 * returns before any title is set.
 */
package com.velnenor.hostapp.xea20.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.velnenor.hdl.core.utils.HostAppLog;
import com.velnenor.hostapp.xea20.R;
import com.velnenor.hostapp.xea20.activities.fragments.key.LeftLongTapBehaviorFragment;
import com.velnenor.hostapp.xea20.activities.fragments.key.RightDoubleTapBehaviorFragment;
import com.velnenor.hostapp.xea20.activities.fragments.key.RightLongTapBehaviorFragment;
import com.velnenor.hostapp.xea20.activities.fragments.key.RightSingleTapBehaviorFragment;
import com.velnenor.hostapp.xea20.activities.fragments.key.RightTripleTapBehaviorFragment;

/**
 * Activity class for key behavior settings.
 */
public class KeyBehaviorActivity extends AppCompatActivity {
    private static final Class<KeyBehaviorActivity> LOG_TAG = KeyBehaviorActivity.class;

    /**
     * Intent extra key for the int key type; callers in this package put 10 to 13 or 23 here.
     */
    public static final String EXTRA_KEY_TYPE = "key_type";

    /**
     * Maps the key type to a title and a fragment; 10 to 13 and 23 are the values that produce a
     * fragment.
     */
    private void handleTapSettingRequest(int tapType) {
        String title = null;
        Fragment fragment;
        switch (tapType) {
            // right single tap
            case 10:
                title = getString(R.string.host_strings_key_single_tap_txt);
                fragment = RightSingleTapBehaviorFragment.createInstance();
                break;
            // right double tap
            case 11:
                title = getString(R.string.host_strings_key_double_tap_txt);
                fragment = RightDoubleTapBehaviorFragment.createInstance();
                break;
            // right triple tap
            case 12:
                title = getString(R.string.host_strings_key_triple_tap_txt);
                fragment = RightTripleTapBehaviorFragment.createInstance();
                break;
            // right long tap
            case 13:
                title = getString(R.string.host_strings_key_tap_and_hold_txt);
                fragment = RightLongTapBehaviorFragment.createInstance();
                break;
            // These key types are recognized but have no settings screen, so only an error is
            // logged.
            case 20:
            case 21:
            case 22:
                HostAppLog.e(LOG_TAG, "onCreate: handle unsupported key type(%s).", tapType);
                fragment = null;
                break;
            // left long tap
            case 23:
                title = getString(R.string.host_strings_key_tap_and_hold_txt);
                fragment = LeftLongTapBehaviorFragment.createInstance();
                break;
            default:
                HostAppLog.e(LOG_TAG, "onCreate: handle unknown key type(%s).", tapType);
                fragment = null;
                break;
        }
        // Also runs for unsupported types, where title is still null.
        setTitle(title);
        // This runs only when a fragment was created.
        if (fragment != null) {
            setKeyBehaviorFragment(fragment);
        }
    }

    private void setKeyBehaviorFragment(Fragment fragment) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // Uses replace, so when the activity is re-created and this runs again the container ends
        // with one fragment instead of two stacked copies.
        fragmentTransaction.replace(R.id.fragment_container, fragment);
        fragmentTransaction.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_key_behavior);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // 0 is the default when the extra is absent, and it is treated as no request.
        int requestedKeyType = getIntent().getIntExtra(EXTRA_KEY_TYPE, 0);
        HostAppLog.d(LOG_TAG, "onCreate: requested key type is key type(%s)", requestedKeyType);
        if (requestedKeyType == 0) {
            HostAppLog.e(LOG_TAG, "onCreate: requested key type is unknown.");
            return;
        }
        handleTapSettingRequest(requestedKeyType);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Up navigation just closes this screen.
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
