/*
 * Builds the settings screen for the two gesture sounds and lets the user reset their recordings
 * from the options menu. The controller comes from Feature.get in onCreate, and every helper here
 * depends on it, so none of them may run before onCreate. On each resume the header image and text
 * are fetched again through the controller. The reset clears the genre preference, then deletes
 * and unsets the custom sound for each gesture type. Afterwards it tells the hosted settings
 * fragment to refresh.
 */
package com.velnenor.hdl.features.anytimetalk.voice.ui.activities;

import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnenor.anytimetalk.voice.avatarsound.AvatarSound;
import com.velnenor.hdl.core.feature.Feature;
import com.velnenor.hdl.features.anytimetalk.voice.AnytimeTalkVoiceController;
import com.velnenor.hdl.features.anytimetalk.voice.R;
import com.velnenor.hdl.features.anytimetalk.voice.ui.fragments.AnytimeTalkVoiceStampFragment;
import com.velnenor.hdl.features.anytimetalk.voice.utils.PermissionUtil;

public class AnytimeTalkGestureSoundActivity extends AppCompatActivity {

    private static final Class<AnytimeTalkGestureSoundActivity> LOG_TAG = AnytimeTalkGestureSoundActivity.class;

    /**
     * The reset walks this array, so a type added here is also deleted and unset by the reset menu
     * item.
     */
    private static final AvatarSound.Type[] sGestureSoundTypes = {
            AvatarSound.Type.GOOD,
            AvatarSound.Type.BAD
    };

    private AnytimeTalkVoiceController mAnytimeTalkVoiceController;

    /**
     * Resolves resId to a local string and passes it to the controller as a key; the controller's
     * return value is what the screen shows. This needs mAnytimeTalkVoiceController, so it only
     * works after onCreate has assigned it.
     */
    private String getAppString(int resId) {
        return mAnytimeTalkVoiceController.getString(getString(resId));
    }

    /**
     * Writes an empty value under the genre key instead of removing the key. apply() updates the
     * in-memory preferences at once and writes them to disk asynchronously.
     */
    private void resetAvatarSoundGenrePref() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String key = getString(R.string.anytime_talk_avatar_sound_genre_pref_key);
        pref.edit().putString(key, "").apply();
    }

    /**
     * The preference is cleared before the loop. For each type, the custom recording is deleted
     * and the setting becomes SettingEx.none(). The layout must contain an
     * AnytimeTalkVoiceStampFragment at R.id.fragment_settings, found through the platform
     * FragmentManager, because the cast result is used without a null check.
     */
    private void resetRecordedSounds() {
        resetAvatarSoundGenrePref();
        for (AvatarSound.Type type : sGestureSoundTypes) {
            mAnytimeTalkVoiceController.deleteCustomAvatarSound(type);
            mAnytimeTalkVoiceController.setAvatarSoundSetting(type, AvatarSound.SettingEx.none());
            ((AnytimeTalkVoiceStampFragment) getFragmentManager()
                    .findFragmentById(R.id.fragment_settings)).notifyUpdateSounds();
        }
    }

    private void updateAllText() {

        TextView headerTextView = (TextView) findViewById(R.id.voice_stamp_description);
        // The null check lets layouts without this view skip the header text.
        if (headerTextView != null) {
            headerTextView.setText(getAppString(R.string.strings_att_record_nod_shake_desc_txt));
        }
    }

    private void updateDrawables() {
        ImageView imageView = (ImageView) findViewById(R.id.settings_header_image);
        // Same as the text refresh: the image is only set when the layout has this view.
        if (imageView != null) {
            String key = getString(R.string.figure_guide_sound);
            imageView.setImageDrawable(mAnytimeTalkVoiceController.getDrawable(key));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_anytime_talk_gesture_sound);

        // The cast assumes the feature registered under this key is an AnytimeTalkVoiceController;
        // every later call on the field relies on that.
        mAnytimeTalkVoiceController = (AnytimeTalkVoiceController)
                Feature.get("hdl_feature_anytime_talk_voice", this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.anytime_talk_voice_stamp_menu, menu);
        MenuItem resetSettings = menu.findItem(R.id.action_reset);
        // The inflated title is replaced with the controller's text, so the reset item matches the
        // rest of the localized screen.
        resetSettings.setTitle(getAppString(R.string.strings_att_settings_voice_stamp_reset_to_default_txt));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both handled items return true to consume the event. Home simply finishes this activity
        // instead of starting a parent screen.
        if (item.getItemId() == R.id.action_reset) {
            resetRecordedSounds();
            return true;
        } else if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // Only request code 0 is handled. If the request was cancelled, grantResults is empty and
        // nothing happens. A denial of the first permission shows the record-audio explanation
        // dialog.
        switch (requestCode) {
            case 0:
                if (grantResults.length > 0
                        && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    PermissionUtil.showRecordAudioUsageDescriptionDialog(this);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        // The drawable and text are refreshed on every resume, so controller changes made while
        // the screen was in the background appear on return.
        super.onResume();
        updateDrawables();
        updateAllText();
    }
}
