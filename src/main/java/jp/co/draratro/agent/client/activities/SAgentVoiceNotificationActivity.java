/*
 * Hosts the voice notification screens and swaps fragments in the sagent container through
 * changeFragment. When the incoming fragment is a VoiceNotificationFragment, a fresh setting
 * fragment is created and both references are kept, so addPreferenceFragment can place the setting
 * fragment into the inner container and updateVoiceNotificationAdapter can reach the list. Any
 * other fragment clears both references and removes the setting fragment in the same transaction.
 */
package jp.co.draratro.agent.client.activities;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;

import jp.co.draratro.agent.client.AppResource;
import jp.co.draratro.agent.kizi.fragments.setting.VoiceNotificationFragment;
import jp.co.draratro.agent.kizi.fragments.setting.VoiceNotificationSettingFragment;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SAgentVoiceNotificationActivity extends ClientActivity {
  private final Logger mLogger = LoggerFactory
      .getLogger(SAgentVoiceNotificationActivity.class);

  private VoiceNotificationSettingFragment mSettingVoiceNotificationFragment;
  private VoiceNotificationFragment mVoiceNotificationFragment;

  public void changeFragment(Fragment fragment) {
    mLogger.debug("changeFragment is called. fragment={}", fragment.getClass().getSimpleName());
    FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
    fragmentTransaction.replace(AppResource.Id.sagent_container, fragment);

    // Each time the list fragment is shown, a new setting fragment takes over the reference, so
    // addPreferenceFragment works with an instance that has not been added before.
    if (fragment instanceof VoiceNotificationFragment) {
      mSettingVoiceNotificationFragment = new VoiceNotificationSettingFragment();
      mVoiceNotificationFragment = (VoiceNotificationFragment) fragment;
    } else {
      // The remove is queued in the same transaction as the replace. After this branch both fields
      // are null, so addPreferenceFragment must be called only while the list fragment is shown.
      fragmentTransaction.remove(mSettingVoiceNotificationFragment);
      mVoiceNotificationFragment = null;
      mSettingVoiceNotificationFragment = null;
    }
    fragmentTransaction.commit();
  }

  @SuppressLint("PrivateResource")
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    mLogger.debug("onCreate is called.");

    super.onCreate(savedInstanceState);

    setContentView(AppResource.Layout.sagent_voice_notification_activity);

	mSettingVoiceNotificationFragment = new VoiceNotificationSettingFragment();
	mVoiceNotificationFragment = new VoiceNotificationFragment();
    // Runs on every create, including recreation, so the list fragment is always replaced by a new
    // instance.
    changeFragment(mVoiceNotificationFragment);
  }

  @Override
  protected void onDestroy() {
    mLogger.debug("onDestroy is called.");
    super.onDestroy();

    mVoiceNotificationFragment = null;
    mSettingVoiceNotificationFragment = null;
  }

  public void addPreferenceFragment() {
    FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
    // Targets the inner container rather than sagent_container, so the list fragment stays in
    // place while the setting fragment fills that container.
    fragmentTransaction.replace(AppResource.Id.container, mSettingVoiceNotificationFragment);
    fragmentTransaction.commit();
  }

  @Override
  protected void onResume() {
    mLogger.debug("onResume() is called.");
    super.onResume();
  }

  public void updateVoiceNotificationAdapter(boolean radioButtonHitFlag) {

    // The field is null while another fragment is shown or after onDestroy, and the update is then
    // skipped.
    if (mVoiceNotificationFragment != null) {
      mVoiceNotificationFragment.updateListView(radioButtonHitFlag);
    }
  }
}
