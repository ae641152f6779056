/*
 * The last setup screen. It shows the completion title, description and button label, plus an
 * image supplied by the controller; these are set in the resume hooks. Pressing the finish button
 * opens the landing page and closes this activity.
 */
package com.velnenor.hdl.features.anytimetalk.voice.ui.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnenor.hdl.features.anytimetalk.voice.R;

public class AnytimeTalkSetupFinishActivity extends AnytimeTalkSetupBaseActivity {
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_anytime_talk_setup_finish);
        // Kept as a final local so the anonymous click listener can pass this activity as the
        // context.
        final Activity activity = this;
        View finishButton = findViewById(R.id.finish_button);
        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The landing page is started before finish, so the task never goes empty between
                // the two screens.
                gotoLandingView(activity);
                activity.finish();
            }
        });
    }

    @Override protected void updateAllText() {
        TextView titleText = (TextView) findViewById(R.id.title_text);
        if (titleText != null) {
            // Each view is null-checked, so a layout without that view is simply skipped.
            titleText.setText(getAppString(R.string.strings_att_initial_setup_all_completed_txt));
        }

        TextView descriptionText = (TextView) findViewById(R.id.description_text);
        if (descriptionText != null) {
            descriptionText.setText(getAppString(
                    R.string.strings_att_initial_setup_now_everything_finished_txt));
        }

        Button finishButton = (Button) findViewById(R.id.finish_button);
        if (finishButton != null) {
            finishButton.setText(getAppString(R.string.strings_att_initial_setup_finish_txt));
        }
    }

    @Override protected void updateDrawables() {
        // The string resource holds the controller's name for the image, which setImageDrawable
        // resolves.
        setImageDrawable((ImageView) findViewById(R.id.image_view), R.string.figure_talk_c_start);
    }
}
