/*
 * Shows a notice dialog that reports a failed download and offers retry and cancel, then reports
 * the user's choice through DialogCallback. Each show() builds a new dialog unless the last one is
 * still on screen. It keeps the dialog in mDownloadFailDialog so the listeners can hide it. The
 * cancel button calls cancel(), so a cancel from the button and any other cancel of the dialog
 * both reach onCancel through the same OnCancelListener.
 */
package com.velnenor.hostapp.xea20.data.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.velnenor.hdl.uicomponents.dialog.MaterialAlertDialog;
import com.velnenor.hostapp.xea20.R;

public class LanguageFailDialogCreator {
    public interface DialogCallback {
        void onRetry();

        void onCancel();
    }

    private final Context mContext;
    private final DialogCallback mDialogCallback;
    /**
     * Holds the latest dialog built by show(). The listeners hide it through this field, so it is
     * always set before any of them can run.
     */
    private Dialog mDownloadFailDialog;

    public LanguageFailDialogCreator(Context context, DialogCallback callback) {
        mContext = context;
        mDialogCallback = callback;
    }

    public void show() {
        // This stops a second dialog from stacking on a visible one. A dialog that was hidden
        // earlier is not reused; a new instance replaces it.
        if (mDownloadFailDialog != null &&
                mDownloadFailDialog.isShowing()) {
            return;
        }
        DialogInterface.OnClickListener retryDialogListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The dialog is hidden before the callback runs, so a retry that fails quickly can
                // call show() again and get a new dialog.
                mDownloadFailDialog.hide();
                mDialogCallback.onRetry();
            }
        };

        DialogInterface.OnClickListener cancelDialogListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // This cancels the dialog rather than hiding it, so the OnCancelListener below
                // does the hiding and the callback in one place.
                dialog.cancel();
            }
        };

        DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                mDownloadFailDialog.hide();
                mDialogCallback.onCancel();
            }
        };

        View dialogView = View.inflate(mContext, R.layout.layout_base_alert_dialog, null);
        TextView message = (TextView)dialogView.findViewById(R.id.description_massage);
        message.setText(mContext.getString(R.string.host_strings_dailyassist_download_fail_txt));

        mDownloadFailDialog = new MaterialAlertDialog.Builder(mContext)
                .setTitle(R.string.host_strings_notice_info_title_txt)
                .setView(dialogView)
                .setPositiveButton(R.string.host_strings_ok_txt, retryDialogListener)
                .setOnCancelListener(onCancelListener)
                .setNegativeButton(R.string.host_strings_cancel_txt, cancelDialogListener)
                .create();
        // A touch outside the dialog does not cancel it, so the user has to act through the dialog
        // to get a callback.
        mDownloadFailDialog.setCanceledOnTouchOutside(false);
        mDownloadFailDialog.show();
    }
}
