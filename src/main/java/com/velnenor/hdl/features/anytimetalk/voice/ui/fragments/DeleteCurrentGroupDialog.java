/*
 * Builds the confirmation dialog for deleting the current group. A custom layout carries the
 * description text and the title is set on the builder. OK is wired to the base class's shared
 * PositiveButtonListener, and Cancel gets no listener.
 */
package com.velnenor.hdl.features.anytimetalk.voice.ui.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.velnenor.hdl.features.anytimetalk.voice.R;
import com.velnenor.hdl.uicomponents.dialog.MaterialAlertDialog;

public class DeleteCurrentGroupDialog extends AnytimeTalkSimpleDialogBase {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Activity activity = getActivity();

        View dialogView = View.inflate(activity, R.layout.frag_anytime_talk_delete_current_group_dialog, null);

        String title = getAppString(R.string.strings_att_settings_dialog_delete_current_group_txt);
        String message = getAppString(R.string.strings_att_settings_dialog_delete_current_group_description_txt);

        // The description goes into the inflated layout's own text view rather than the builder's
        // message. The layout must therefore contain delete_group_desc, or findViewById returns
        // null and setText throws.
        TextView messageTextView = (TextView) dialogView.findViewById(R.id.delete_group_desc);
        messageTextView.setText(message);

        String positiveButtonText = getAppString(R.string.strings_ok_txt);
        String negativeButtonText = getAppString(R.string.strings_cancel_txt);

        // What OK does is decided entirely in the base class listener; this dialog adds no
        // behaviour of its own.
        AnytimeTalkSimpleDialogBase.PositiveButtonListener positiveButtonListener = new AnytimeTalkSimpleDialogBase.PositiveButtonListener();

        Dialog dialog = new MaterialAlertDialog.Builder(activity)
                .setTitle(title)
                .setView(dialogView)
                .setPositiveButton(positiveButtonText, positiveButtonListener)
                .setNegativeButton(negativeButtonText, null)
                .create();

        return dialog;
    }
}
