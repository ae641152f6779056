/*
 * Builds and shows two settings dialogs and reports the user's choice through small callback
 * interfaces. getInstance creates one shared instance on first use; the instance holds no state,
 * and each show method builds a new dialog from the given context every time. The fit-volume
 * dialog is a confirmation with a custom message view. The sound-quality dialog is a single-choice
 * list preselected from the current codec setting, and its OK button passes the checked position
 * back.
 */
package com.velnenor.hostapp.xea20.activities.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.velnenor.hdl.uicomponents.dialog.MaterialAlertDialog;
import com.velnenor.hostapp.xea20.R;
import com.velnenor.hostapp.xea20.util.CodecTypeUtil;

public class Xea20SettingsDialogCreator {
    /**
     * Shared instance, created on the first getInstance call and then returned on every later
     * call.
     */
    private static Xea20SettingsDialogCreator sXea20SettingsDialogCreator;

    private Xea20SettingsDialogCreator() { }

    /**
     * Get Xea20SettingsDialogCreator instance.
     *
     * @return Xea20SettingsDialogCreator
     */
    public static Xea20SettingsDialogCreator getInstance() {
        if (sXea20SettingsDialogCreator == null) {
            sXea20SettingsDialogCreator = new Xea20SettingsDialogCreator();
        }

        return sXea20SettingsDialogCreator;
    }

    /**
     * Show FitVolumeEnvironment dialog.
     *
     * @param context context
     * @param dialogCallback callback
     */
    public void showFitVolumeEnvironmentDialog(final Context context, final FitVolumeEnvironmentDialogDialogCallback dialogCallback) {
        Resources res = context.getResources();
        String title = res.getString(R.string.host_strings_notice_info_title_txt);
        String message = res.getString(R.string.host_strings_avc_off_message_txt);

        MaterialAlertDialog.Builder builder = new MaterialAlertDialog.Builder(context);
        // Custom body view; the message goes into its description_massage text view rather than
        // the dialog's own message area.
        final View view = View.inflate(context, R.layout.layout_base_alert_dialog, null);
        TextView descriptionTextView = (TextView) view.findViewById(R.id.description_massage);
        descriptionTextView.setText(message);

        DialogInterface.OnClickListener onPositiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // OK reports to the callback before dismissing, while Cancel and Back dismiss
                // first and then report.
                dialogCallback.onPositiveClick();
                dialog.dismiss();
            }
        };

        DialogInterface.OnClickListener onNegativeListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                dialogCallback.onNegativeClick();
            }
        };

        DialogInterface.OnKeyListener onKeyListener = new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(
                    DialogInterface dialog, int keycode, KeyEvent event) {
                boolean retVal = true;
                // Only the key-up of Back is consumed: it dismisses and reports onNegativeClick,
                // so Back acts like Cancel instead of taking the dialog's default cancel path.
                // Key-down events and all other keys return false and get default handling.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    switch (keycode) {
                        case KeyEvent.KEYCODE_BACK:
                            dialog.dismiss();
                            dialogCallback.onNegativeClick();
                            break;

                        default:
                            retVal = false;
                            break;
                    }
                } else {
                    retVal = false;
                }

                return retVal;
            }
        };

        builder.setTitle(title)
                .setView(view)
                .setPositiveButton(R.string.host_strings_ok_txt, onPositiveListener)
                .setNegativeButton(R.string.host_strings_cancel_txt, onNegativeListener)
                .setOnKeyListener(onKeyListener)
                .create().show();
    }

    /**
     * Show SoundQualityMode dialog.
     *
     * @param context context
     * @param dialogCallback callback
     */
    public void showSoundQualityModeDialog(final Context context, final SoundQualityModeDialogCallback dialogCallback) {
        Resources res = context.getResources();
        String title = res.getString(R.string.host_strings_sound_quality_mode_title_txt);
        // Uses the support AlertDialog with the light dialog theme, not the MaterialAlertDialog
        // builder that the fit-volume dialog uses.
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.HostAppTheme_Light_Dialog);

        DialogInterface.OnClickListener onPositiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The selection is read from the list only on OK; if nothing is checked,
                // getCheckedItemPosition returns ListView.INVALID_POSITION (-1), and that value is
                // passed on.
                ListView list = ((AlertDialog) dialog).getListView();
                int item = list.getCheckedItemPosition();
                dialog.dismiss();
                dialogCallback.onPositiveClick(item);;
            }
        };

        DialogInterface.OnClickListener onNegativeListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                dialogCallback.onNegativeClick();
            }
        };

        // The checked item starts at the position CodecTypeUtil maps from the current codec
        // setting. The null item listener means tapping an item only moves the check; it does not
        // close the dialog or report anything until a button is pressed.
        builder.setTitle(title)
                .setSingleChoiceItems(context.getResources().getStringArray(R.array.sound_quality_mode_items),
                        CodecTypeUtil.convertCodecTypeToPosition(CodecTypeUtil.getCodecTypeSetting(context)), null)
                .setPositiveButton(R.string.host_strings_ok_txt, onPositiveListener)
                .setNegativeButton(R.string.host_strings_cancel_txt, onNegativeListener)
                .create().show();
    }

    /**
     * Results of the fit-volume dialog; onNegativeClick covers both Cancel and the Back key.
     */
    public interface FitVolumeEnvironmentDialogDialogCallback {

        void onPositiveClick();

        void onNegativeClick();

    }

    /**
     * Results of the sound-quality dialog; selectedPosition is an index into the
     * sound_quality_mode_items array.
     */
    public interface SoundQualityModeDialogCallback {

        void onPositiveClick(int selectedPosition);

        void onNegativeClick();
    }
}
