/*
 * Hosts the news category settings. onCreate sets the layout, writes the title into the toolbar's
 * TextView, and gives the toolbar a back icon that closes the screen. It adds a
 * NewsCategorySettingFragment to the container only on a fresh start.
 */
package jp.co.draratro.agent.kizi.activities;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import jp.co.draratro.agent.client.AppResource;
import jp.co.draratro.agent.client.activities.ClientActivity;
import jp.co.draratro.agent.kizi.fragments.setting.NewsCategorySettingFragment;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NewsCategorySettingActivity extends ClientActivity {
	private final Logger mLogger = LoggerFactory.getLogger(NewsCategorySettingActivity.class);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(AppResource.Layout.sagent_news_category_setting_activity);

		Toolbar toolbar = (Toolbar) findViewById(AppResource.Id.toolbar);
		TextView title = (TextView) toolbar.findViewById(AppResource.Id.title);
		title.setText(this.getResources().getString(AppResource.StringRes.sagent_newscategory_title));

		// The back icon is set explicitly here. Its click calls finish rather than navigating up
		// to a parent screen.
		toolbar.setNavigationIcon(AppResource.DrawableRes.abc_ic_ab_back_material);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});


		// After recreation the fragment manager restores the fragment on its own. Calling add
		// again would put a second instance in the container.
		if (null == savedInstanceState) {
			FragmentTransaction transaction = getFragmentManager().beginTransaction();
			NewsCategorySettingFragment mFragment = new NewsCategorySettingFragment();
			transaction.add(AppResource.Id.container, mFragment);
			transaction.commit();
		}
	}
}
