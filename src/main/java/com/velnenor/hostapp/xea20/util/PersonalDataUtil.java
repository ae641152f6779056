/*
 * Turns each occurrence of a localized phrase inside a TextView into a tappable link, and shows
 * the dialog that link opens. setPersonalDataLink wraps the view's text in a Spannable and
 * attaches one ClickableSpan per regex match. It then sets LinkMovementMethod so that taps reach
 * those spans, and each span's onClick calls showPersonalDataListDialog with the captured
 * Activity.
 */
package com.velnenor.hostapp.xea20.util;

import android.app.Activity;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.velnenor.hdl.uicomponents.dialog.MaterialAlertDialog;
import com.velnenor.hostapp.xea20.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Utility class for showing the list of personal data of Host App.
 */

public class PersonalDataUtil {

    /**
     * Set the highlighted sentence
     */
    public static void setPersonalDataLink(final Activity activity, TextView view) {
        Spannable spannableString = Spannable.Factory.getInstance().newSpannable(view.getText());
        // The string resource is compiled as a regular expression, so any regex metacharacters in
        // the translated text change what matches.
        Matcher matcher = Pattern.compile(activity.getString(R.string.host_strings_welcome_page_personal_data_txt))
                .matcher(view.getText());

        // Every match gets its own span; if nothing matches, the text is set back unchanged with
        // no link.
        while (matcher.find()) {
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    showPersonalDataListDialog(activity);
                }
            };

            spannableString.setSpan(clickableSpan, matcher.start(), matcher.end(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        view.setText(spannableString);
        // Without this movement method, the TextView does not pass taps to its ClickableSpans.
        view.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Display the list of personal data collected in Host App in the dialog.
     */
    public static void showPersonalDataListDialog(final Activity activity) {
        // A null activity shows nothing.
        if (activity != null) {
            View dialogView = View.inflate(activity, R.layout.layout_personal_dialog, null);

            ((TextView) dialogView.findViewById(R.id.text_google_privacy_policy_link)).setMovementMethod(
                    LinkMovementMethod.getInstance());

            // The OK button has no listener, so tapping it only closes the dialog.
            new MaterialAlertDialog.Builder(activity)
                    .setTitle(activity.getString(R.string.host_strings_welcome_page_personal_data_title_txt))
                    .setView(dialogView)
                    .setPositiveButton(android.R.string.ok, null)
                    .create()
                    .show();
        }
    }
}
