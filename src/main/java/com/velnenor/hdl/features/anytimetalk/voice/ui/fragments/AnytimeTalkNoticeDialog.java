/*
 * Builds the Anytime Talk notice dialog. It inflates the notice layout and fills the title, the
 * beta-version line, the internet-connection description and the OK label through the inherited
 * getAppString. The view is then wrapped in a MaterialAlertDialog whose positive button has no
 * listener.
 */
package com.velnenor.hdl.features.anytimetalk.voice.ui.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.velnenor.hdl.features.anytimetalk.voice.R;
import com.velnenor.hdl.features.anytimetalk.voice.utils.PhoneUtil;
import com.velnenor.hdl.uicomponents.dialog.MaterialAlertDialog;

/**
 * Dialog for Anytime Talk Notice
 */
public class AnytimeTalkNoticeDialog extends AnytimeTalkSimpleDialogBase {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Activity activity = getActivity();
        final View view = View.inflate(activity, R.layout.layout_notice_anytime_talk_dialog, null);

        final String title = getAppString(R.string.strings_att_notice_dialog_title_txt);
        final TextView betaVersion = (TextView) view.findViewById(R.id.notice_beta_version);
        betaVersion.setText(getAppString(R.string.strings_att_guide_initial_setup_beta_version_txt));
        final TextView internetConn = (TextView) view.findViewById(R.id.notice_internet_connection);
        internetConn.setText(getAppString(R.string.strings_att_guide_internet_connection_desc_txt));

        // The beta-version line is hidden when PhoneUtil reports a Japanese mobile country code
        // and shown otherwise.
        betaVersion.setVisibility(
                PhoneUtil.isMobileCountryCodeJapan(activity) ? View.GONE : View.VISIBLE);

        final String posButton = getAppString(R.string.strings_ok_txt);

        Dialog dialog = new MaterialAlertDialog.Builder(activity)
                .setTitle(title)
                .setView(view)
                .setPositiveButton(posButton, null)
                .create();
        return dialog;
    }
}
