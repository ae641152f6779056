/*
 * Lets the user record a custom online sound for Anytime Talk and reset it to a preset. The record
 * button opens AnytimeTalkVoiceStampDialog for the ONLINE sound type, and the dialog reports back
 * through onRecordedSoundUpdated, which forwards the change to the request controller. Both
 * controllers are looked up by feature key in onCreate, and getAppString, the menu and onResume
 * all depend on them. Texts and the header image are fetched through the voice controller each
 * time the screen resumes.
 */
package com.velnenor.hdl.features.anytimetalk.voice.ui.activities;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnenor.anytimetalk.voice.avatarsound.AvatarSound;
import com.velnenor.hdl.core.feature.Feature;
import com.velnenor.hdl.core.utils.HostAppLog;
import com.velnenor.hdl.features.anytimetalk.voice.AnytimeTalkRequestController;
import com.velnenor.hdl.features.anytimetalk.voice.AnytimeTalkVoiceController;
import com.velnenor.hdl.features.anytimetalk.voice.R;
import com.velnenor.hdl.features.anytimetalk.voice.ui.fragments.AnytimeTalkVoiceStampDialog;
import com.velnenor.hdl.features.anytimetalk.voice.utils.PermissionUtil;

public class AnytimeTalkOnlineOfflineSoundActivity extends AppCompatActivity implements
        AnytimeTalkVoiceStampDialog.SoundRecordUpdateCallback {
        private final static Class<AnytimeTalkOnlineOfflineSoundActivity> LOG_TAG =
                AnytimeTalkOnlineOfflineSoundActivity.class;
    /**
     * The only sound type this screen records, resets and passes to the dialog.
     */
    private final static AvatarSound.Type onlineSoundType = AvatarSound.Type.ONLINE;

    private final static String DIALOG_TAG = "anytime_talk_voice_rec_dialog";

    private AnytimeTalkVoiceController mAnytimeTalkVoiceController;
    private AnytimeTalkRequestController mAnytimeTalkRequestController;

    private final View.OnClickListener mRecordButtonClickListener =
            new View.OnClickListener() {
                public void onClick(View view) {
                    showRecordingVoiceDialog();
                }
            };

    /**
     * The preset setting is applied only when the custom sound was deleted; a failed delete leaves
     * the setting as it was and is only logged.
     */
    private void resetRecordedSounds() {
        if (mAnytimeTalkVoiceController.deleteCustomAvatarSound(onlineSoundType)) {
            mAnytimeTalkVoiceController.setAvatarSoundSetting(onlineSoundType,
                    AvatarSound.SettingEx.preset(0));
        } else {
            HostAppLog.d(LOG_TAG, "failed to deleteCustomAvatarSound. type : " + onlineSoundType);
        }
    }

    private void showRecordingVoiceDialog() {
        // Any dialog already under the same tag is removed in the same transaction, so at most one
        // recording dialog is shown. addToBackStack lets back undo the transaction, and show
        // commits it.
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        Fragment fragment = getFragmentManager().findFragmentByTag(DIALOG_TAG);
        if (fragment != null) {
            transaction.remove(fragment);
        }
        transaction.addToBackStack(null);

        AnytimeTalkVoiceStampDialog dialog = new AnytimeTalkVoiceStampDialog();
        dialog.setVoiceStampType(AvatarSound.Type.ONLINE);
        dialog.show(transaction, DIALOG_TAG);
    }

    private void updateAllText() {
        // Update ActionBar title
        setTitle(getAppString(R.string.strings_att_settings_voice_stamp_recording_room_in_out_txt));

        TextView textView = (TextView) findViewById(R.id.voice_stamp_description);
        if (textView != null) {
            textView.setText(
                    getAppString(R.string.strings_att_settings_record_your_own_voice_description_txt));
        }

        Button button = (Button) findViewById(R.id.record_your_name_button);
        if (button != null) {
            button.setText(
                    getAppString(R.string.strings_att_settings_voice_stamp_record_your_name_txt));
        }
    }

    private void updateDrawables() {
        ImageView voiceImage = (ImageView) findViewById(R.id.settings_header_image);
        if (voiceImage != null) {
            String figureName = getString(R.string.figure_guide_sound);
            voiceImage.setImageDrawable(mAnytimeTalkVoiceController.getDrawable(figureName));
        }
    }

    /**
     * Looks up the local resource string and passes its text as a key to the voice controller,
     * which returns the string that is displayed.
     */
    private String getAppString(int resId) {
        return mAnytimeTalkVoiceController.getString(getString(resId));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_anytime_talk_online_offline_sound);

        // Obtains controllers
        mAnytimeTalkVoiceController = (AnytimeTalkVoiceController)
                Feature.get("hdl_feature_anytime_talk_voice", this);
        // Every later method here relies on both controllers being set at this point.
        mAnytimeTalkRequestController = (AnytimeTalkRequestController)
                Feature.get("hostapp_feature_anytime_talk_voice", this);

        Button button = (Button)findViewById(R.id.record_your_name_button);
        button.setOnClickListener(mRecordButtonClickListener);

        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar_actionbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // If the voice controller is not initialized, any recording dialog the FragmentManager
        // restored under DIALOG_TAG, for example after the activity is recreated, is dismissed.
        if (!mAnytimeTalkVoiceController.isInitialized()) {
            FragmentManager fragmentManager = getFragmentManager();
            AnytimeTalkVoiceStampDialog dialogFragment =
                    (AnytimeTalkVoiceStampDialog) fragmentManager.findFragmentByTag(DIALOG_TAG);
            if (dialogFragment != null) {
                dialogFragment.dismiss();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // After inflation, the reset item's title is replaced with the string provided by the
        // controller.
        getMenuInflater().inflate(R.menu.anytime_talk_voice_stamp_menu, menu);
        MenuItem item = menu.findItem(R.id.action_reset);
        item.setTitle(getAppString(
                R.string.strings_att_settings_voice_stamp_reset_to_default_txt));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_reset) {
            resetRecordedSounds();
            return true;
        } else if (id == android.R.id.home) {
            Intent intent =
                    new Intent(AnytimeTalkOnlineOfflineSoundActivity.this, AnytimeTalkSettingsActivity.class)
                            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRecordedSoundUpdated(AvatarSound.Type avatarSoundType) {
        // Only ONLINE updates are forwarded to the request controller; other sound types are
        // ignored.
        if (avatarSoundType.equals(AvatarSound.Type.ONLINE)) {
            mAnytimeTalkRequestController.requestOnlineSoundUpdate(avatarSoundType);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[],int[] grantResults) {
        // Handles request code 0 only. If the first permission was denied,
        // showRecordAudioUsageDescriptionDialog is shown; an empty result array, as on a cancelled
        // request, does nothing.
        switch (requestCode) {
            case 0:
                if ((grantResults.length > 0) && (grantResults[0] != PackageManager.PERMISSION_GRANTED)) {
                    PermissionUtil.showRecordAudioUsageDescriptionDialog(this);
                    return;
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Drawables and texts are reloaded on every resume so they match the controller's current
        // resources.
        updateDrawables();
        updateAllText();
    }
}
