/*
 * Builds a confirmation alert with a title, a description view and OK/Cancel buttons. The buttons
 * reuse the base class listeners, so the host activity's Callback receives onDialogOk or
 * onDialogCancel with this fragment's tag, and the dialog is then dismissed.
 */
package com.velnenor.hdl.features.anytimetalk.voice.ui.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.velnenor.hdl.features.anytimetalk.voice.R;
import com.velnenor.hdl.uicomponents.dialog.MaterialAlertDialog;

public class AnytimeTalkReworkGroupDialog extends AnytimeTalkSimpleDialogBase {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Activity context = getActivity();
        // The root is null because the builder attaches the view through setView below.
        View reworkView = View.inflate(context, R.layout.frag_anytime_talk_rework_group_dialog, null);

        String title = getAppString(R.string.strings_att_dialog_found_old_sign_in_txt);

        String reworkDesc = getAppString(R.string.strings_att_dialog_newly_sign_in_and_remove_old_txt);
        TextView reworkTextView = (TextView) reworkView.findViewById(R.id.rework_group_desc);
        reworkTextView.setText(reworkDesc);

        String positiveButtonTitle = getAppString(R.string.strings_ok_txt);
        String negativeButtonTitle = getAppString(R.string.strings_cancel_txt);

        // Back or outside-touch cancels reach the base onCancel, which reports the same
        // onDialogCancel as the Cancel button.
        return new MaterialAlertDialog.Builder(context)
                .setTitle(title)
                .setView(reworkView)
                .setPositiveButton(positiveButtonTitle, new PositiveButtonListener())
                .setNegativeButton(negativeButtonTitle, new NegativeButtonListener())
                .create();
    }
}
