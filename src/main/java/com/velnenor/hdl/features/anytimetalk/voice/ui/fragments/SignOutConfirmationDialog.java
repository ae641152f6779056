/*
 * Builds the sign-out confirmation dialog. A custom layout holds the description, OK is wired to
 * the base class's PositiveButtonListener and Cancel carries no listener.
 */
package com.velnenor.hdl.features.anytimetalk.voice.ui.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.velnenor.hdl.features.anytimetalk.voice.R;
import com.velnenor.hdl.uicomponents.dialog.MaterialAlertDialog;

public class SignOutConfirmationDialog extends AnytimeTalkSimpleDialogBase {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Activity activity = getActivity();

        View dialogView = View.inflate(activity, R.layout.layout_sign_out_confirm_dialog, null);

        String title = getAppString(R.string.strings_att_settings_dialog_sign_out_txt);
        String message = getAppString(R.string.strings_att_settings_dialog_sign_out_description_txt);

        // The message is placed in the layout's sign_out_confirmation_message view, which must
        // exist or setText throws on null.
        TextView messageTextView = (TextView) dialogView.findViewById(R.id.sign_out_confirmation_message);
        messageTextView.setText(message);

        String positiveButtonText = getAppString(R.string.strings_ok_txt);
        String negativeButtonText = getAppString(R.string.strings_cancel_txt);
        // Whatever follows OK is decided in the base class listener; this class only supplies the
        // layout and strings.
        PositiveButtonListener positiveButtonListener = new PositiveButtonListener();

        Dialog dialog = new MaterialAlertDialog.Builder(activity)
                .setTitle(title)
                .setView(dialogView)
                .setPositiveButton(positiveButtonText, positiveButtonListener)
                .setNegativeButton(negativeButtonText, null)
                .create();

        return dialog;
    }
}
