/*
 * Hosts the conversation style setting screen. A toolbar shows a title and a back arrow that
 * finishes the activity, and the chat style setting fragment is placed in the container on first
 * creation.
 */
package jp.co.draratro.agent.client.activities;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import jp.co.draratro.agent.client.AppResource;
import jp.co.draratro.agent.kizi.fragments.setting.ChatStyleSettingFragment;

public class SAgentChatStyleSettingActivity extends ClientActivity {

  private Toolbar mToolbar;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(AppResource.Layout.sagent_chatstyle_setting_activity);

    mToolbar = (Toolbar) findViewById(AppResource.Id.toolbar);

    // set the title
    TextView titleTextView = (TextView) mToolbar.findViewById(AppResource.Id.title);
    titleTextView.setText(getResources().getString(AppResource.StringRes.sagent_setting_convstyle_title));

    // set the navigation button
    mToolbar.setNavigationIcon(AppResource.DrawableRes.abc_ic_ab_back_material);
    // The back arrow only finishes the activity and returns no result.
    mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
      }
    });

    // Only on a fresh start, because on recreation the fragment manager restores the fragment and
    // another add would duplicate it.
    if (savedInstanceState == null) {
      FragmentManager fragmentManager = getFragmentManager();
      FragmentTransaction fragmentTransaction = fragmentManager
          .beginTransaction();
      fragmentTransaction.add(AppResource.Id.container, new ChatStyleSettingFragment());
      fragmentTransaction.commit();
    }
  }
}
