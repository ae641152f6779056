/*
 * Builds the privacy policy dialog from a custom layout. After the description text is set,
 * PersonalDataUtil.setAnytimeTalkPersonalDataLink is given the description view, a link label
 * string and this fragment. A single OK button closes the dialog.
 */
package com.velnenor.hdl.features.anytimetalk.voice.ui.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.velnenor.hdl.features.anytimetalk.voice.R;
import com.velnenor.hdl.features.anytimetalk.voice.utils.PersonalDataUtil;
import com.velnenor.hdl.uicomponents.dialog.MaterialAlertDialog;

public class  PrivacyPolicyDialog extends AnytimeTalkSimpleDialogBase {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Activity activity = getActivity();

        View dialogView = View.inflate(activity, R.layout.anytime_talk_privacy_policy_dialog, null);

        String title = getAppString(R.string.strings_privacy_dialogue_title_txt);

        TextView descTextView = (TextView) dialogView.findViewById(R.id.privacy_policy_description);
        descTextView.setText(getAppText(R.string.strings_privacy_dialogue_description_txt));

        PersonalDataUtil.setAnytimeTalkPersonalDataLink(activity, descTextView,
                getAppString(R.string.strings_att_settings_privacy_dialog_personal_data_link_txt), this);

        // OK has no listener, so this dialog itself does nothing further when closed.
        String positiveButtonText = getAppString(R.string.strings_ok_txt);

        Dialog dialog = new MaterialAlertDialog.Builder(activity)
                .setTitle(title)
                .setView(dialogView)
                .setPositiveButton(positiveButtonText, null)
                .create();

        return dialog;
    }
}
