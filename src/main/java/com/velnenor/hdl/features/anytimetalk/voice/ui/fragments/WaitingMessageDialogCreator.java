/*
 * Creates, but does not show, a non-cancelable waiting dialog that displays a caller-supplied
 * message over a transparent window that lets touches through. The caller owns showing and
 * dismissing it.
 */
package com.velnenor.hdl.features.anytimetalk.voice.ui.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.velnenor.hdl.features.anytimetalk.voice.R;
import com.velnenor.hdl.uicomponents.dialog.MaterialAlertDialog;

public class WaitingMessageDialogCreator {
    public static Dialog create(Activity activity, CharSequence message) {
        View dialogView = View.inflate(activity, R.layout.frag_waiting_message_dialog, null);

        Dialog dialog = new MaterialAlertDialog.Builder(activity)
                .setView(dialogView).create();
        // Neither the back key nor outside taps can close it, so the caller must dismiss it when
        // the wait ends.
        dialog.setCancelable(false);

        TextView messageTextView = (TextView) dialogView.findViewById(R.id.progress_message_text);
        messageTextView.setText(message);

        // transparent background, window does not take touches
        Window window = dialog.getWindow();
        // Without a window, the dialog is returned with its default background and touch handling.
        if (window == null) {
            return dialog;
        }
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        // Not touchable, so taps fall through to whatever lies beneath while the message is up.
        window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        return dialog;
    }
}
