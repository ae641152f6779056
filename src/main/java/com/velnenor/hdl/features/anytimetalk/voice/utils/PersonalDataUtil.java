/*
 * Turns each regex match in a TextView's text into a link. The link closes an optional dialog and
 * then opens the personal data list dialog.
 */
package com.velnenor.hdl.features.anytimetalk.voice.utils;

import android.app.Activity;
import android.app.DialogFragment;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.velnenor.hdl.features.anytimetalk.voice.ui.fragments.PersonalDataDialog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PersonalDataUtil {

    public static void setAnytimeTalkPersonalDataLink(final Activity activity, TextView textView,
            String pattern, final DialogFragment dialog) {
        Spannable spannable =
                Spannable.Factory.getInstance().newSpannable(
                        textView.getText());
        // pattern is compiled as a regular expression, so callers must escape characters such as
        // "." or "(" that they mean literally.
        Matcher matcher = Pattern.compile(pattern).matcher(textView.getText());
        while (matcher.find()) {
            ClickableSpan span = new ClickableSpan() {

                @Override
                public void onClick(View widget) {
                    // A null dialog is allowed and only skips the dismiss; the list always opens
                    // with isBefore true.
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    showAnytimeTalkPersonalDataListDialog(activity, true);
                }

            };
            spannable.setSpan(span, matcher.start(), matcher.end(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(spannable);
        // Without LinkMovementMethod the TextView does not pass touches on to the ClickableSpans.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public static void showAnytimeTalkPersonalDataListDialog(Activity activity, boolean isBefore) {
        PersonalDataDialog fragment = PersonalDataDialog.newInstance(isBefore);
        // DialogUtil removes any dialog already shown under this tag, so repeated clicks leave one
        // instance.
        DialogUtil.show(fragment, activity.getFragmentManager(), "personal_data_dialog");
    }

}
