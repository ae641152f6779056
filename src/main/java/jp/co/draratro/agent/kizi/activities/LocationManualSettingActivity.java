/*
 * Hosts the manual location setting: it sets the layout, inflates the search menu into the
 * toolbar, makes the navigation button finish the activity, and on first creation shows a
 * LocationManualSettingFragment in the container.
 */
package jp.co.draratro.agent.kizi.activities;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;

import jp.co.draratro.agent.client.AppResource;
import jp.co.draratro.agent.client.activities.ClientActivity;
import jp.co.draratro.agent.kizi.fragments.setting.LocationManualSettingFragment;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The activity for location manual setting
 */

public class LocationManualSettingActivity extends ClientActivity {
    private final Logger mLogger = LoggerFactory.getLogger(LocationManualSettingActivity.class);

    private void initLayout() {
        mLogger.debug("initLayout is called.");
        final Toolbar toolbar = (Toolbar) findViewById(AppResource.Id.toolbar);
        toolbar.inflateMenu(AppResource.MenuRes.sagent_search_menu);

        // NavigationOnClickListener
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                finish();
            }
        });
    }

    /**
     * Uses replace, so any fragment already in the container is removed first; commit is
     * asynchronous, so the new fragment is attached after this method returns.
     */
    private void changeFragment(final Fragment f) {
        final FragmentManager fragmentManager = getFragmentManager();
        final FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(AppResource.Id.container, f);
        transaction.commit();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        mLogger.debug("onCreate is called.");
        super.onCreate(savedInstanceState);
        setContentView(AppResource.Layout.sagent_location_setting_activity);

        initLayout();

        // Skipped on recreation so the fragment the framework restores is kept instead of being
        // replaced by a new one.
        if (savedInstanceState == null) {
            changeFragment(new LocationManualSettingFragment());
        }
    }
}
