/*
 * Shows how to start a talk: the two description strings, a blank line, the short-press dialogue
 * title in a highlight color, and a note. All of this is rebuilt into the header text on each
 * resume. A button opens KeyAssignmentActivity, and the toolbar up arrow closes the screen.
 */
package com.velnenor.hostapp.xea20.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.velnenor.hostapp.xea20.R;

/**
 * This class shows how to set the Talk button to start talk.
 */
public class HowToStartTalkActivity extends AppCompatActivity {

    /**
     * Creates a label whose second part is highlighted, followed by the note text.
     *
     * @param prefixTxtId       the text before the highlighted part
     * @param highlightsTxt     the highlighted text
     * @return                  The label from guide reference
     */
    private Spanned getSpannedLabel(String prefixTxtId, String highlightsTxt) {
        // Color of the highlighted part, read from resources each time the label is built.
        int highlightTxtColor = ContextCompat.getColor(getApplicationContext(), R.color.personal_data_text_color);
        SpannableStringBuilder textSpannable = new SpannableStringBuilder();
        textSpannable.append(prefixTxtId);
        textSpannable.append(highlightsTxt);
        // The span covers exactly the highlighted text. For a 10-character prefix and a
        // 5-character highlight it spans indices 10 to 15. Being exclusive at both ends, it does
        // not spread to the text appended later.
        textSpannable.setSpan(
                new ForegroundColorSpan(highlightTxtColor),
                prefixTxtId.length(),
                (prefixTxtId.length() + highlightsTxt.length()),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        // The note is appended after the span is set and is separated by a space, so it keeps the
        // default color.
        textSpannable.append(" ")
                .append(getString(R.string.host_strings_att_guide_how_to_start_talk_note_desc_txt));

        return textSpannable;
    }

    /**
     * The prefix passed in ends with two newlines, so the highlighted title starts its own
     * paragraph.
     */
    private void updateAllText() {
        TextView headerTextView = (TextView) findViewById(R.id.settings_header_text);
        // Show the usage of UI Element.
        headerTextView.setText(getSpannedLabel(
            getString(R.string.host_strings_att_guide_how_to_start_talk_desc1_txt) + " " +
            getString(R.string.host_strings_att_guide_how_to_start_talk_desc2_txt) + "\n\n",
                getString(R.string.host_strings_short_press_dialogue_title_txt)

        ));
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_how_to_start_talk);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        setSupportActionBar(toolbar);
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // The button opens the key-assignment screen as a new task, because it starts from the
        // view's context.
        View goToSettingsButton = findViewById(R.id.go_to_settings_button);
        goToSettingsButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(view.getContext(), KeyAssignmentActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        view.getContext().startActivity(intent);
                    }
                });
    }

    /**
     * Finishes the activity when the toolbar's home button is pressed.
     *
     * @see AppCompatActivity#onOptionsItemSelected(MenuItem)
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Only the up arrow is handled; any other item goes to the base class.
        int id = menuItem.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * @see Activity#onResume()
     */
    @Override
    public void onResume() {
        super.onResume();
        // Building the text in onResume means a string resource change is shown again when the
        // user returns to this screen.
        updateAllText();
    }
}
