/*
 * Shows the license screen the same way as the about screen: the toolbar title comes from a string
 * resource, the navigation button finishes the activity, and a LicenseFragment is placed in the
 * container only when there is no saved state.
 */
package jp.co.draratro.agent.kizi.activities;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import jp.co.draratro.agent.client.AppResource;
import jp.co.draratro.agent.client.activities.ClientActivity;
import jp.co.draratro.agent.kizi.fragments.setting.LicenseFragment;

/**
 * The activity for about license
 */
public class AboutLicenseActivity extends ClientActivity {
    private Toolbar mToolbar;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResource.Layout.sagent_about_license_activity);

        mToolbar = (Toolbar) findViewById(AppResource.Id.toolbar);
        final TextView tv = (TextView)mToolbar.findViewById(AppResource.Id.title);
        tv.setText(getResources().getString(AppResource.StringRes.sagent_menu_license));

        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                finish();
            }
        });

        // On recreation the framework brings back the license fragment on its own, so this guard
        // keeps the container from holding two of them.
        if (savedInstanceState == null) {
            final FragmentManager fm = getFragmentManager();
            final FragmentTransaction ft = fm.beginTransaction();
            final LicenseFragment fragment = new LicenseFragment();
            ft.add(AppResource.Id.container, fragment);
            ft.commit();
        }
    }
}
