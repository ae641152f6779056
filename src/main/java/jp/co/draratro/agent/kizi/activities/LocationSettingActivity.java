/*
 * Shows the location settings screen. onCreate sets the layout, puts the title text into the
 * toolbar's own TextView and makes the toolbar's navigation click close the screen. It then places
 * a LocationSettingFragment into the container, but only when the activity starts fresh.
 */
package jp.co.draratro.agent.kizi.activities;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import jp.co.draratro.agent.client.AppResource;
import jp.co.draratro.agent.client.activities.ClientActivity;
import jp.co.draratro.agent.kizi.fragments.setting.LocationSettingFragment;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A screen for setting the location.
 */
public class LocationSettingActivity extends ClientActivity {
	private final Logger mLogger = LoggerFactory.getLogger(LocationSettingActivity.class);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        mLogger.debug("onCreate is clled.");
        super.onCreate(savedInstanceState);

		setContentView(AppResource.Layout.sagent_location_setting_activity);

        initToolbar();

        // savedInstanceState is null only on a fresh start. After a configuration change the
        // fragment manager brings back the existing fragment, and replacing it here would throw
        // away its restored state.
        if (null == savedInstanceState) {
            changeFragment(new LocationSettingFragment());
		}
	}

	private void initToolbar() {
        mLogger.debug("initlocationSettingActivityLayout is called.");
        Toolbar toolbar = (Toolbar) findViewById(AppResource.Id.toolbar);
        // The title is written into a TextView inside the toolbar layout, so the layout must
        // contain a view with the title id, or setText fails on null.
        TextView title = (TextView) toolbar.findViewById(AppResource.Id.title);
        title.setText(this.getResources()
                .getString(AppResource.StringRes.sagent_setting_loc_title));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
	}
        
	private void changeFragment(Fragment fragment) {
		FragmentTransaction tLFT = getFragmentManager().beginTransaction();
		// replace removes whatever fragment the container already holds before adding the new one,
		// so the container never ends up with two fragments.
		tLFT.replace(AppResource.Id.container, fragment);
		tLFT.commit();
	}
}
