/*
 * Builds the confirmation dialog for removing a member. The description sits in a custom layout,
 * OK uses the PositiveButtonListener inherited from AnytimeTalkSimpleDialogBase, and Cancel has no
 * listener.
 */
package com.velnenor.hdl.features.anytimetalk.voice.ui.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.velnenor.hdl.features.anytimetalk.voice.R;
import com.velnenor.hdl.uicomponents.dialog.MaterialAlertDialog;

public class RemoveUserConfirmationDialog extends AnytimeTalkSimpleDialogBase {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Activity activity = getActivity();

        View dialogView = View.inflate(activity, R.layout.layout_remove_att_users_confirmation_dialog, null);

        String title = getAppString(R.string.strings_att_remove_member_txt);
        String message = getAppString(R.string.strings_att_settings_dialog_remove_user_description_txt);

        // remove_confirmation_message must exist in the inflated layout, otherwise setText is
        // called on null.
        TextView messageTextView = (TextView) dialogView.findViewById(R.id.remove_confirmation_message);
        messageTextView.setText(message);

        String positiveButtonText = getAppString(R.string.strings_ok_txt);
        String negativeButtonText = getAppString(R.string.strings_cancel_txt);
        // Although qualified through this class, this is still the inherited base listener; the
        // positive action is defined there, not here.
        RemoveUserConfirmationDialog.PositiveButtonListener positiveButtonListener = new RemoveUserConfirmationDialog.PositiveButtonListener();

        Dialog dialog = new MaterialAlertDialog.Builder(activity)
                .setTitle(title)
                .setView(dialogView)
                .setPositiveButton(positiveButtonText, positiveButtonListener)
                .setNegativeButton(negativeButtonText, null)
                .create();

        return dialog;
    }
}
