/*
 * Lets the user pick a readout language from ReadoutLanguageListFragment. OK reads the fragment's
 * current ReadoutCharacter, logs it and hands it to the ReadoutController obtained through
 * Feature.get, then closes. Cancel and the up arrow close without changing anything.
 */
package com.velnenor.hostapp.xea20.activities;

import android.app.FragmentManager;
import android.os.Bundle;
import android.support.v7.app.d;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.velnenor.hdl.core.feature.Feature;
import com.velnenor.hdl.core.utils.HostAppLog;
import com.velnenor.hostapp.xea20.R;
import com.velnenor.hostapp.xea20.activities.fragments.ReadoutLanguageListFragment;
import com.velnenor.hostapp.xea20.readout.ReadoutCharacter;
import com.velnenor.hostapp.xea20.readout.ReadoutController;

public class ReadoutLanguageListActivity extends d {
    private static final Class<?> LOG_TAG = ReadoutLanguageListActivity.class;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_readout_language_list);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        setSupportActionBar(toolbar);
        // The support action bar comes from the toolbar set on the line above.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // "OK" button
        final Button okButton = (Button) findViewById(R.id.ok_button);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // May be null when the fragment can't be found, and the null is still logged and
                // passed to setReadoutCharacter.
                ReadoutCharacter readoutCharacter = getLanguage();
                if (readoutCharacter == null) {
                    HostAppLog.d(LOG_TAG, "OK Clicked Language: null");
                } else {
                    HostAppLog.d(LOG_TAG, "OK Clicked Language:" + readoutCharacter.getLanguage());
                }
                ((ReadoutController) Feature.get("ReadoutController", getApplicationContext()))
                        .setReadoutCharacter(readoutCharacter);
                finish();
            }
        });

        // "cancel" button
        final Button cancelButton = (Button) findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            // The up arrow closes the screen just as cancel does.
            case android.R.id.home:
                finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * Looks the fragment up by id in the framework FragmentManager and returns null if it is not
     * there.
     */
    private ReadoutCharacter getLanguage() {
        FragmentManager manager = getFragmentManager();
        ReadoutLanguageListFragment fragment =
                (ReadoutLanguageListFragment) manager.findFragmentById(R.id.fragment_language_list);

        return (fragment == null) ? null : fragment.getReadoutCharacter();
    }
}
