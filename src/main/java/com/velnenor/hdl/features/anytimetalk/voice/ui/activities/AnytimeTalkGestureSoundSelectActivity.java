/*
 * Opens a screen for one gesture sound type, which is passed as a serializable extra in the
 * launching intent, and titles it by that type. Up navigation returns explicitly to
 * AnytimeTalkGestureSoundActivity instead of relying on a declared parent.
 */
package com.velnenor.hdl.features.anytimetalk.voice.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.velnenor.anytimetalk.voice.avatarsound.AvatarSound;
import com.velnenor.hdl.core.feature.Feature;
import com.velnenor.hdl.features.anytimetalk.voice.AnytimeTalkVoiceController;
import com.velnenor.hdl.features.anytimetalk.voice.R;

import java.io.Serializable;

public class AnytimeTalkGestureSoundSelectActivity extends AppCompatActivity {

    /**
     * Callers put an AvatarSound.Type value under this key; any other value is ignored.
     */
    public static final String KEY_TYPE = "key_type";

    private AnytimeTalkVoiceController mAnytimeTalkVoiceController;

    private String getAppString(int resId) {
        return mAnytimeTalkVoiceController.getString(getString(resId));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_anytime_talk_gesture_sound_select);

        mAnytimeTalkVoiceController = (AnytimeTalkVoiceController)
                Feature.get("hdl_feature_anytime_talk_voice", this);

        Intent intent = getIntent();
        // A missing extra or one of another type fails the instanceof check and leaves targetType
        // null, so the screen keeps its default title.
        Serializable type = intent.getSerializableExtra(KEY_TYPE);
        AvatarSound.Type targetType = null;
        if (type instanceof AvatarSound.Type) {
            targetType = (AvatarSound.Type) type;
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        if (targetType != null) {
            int id;
            // GOOD gets the nod title and BAD the shake title. Any other type returns before
            // setTitle, which only skips the title because nothing else follows in onCreate.
            switch (targetType) {
                case GOOD:
                    id = R.string.strings_att_settings_voice_stamp_recording_nod_txt;
                    break;
                case BAD:
                    id = R.string.strings_att_settings_voice_stamp_recording_shake_txt;
                    break;
                default:
                    return;
            }
            setTitle(getAppString(id));

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // FLAG_ACTIVITY_CLEAR_TOP removes any activities stacked above an existing gesture
            // sound screen in the task. finish() makes sure this screen is closed in either case.
            Intent upIntent = new Intent(this, AnytimeTalkGestureSoundActivity.class);
            upIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(upIntent);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
