/*
 * Settings screen with a toolbar switch that turns notification readout on or off. Turning it on
 * needs two things: this package must appear in the secure enabled_notification_listeners setting,
 * and a text-to-speech engine must be available. Without them the screen opens
 * ReadoutSetupActivity for a result or shows a LingXi dialog. The on/off flag lives in
 * NotificationReadoutSettings, which is loaded in onCreate, checked again against permission in
 * onStart and saved in onStop. Every state change goes through enableNotificationReadout and then
 * updateViewStatus, which sets the flag, the switch, the toolbar title and the fragment together.
 */
package com.velnenor.hostapp.xea20.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v7.app.d;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.velnenor.hdl.core.analytics.AnalyticsController;
import com.velnenor.hdl.core.feature.Feature;
import com.velnenor.hdl.core.utils.HostAppLog;
import com.velnenor.hdl.uicomponents.dialog.MaterialAlertDialog;
import com.velnenor.hostapp.xea20.R;
import com.velnenor.hostapp.xea20.activities.fragments.VoiceNotificationSettingsFragment;
import com.velnenor.hostapp.xea20.readout.ReadoutController;
import com.velnenor.hostapp.xea20.readout.ReadoutUtil;
import com.velnenor.hostapp.xea20.readout.notification.NotificationReadoutSettings;

import java.util.Objects;

public class VoiceNotificationSettingsActivity extends d
                                               implements View.OnClickListener,
                                                          CompoundButton.OnCheckedChangeListener {
    private static final Class<?> LOG_TAG = VoiceNotificationSettingsActivity.class;

    /**
     * Set in onAttachFragment when a fragment's tag equals this class name; updateViewStatus uses
     * it.
     */
    private VoiceNotificationSettingsFragment mVoiceNotificationSettingsFragment;

    private AnalyticsController mAnalyticsController;

    private Toolbar mSwitchToolbar;
    private Switch mSwitch;

    /**
     * Secure setting that lists the enabled notification listener components.
     */
    private static final String SETTINGS_KEY_NOTIFICATION_LISTENERS = "enabled_notification_listeners";
    /**
     * Request code used by startNotificationListenerSettingsActivity and matched in
     * onActivityResult.
     */
    private static final int REQUEST_CONFIRM_NOTIFICATION_LISTENER_SETTINGS = 101;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mAnalyticsController = (AnalyticsController) Feature.get("hostapp_feature_analytics", getApplicationContext());

        setContentView(R.layout.activity_voice_notification_settings);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

        mSwitchToolbar = (Toolbar) findViewById(R.id.toolbar_switch);
        mSwitchToolbar.setOnClickListener(this);

        mSwitch = (Switch) mSwitchToolbar.findViewById(R.id.function_switch);
        mSwitch.setOnCheckedChangeListener(this);

        // Loaded here so onStart can read the stored flag.
        NotificationReadoutSettings.load(getApplicationContext());

    }

    @Override
    protected void onStart() {
        super.onStart();

        boolean isEnabled = NotificationReadoutSettings.isNotificationReadoutEnabled();
        // Tests the stored flag against current permission. When it is on but access has been
        // revoked, tryUpdateSettingStatus has already turned the flag off, and that off state is
        // saved at once.
        if (!tryUpdateSettingStatus(isEnabled)) {
            if (isEnabled) {
                NotificationReadoutSettings.save(this);
            } else {
                // Do nothing
            }
        } else {
            // Do nothing
        }

        if (mAnalyticsController != null) {
            mAnalyticsController.pushAppView(this);
        }
    }

    @Override
    protected void onStop() {
        // Saves before super.onStop so the last flag set on this screen is kept.
        NotificationReadoutSettings.save(getApplicationContext());

        super.onStop();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                result = true;
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);

        // Only the fragment added with this class name as its tag is kept.
        if (VoiceNotificationSettingsFragment.class.getName().equals(fragment.getTag())) {
            mVoiceNotificationSettingsFragment = (VoiceNotificationSettingsFragment) fragment;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_switch:
                // A tap on the toolbar asks for the opposite of the switch's current state. When
                // enabling fails for lack of access, the switch has already been set off, so the
                // setup screen opens.
                boolean isEnabled = !mSwitch.isChecked();
                if (!tryUpdateSettingStatus(isEnabled)) {
                    if (!mSwitch.isChecked()) {
                        startNotificationListenerSettingsActivity();
                    }
                } else {
                    // Do nothing
                }
                break;
            default:
                // Do nothing
                break;
        }
    }

    @Override
    public void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        switch (requestCode) {
            case REQUEST_CONFIRM_NOTIFICATION_LISTENER_SETTINGS:
                // Runs for any result code, re-checking access after the setup screen; if access
                // is still missing, readout stays off.
                tryUpdateSettingStatus(true);
                break;

            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.function_switch:
                // Turning the switch on without access sends the user to the setup screen; turning
                // it off is fully handled inside tryUpdateSettingStatus.
                if (!tryUpdateSettingStatus(isChecked)) {
                    if (isChecked) {
                        startNotificationListenerSettingsActivity();
                    }
                } else {
                    // Do nothing
                    // If the user want to disable, status is updated in tryUpdateSettingStatus()
                }
                break;
            default:
                // Do nothing
                break;
        }
    }

    /**
     * Returns false only when enabling is asked for without listener access, after forcing readout
     * off. Enabling with access starts an asynchronous TTS check, so true does not mean readout is
     * on yet. Disabling is applied at once.
     */
    private boolean tryUpdateSettingStatus(boolean isEnabled) {
        boolean hasPermission = hasNotificationListenerPermission();

        if (isEnabled) {
            if (hasPermission) {
                // check TTS
                checkTtsAvailable();
            } else {
                enableNotificationReadout(false);
                return false;
            }
        } else {
            enableNotificationReadout(false);
        }

        return true;
    }

    private void checkTtsAvailable() {
        // The switch is locked while the asynchronous check runs and unlocked in its callback,
        // whatever the result.
        mSwitch.setEnabled(false);

        final Context context = VoiceNotificationSettingsActivity.this;
        ReadoutUtil.isTtsAvailable(
                context, new ReadoutUtil.AvailableCheckCallback() {
                    @Override
                    public void checked(ReadoutUtil.CheckResult result, String ttsEngine) {
                        if (result == ReadoutUtil.CheckResult.AVAILABLE) {
                            checkTtsEngine(ttsEngine);
                        } else {
                            enableNotificationReadout(false);

                            if (ReadoutUtil.isSupportedLingXiInstalled(context)) {
                                showSelectLingXiDialog();
                            } else {
                                showInstallLingXiDialog();
                            }
                        }
                        mSwitch.setEnabled(true);
                    }
                });
    }

    /**
     * Accepts the Google engine, or the LingXi engine when a supported LingXi is installed. Any
     * other engine turns readout off and shows the dialog that matches whether LingXi is
     * installed.
     */
    private void checkTtsEngine(String ttsEngine) {
        final boolean isEnabled;
        HostAppLog.d(LOG_TAG, "checkTtsEngine: " + ttsEngine);

        if (ReadoutUtil.isGoogleTtsEngine(ttsEngine)) {
            isEnabled = true;
            enableNotificationReadout(isEnabled);
        } else if (ReadoutUtil.isSupportedLingXiInstalled(this)) {
            if (ReadoutUtil.isLingXiEngine(ttsEngine)) {
                isEnabled = true;
                enableNotificationReadout(isEnabled);
            } else {
                isEnabled = false;
                enableNotificationReadout(isEnabled);
                showSelectLingXiDialog();
            }
        } else {
            isEnabled = false;
            enableNotificationReadout(isEnabled);
            showInstallLingXiDialog();
        }
    }

    /**
     * Does a substring search for the package name in the stored setting; a missing setting counts
     * as no access.
     */
    public boolean hasNotificationListenerPermission() {
        String settings = Settings.Secure.getString(getContentResolver(),
                SETTINGS_KEY_NOTIFICATION_LISTENERS);
        return settings != null && settings.contains(getPackageName());
    }

    private void enableNotificationReadout(final boolean isEnabled) {
        // Initialises text-to-speech only on the change from off to on, not when readout is
        // already on.
        if (isEnabled && !NotificationReadoutSettings.isNotificationReadoutEnabled()) {
            // First turn on function
            final ReadoutController readoutController
                    = (ReadoutController) Feature.get("ReadoutController", this);
            readoutController.initTextToSpeech();
        }

        // runOnUiThread runs at once on the UI thread and otherwise posts there, so the flag and
        // the views are always updated together on that thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                NotificationReadoutSettings.setNotificationReadoutEnabled(isEnabled);
                updateViewStatus(isEnabled);
            }
        });
    }

    /**
     * OK opens LingxiTopActivity in a new task; Cancel makes sure readout is off.
     */
    private void showInstallLingXiDialog() {
        MaterialAlertDialog.Builder builder = new MaterialAlertDialog.Builder(this);
        builder.setMessage(R.string.host_strings_install_lingxi_txt);
        builder.setPositiveButton(R.string.host_strings_ok_txt,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(VoiceNotificationSettingsActivity.this, LingxiTopActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                });
        builder.setNegativeButton(R.string.host_strings_cancel_txt,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        enableNotificationReadout(false);
                    }
                });
        builder.create().show();
    }

    /**
     * OK opens the system TTS settings so the user can choose LingXi; Cancel makes sure readout is
     * off.
     */
    private void showSelectLingXiDialog() {
        MaterialAlertDialog.Builder builder = new MaterialAlertDialog.Builder(this);
        builder.setMessage(R.string.host_strings_select_lingxi_txt);
        builder.setPositiveButton(R.string.host_strings_bt_setting_txt,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ReadoutUtil.gotoTtsSettings(VoiceNotificationSettingsActivity.this);
                    }
                });
        builder.setNegativeButton(R.string.host_strings_cancel_txt,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        enableNotificationReadout(false);
                    }
                });
        builder.create().show();
    }

    private void startNotificationListenerSettingsActivity() {
        Intent intent;
        intent = new Intent(VoiceNotificationSettingsActivity.this, ReadoutSetupActivity.class);
        // Opening setup in settings mode makes its Next button finish and return here, which
        // triggers the re-check in onActivityResult.
        intent.putExtra(ReadoutSetupActivity.EXTRA_KEY_FROM_SETTINGS, true);
        startActivityForResult(intent, REQUEST_CONFIRM_NOTIFICATION_LISTENER_SETTINGS);
    }

    private void updateViewStatus(boolean isEnabled) {
        // Detaching the listener stops setChecked from re-entering onCheckedChanged and starting
        // another permission or TTS check.
        mSwitch.setOnCheckedChangeListener(null);

        if (isEnabled) {
            mSwitch.setChecked(true);
            mSwitchToolbar.setTitle(R.string.uc_toolbar_switch_on);
            // Relies on onAttachFragment having already stored the fragment.
            mVoiceNotificationSettingsFragment.setEnabled(true);
        } else {
            mSwitch.setChecked(false);
            mSwitchToolbar.setTitle(R.string.uc_toolbar_switch_off);
            mVoiceNotificationSettingsFragment.setEnabled(false);
        }

        mSwitch.setOnCheckedChangeListener(this);
    }

}
