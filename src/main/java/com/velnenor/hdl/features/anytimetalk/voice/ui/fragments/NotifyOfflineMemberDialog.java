/*
 * Builds the dialog about inviting offline members. A custom layout holds the explanation, OK uses
 * the base class's PositiveButtonListener and Cancel has no listener.
 */
package com.velnenor.hdl.features.anytimetalk.voice.ui.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.velnenor.hdl.features.anytimetalk.voice.R;
import com.velnenor.hdl.uicomponents.dialog.MaterialAlertDialog;

public class NotifyOfflineMemberDialog extends AnytimeTalkSimpleDialogBase {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Activity activity = getActivity();

        View dialogView = View.inflate(activity, R.layout.frag_anytime_talk_notify_offline_member_dialog, null);

        String title = getAppString(R.string.strings_att_invite_offline_member_txt);
        String message = getAppString(R.string.strings_att_invite_offline_member_dialog_txt);

        // The message lives in the layout's notify_offline_member_desc view. If the layout lacks
        // that id, findViewById returns null and setText throws.
        TextView messageTextView = (TextView) dialogView.findViewById(R.id.notify_offline_member_desc);
        messageTextView.setText(message);

        String positiveButtonText = getAppString(R.string.strings_ok_txt);
        String negativeButtonText = getAppString(R.string.strings_cancel_txt);

        // The positive action belongs wholly to the base class; only the layout and strings set
        // here are specific to this dialog.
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
