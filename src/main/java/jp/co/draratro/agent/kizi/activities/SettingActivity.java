/*
 * Hosts the main settings screen. It sets the layout, keeps the launching intent's extras, and
 * adds a SettingFragment to the container only on a fresh start, since the fragment manager
 * restores it after recreation.
 */
package jp.co.draratro.agent.kizi.activities;

import android.app.FragmentTransaction;
import android.os.Bundle;

import jp.co.draratro.agent.client.AppResource;
import jp.co.draratro.agent.client.activities.ClientActivity;
import jp.co.draratro.agent.kizi.fragments.setting.SettingFragment;

/**
 * A screen for setting.
 */
public class SettingActivity extends ClientActivity {
	private Bundle extras;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(AppResource.Layout.sagent_setting_activity);

		// getExtras returns null when the intent carries no extras, so this field may be null.
		extras = getIntent().getExtras();

		if (null == savedInstanceState) {
			FragmentTransaction transaction = getFragmentManager().beginTransaction();
            SettingFragment mFragment = new SettingFragment();
			transaction.add(AppResource.Id.container, mFragment);
			transaction.commit();
		}
	}
}
