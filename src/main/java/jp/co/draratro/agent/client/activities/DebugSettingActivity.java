/*
 * Hosts the debug settings screen. It sets the layout, keeps the soft keyboard hidden, and places
 * one settings fragment in the debug layout container.
 */
package jp.co.draratro.agent.client.activities;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.WindowManager;

import jp.co.draratro.agent.client.AppResource;
import jp.co.draratro.agent.client.debug.ui.DebugSettingFragment;

public class DebugSettingActivity extends ClientActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(AppResource.Layout.sagent_debug_activity);
    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

    // Runs only on a fresh start, because after recreation the fragment manager restores the
    // fragment itself and a second add would stack a duplicate.
    if (savedInstanceState == null) {
      FragmentManager fragmentManager = getFragmentManager();
      FragmentTransaction fragmentTransaction = fragmentManager
          .beginTransaction();
      fragmentTransaction.add(AppResource.Id.debug_layout, new DebugSettingFragment());
      fragmentTransaction.commit();
    }
  }

}
