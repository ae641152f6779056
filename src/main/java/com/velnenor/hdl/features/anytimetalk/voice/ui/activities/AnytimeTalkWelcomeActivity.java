package com.velnenor.hdl.features.anytimetalk.voice.ui.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnenor.hdl.features.anytimetalk.voice.R;

/**
 * First setup page: welcomes the user to Anytime Talk and starts the setup with the Google
 * sign-in step.
 */
public class AnytimeTalkWelcomeActivity extends AnytimeTalkSetupBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_anytime_talk_welcome);
        findViewById(R.id.start_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoGoogleSignIn(AnytimeTalkWelcomeActivity.this, true, false);
                finish();
            }
        });
    }

    @Override
    protected void updateAllText() {
        TextView titleText = (TextView) findViewById(R.id.title_text);
        if (titleText != null) {
            titleText.setText(getAppString(R.string.strings_att_initial_setup_welcome_txt));
        }
        TextView descriptionText = (TextView) findViewById(R.id.description_text);
        if (descriptionText != null) {
            descriptionText.setText(getAppString(R.string.strings_att_initial_setup_introduction_txt));
        }
        Button startButton = (Button) findViewById(R.id.start_button);
        if (startButton != null) {
            startButton.setText(getAppString(R.string.strings_att_initial_setup_start_txt));
        }
    }

    @Override
    protected void updateDrawables() {
        setImageDrawable((ImageView) findViewById(R.id.image_view), R.string.figure_talk_c_start);
    }
}
