/*
 * Builds a read-only personal data dialog whose custom layout gets its icons and label texts from
 * app resources, closed by a single OK button. newInstance stores the origin flag that onDestroy
 * consults.
 */
package com.velnenor.hdl.features.anytimetalk.voice.ui.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnenor.hdl.features.anytimetalk.voice.R;
import com.velnenor.hdl.features.anytimetalk.voice.utils.DialogUtil;
import com.velnenor.hdl.uicomponents.dialog.MaterialAlertDialog;

/**
 * Informational dialog about personal data. When it was opened from the privacy policy dialog,
 * that dialog is shown again after this one is closed.
 */
public class PersonalDataDialog extends AnytimeTalkSimpleDialogBase {
    /**
     * Arguments key for the origin flag. It is kept in the arguments Bundle so the flag survives
     * the fragment being recreated.
     */
    private static final String KEY_CALLED_FROM_PRIVACY_DIALOG = "key_called_from_privacy_dialog";

    public static PersonalDataDialog newInstance(boolean calledFromPrivacyDialog) {
        PersonalDataDialog dialog = new PersonalDataDialog();
        Bundle args = new Bundle();
        args.putBoolean(KEY_CALLED_FROM_PRIVACY_DIALOG, calledFromPrivacyDialog);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Expects arguments from newInstance; a missing key reads as false. Each time it shows a new
     * PrivacyPolicyDialog under the tag privacy_policy_dialog, through the same fragment manager.
     */
    private void showPrivacyPolicyDialogIfNeeded() {
        Bundle args = getArguments();
        boolean calledFromPrivacyDialog = args.getBoolean(KEY_CALLED_FROM_PRIVACY_DIALOG);
        if (calledFromPrivacyDialog) {
            DialogUtil.show(new PrivacyPolicyDialog(), getFragmentManager(), "privacy_policy_dialog");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Activity activity = getActivity();

        View dialogView = View.inflate(activity, R.layout.frag_anytime_talk_personal_data_dialog, null);

        ImageView iconNickname = (ImageView) dialogView.findViewById(R.id.nickname_icon);
        // Icons are resolved by names held in string resources, through the base class helper.
        setImageDrawable(iconNickname, R.string.host_personal_data_nickname_icon);

        ImageView iconDevice = (ImageView) dialogView.findViewById(R.id.device_detail_icon);
        setImageDrawable(iconDevice, R.string.host_personal_data_device_details_icon);

        String title = getAppString(R.string.strings_welcome_page_personal_data_title_txt);

        // Label texts are set from app strings at runtime rather than taken from the layout.
        TextView googleAccountName = (TextView) dialogView.findViewById(R.id.google_account_name);
        googleAccountName.setText(getAppString(R.string.strings_att_initial_setup_google_account_name_txt));
        TextView ipAddressTxt = (TextView) dialogView.findViewById(R.id.ip_address_txt);
        ipAddressTxt.setText(getAppString(R.string.strings_att_initial_setup_ip_address_txt));

        String positiveButtonText = getAppString(R.string.strings_ok_txt);

        // OK has no listener. Going back to the privacy dialog is driven by onDestroy, so it also
        // happens when the dialog is closed any other way that removes it.
        Dialog dialog = new MaterialAlertDialog.Builder(activity)
                .setTitle(title)
                .setView(dialogView)
                .setPositiveButton(positiveButtonText, null)
                .create();

        return dialog;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This runs after super.onDestroy, so the privacy dialog is shown once this fragment has
        // been torn down; only when it was closed, not when its activity is recreated or finishes.
        if (isRemoving()) {
            showPrivacyPolicyDialogIfNeeded();
        }
    }
}
