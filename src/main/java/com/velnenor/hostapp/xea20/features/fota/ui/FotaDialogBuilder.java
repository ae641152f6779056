/*
 * Builds the modal dialogs shown around a firmware update: a low-battery block, a prompt to put
 * the device in its case, a start confirmation, a waiting indicator and a request to wear the
 * earpieces. Each static method resolves its strings from resources, assembles a
 * MaterialAlertDialog with the caller's listeners and returns it without showing it, so showing
 * and dismissing are left to the caller. All five turn off cancelling by a touch outside the
 * dialog, and any cancel that does happen still reaches the supplied OnCancelListener.
 */
package com.velnenor.hostapp.xea20.features.fota.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.velnenor.hdl.core.feature.Feature;
import com.velnenor.hdl.uicomponents.dialog.MaterialAlertDialog;
import com.velnenor.hostapp.xea20.R;
import com.velnenor.hostapp.xea20.features.fota.Xea20FotaController;

/**
 * helper class to create various dialogs for firmware update.
 */

public class FotaDialogBuilder {

    /**
     * Minutes substituted into the start dialog's description format, passed as text so "10"
     * appears as written in the message.
     */
    private static final String FOTA_TIME_MINUTE = "10";

     static Dialog buildBlockedDialog(Context context, DialogInterface.OnClickListener onClickListener, DialogInterface.OnCancelListener onCancelListener) {
        // Looks up the update controller through the feature registry to read its battery
        // threshold; the cast throws ClassCastException if the key maps to another type, and a
        // null result makes getBatteryThreshold throw.
        Xea20FotaController fotaController = (Xea20FotaController) Feature.get("xea20_feature_fota", context);
        String title = context.getString(R.string.host_strings_notice_info_title_txt);
        // A percent sign is appended to the threshold before formatting, so a threshold of 30
        // fills the placeholder with "30%".
        String description = context.getString(R.string.host_strings_low_battery_for_update_description_txt, String.valueOf(fotaController.getBatteryThreshold()) + "%");
        String buttonText = context.getString(R.string.host_strings_ok_txt);

        Dialog dialog = new MaterialAlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(description)
                .setPositiveButton(buttonText, onClickListener)
                .setOnCancelListener(onCancelListener)
                .create();
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    static Dialog buildFotaModeDialog(Context context, DialogInterface.OnCancelListener onCancelListener) {
        // The accessory category name fills the title's format placeholder, and the body comes
        // from the inflated layout rather than a message string.
        String title = String.format(context.getString(R.string.host_strings_firmware_put_case_txt), context.getString(R.string.accessory_category_name));
        View dialogView = View.inflate(context, R.layout.layout_fota_start_dialog, null);

        Dialog dialog = new MaterialAlertDialog.Builder(context)
                .setTitle(title)
                .setView(dialogView)
                .setOnCancelListener(onCancelListener)
                .create();
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * The positive and negative buttons share one listener, which tells them apart by its which
     * argument (BUTTON_POSITIVE or BUTTON_NEGATIVE).
     */
    static Dialog buildFotaStartDialog(Context context, DialogInterface.OnCancelListener onCancelListener, DialogInterface.OnClickListener onClickListener) {
        View dialogView = View.inflate(context, R.layout.layout_base_alert_dialog, null);
        // The layout must contain this id, otherwise findViewById returns null and setText throws.
        TextView DescriptionText = (TextView) dialogView.findViewById(R.id.description_massage);
        String message = String.format(context.getString(R.string.host_strings_firmware_mode_start_desc_txt), FOTA_TIME_MINUTE);
        DescriptionText.setText(message);
        String title = context.getString(R.string.host_strings_att_dialog_notice_info_title);
        String positiveButton = context.getString(R.string.host_strings_ok_txt);
        String negativeButton = context.getString(R.string.host_strings_cancel_txt);

        Dialog dialog = new MaterialAlertDialog.Builder(context)
                .setTitle(title)
                .setView(dialogView)
                .setPositiveButton(positiveButton, onClickListener)
                .setNegativeButton(negativeButton, onClickListener)
                .setOnCancelListener(onCancelListener)
                .create();
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * Has no buttons, so the caller must dismiss it or handle a cancel through onCancelListener.
     */
    static Dialog buildWaitingDialog(Context context, DialogInterface.OnCancelListener onCancelListener) {
        String title = context.getString(R.string.host_strings_please_wait_txt);
        View dialogView = View.inflate(context, R.layout.layout_fota_waiting_dialog, null);

        Dialog dialog = new MaterialAlertDialog.Builder(context)
                .setTitle(title)
                .setOnCancelListener(onCancelListener)
                .setView(dialogView)
                .create();
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }

    /**
     * The single OK button is registered as the negative button, so its listener receives
     * BUTTON_NEGATIVE.
     */
    static Dialog buildWearRequestDialog(Context context, DialogInterface.OnClickListener onClickListener, DialogInterface.OnCancelListener onCancelListener) {
        String title = context.getString(R.string.host_strings_notice_info_title_txt);
        String test = context.getString(R.string.host_strings_no_wear_earpieces_error_txt);
        String buttonText = context.getString(R.string.host_strings_ok_txt);
        Dialog dialog = new MaterialAlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(test)
                .setNegativeButton(buttonText, onClickListener)
                .setOnCancelListener(onCancelListener)
                .create();
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }


}
