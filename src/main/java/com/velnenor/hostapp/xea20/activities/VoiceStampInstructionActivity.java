package com.velnenor.hostapp.xea20.activities;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

import com.velnenor.hostapp.xea20.R;

/**
 * How to send voice stamps (gesture sounds) during a Talk: a nod or a shake of the head plays the
 * chosen sound to the group. Opened from the Talk settings.
 */
public class VoiceStampInstructionActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voice_stamp_instruction);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
