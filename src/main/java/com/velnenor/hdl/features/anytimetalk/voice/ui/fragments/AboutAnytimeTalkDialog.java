/*
 * Builds the "about" dialog for the feature. It inflates a layout, fills in a version line and a
 * description from app strings, and wraps them in a MaterialAlertDialog with a single OK button
 * that has no listener. The version line is the label, ": " and the fixed version number, with a
 * build flavor suffix added only for development or staging flavors.
 */
package com.velnenor.hdl.features.anytimetalk.voice.ui.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.velnenor.hdl.features.anytimetalk.voice.R;
import com.velnenor.hdl.uicomponents.dialog.MaterialAlertDialog;

/**
 * AboutAnytimeTalkDialog.
 */
public class AboutAnytimeTalkDialog extends AnytimeTalkSimpleDialogBase {

    private static final String ANYTIME_TALK_VERSION_NUMBER = "1.0";

    private static final String FLAVOR_DEVELOPMENT = "development";
    private static final String FLAVOR_STAGING = "staging";

    // Build flavor of this app.
    private static final String FLAVOR = "production";

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        android.app.Activity activity = getActivity();
        View aboutAnytimeTalk =
                View.inflate(activity, R.layout.layout_about_anytime_talk_dialog, null);
        String title = getAppString(R.string.strings_att_settings_about_txt);
        TextView versionView = (TextView) aboutAnytimeTalk.findViewById(R.id.about_anytime_talk_version);
        StringBuilder versionString = new StringBuilder();
        versionString.append(getAppString(R.string.strings_option_about_anytime_talk_version_txt));
        versionString.append(": ");
        versionString.append(ANYTIME_TALK_VERSION_NUMBER);
        // A staging flavor would give, for example, "<label>: 1.0 (staging)", while production
        // leaves "<label>: 1.0".
        if (FLAVOR.equals(FLAVOR_DEVELOPMENT)
                || FLAVOR.equals(FLAVOR_STAGING)) {
            versionString.append(" (");
            versionString.append(FLAVOR);
            versionString.append(")");
        }
        versionView.setText(versionString);

        String description =
                getAppString(R.string.strings_att_initial_setup_introduction_txt);
        TextView descView = (TextView) aboutAnytimeTalk.findViewById(R.id.about_anytime_talk_description);
        descView.setText(description);
        String okString = getAppString(R.string.strings_ok_txt);
        Dialog dialog = new MaterialAlertDialog.Builder(activity)
                .setTitle(title)
                .setView(aboutAnytimeTalk)
                .setPositiveButton(okString, null).create();
        return dialog;
    }
}
