/*
 * Shows the voice commands help screen. A toolbar takes its title from a string resource and its
 * back arrow finishes the activity, a scroll view holds the help fragment, and the view scrolls
 * back to the top each time the screen starts.
 */
package jp.co.draratro.agent.client.activities;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import jp.co.draratro.agent.client.AppResource;
import jp.co.draratro.agent.kizi.fragments.VoiceCommandsFragment;

public class SAgentVoiceCommandsActivity extends ClientActivity {

  private Toolbar mToolbar;
  private ScrollView mScrollView;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(AppResource.Layout.sagent_voice_commands_activity);

    mToolbar = (Toolbar) findViewById(AppResource.Id.toolbar);

    // set the title
    TextView titleTextView = (TextView) mToolbar.findViewById(AppResource.Id.title);
    titleTextView
        .setText(getResources().getString(AppResource.StringRes.sagent_howto_title));

    // set the navigation button
    mToolbar.setNavigationIcon(AppResource.DrawableRes.abc_ic_ab_back_material);
    // Back only finishes the activity and returns no result.
    mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
      }
    });
    mScrollView = (ScrollView) findViewById(AppResource.Id.scroll_view);

    // Added on a fresh start only, since after recreation the fragment manager restores the
    // fragment and a second add would duplicate it.
    if (savedInstanceState == null) {
      FragmentManager fragmentManager = getFragmentManager();
      FragmentTransaction fragmentTransaction = fragmentManager
          .beginTransaction();
      fragmentTransaction.add(AppResource.Id.container, new VoiceCommandsFragment());
      fragmentTransaction.commit();
    }
  }

  @Override
  protected void onStart()  {
    super.onStart();
    // Posted rather than called directly so it runs after the pending layout pass; because it sits
    // in onStart, returning from another screen also resets the view to the top.
    mScrollView.post(new Runnable() {
      @Override
      public void run() {
        mScrollView.smoothScrollTo(0, 0);
      }
    });
  }
}
