/*
 * Builds the dialogs of the data update flow and links each one to the DataSetup runners through
 * callbacks. The waiting dialog registers a data-check callback when shown and sends
 * UI_UPDATE_CHECK_START; on the result it dismisses itself and posts either a confirm dialog or a
 * failure dialog. Confirming opens the updating dialog. When shown, it registers download, update
 * and language-select callbacks and sends UI_DOWNLOAD_AND_UPDATE_START. When dismissed, it
 * unregisters them. create() records the last dialog and its type in static fields, which clean()
 * resets and every cancel path clears through stopDataSetup.
 */
package com.velnenor.hostapp.xea20.data.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velnenor.eg.xea20.client.character.SpotCharacterWrapper;
import com.velnenor.hdl.core.feature.Feature;
import com.velnenor.hdl.core.utils.HostAppLog;
import com.velnenor.hdl.uicomponents.dialog.MaterialAlertDialog;
import com.velnenor.hostapp.xea20.R;
import com.velnenor.hostapp.xea20.data.DataCheckResult;
import com.velnenor.hostapp.xea20.data.DataSetup;
import com.velnenor.hostapp.xea20.data.command.DataSetupCommand;
import com.velnenor.hostapp.xea20.data.command.DataSetupReceiver;
import com.velnenor.hostapp.xea20.data.runner.DataCheckRunner;
import com.velnenor.hostapp.xea20.data.runner.DataDownloadRunner;
import com.velnenor.hostapp.xea20.data.runner.DataUpdateRunner;
import com.velnenor.hostapp.xea20.data.runner.LanguageSelectRunner;

import java.math.BigDecimal;

import jp.co.draratro.agent.client.install.session.InstallSession;
import jp.co.draratro.agent.client.datainstall.DataInstaller;
import jp.co.draratro.agent.client.voice.VoiceChanger;

/**
 * Holds only static members; the state shared between dialogs lives in sCurrentDialog and
 * sCurrentDialogType.
 */
public class DataUpdateDialogCreator {

    private static final Class<DataUpdateDialogCreator> LOG_TAG = DataUpdateDialogCreator.class;

    /**
     * Type of dialog.
     */
    public enum DialogType {
        /**
         * No builder handles NONE: create() returns null for it, and clean() uses it as the reset
         * value.
         */
        NONE,
        WAITING_CHECKED_DATA,
        CONFIRM_DATA_UPDATE,
        UPDATING_DATA,
        FAILED_NETWORK_ACCESS,
        FAILED_NETWORK_TIMEOUT
    }

    /**
     * Only create() and clean() write these two fields, so dialogs built straight from a private
     * builder are never recorded here.
     */
    private static Dialog sCurrentDialog;
    private static DialogType sCurrentDialogType = DialogType.NONE;

    /**
     * Clean relating member variables.
     */
    public static void clean() {
        sCurrentDialogType = DialogType.NONE;
        sCurrentDialog = null;
    }

    /**
     * The caller passes a value already divided into megabytes. Scale 1 with ROUND_UP rounds any
     * remainder away from zero: 5,300,000 bytes / 1,048,576 is 5.0545..., which gives "5.1", and 0
     * gives "0.0".
     */
    private static String convertBytesToMegabytesText(double bytes) {
        // new BigDecimal(double) keeps the exact binary value of the double, so the rounding works
        // on that exact value.
        final BigDecimal bigDecimal = new BigDecimal(bytes);
        final BigDecimal dataSizeConverted = bigDecimal.setScale(1, BigDecimal.ROUND_UP);
        // toPlainString avoids exponent notation, so the text is always plain digits with one
        // decimal place.
        return dataSizeConverted.toPlainString();
    }

    /**
     * Create dialog for data update
     *
     * @param activity   the current activity
     * @param dialogType a type of dialog
     * @return dialog for data update.
     */
    public static Dialog create(final Activity activity, DialogType dialogType) {
        Dialog dialog;
        HostAppLog.d(LOG_TAG, "create : [%s]", dialogType.name());

        switch (dialogType) {
            case WAITING_CHECKED_DATA:
                dialog = createWaitingCheckedDataDialog(activity);
                break;
            case CONFIRM_DATA_UPDATE:
                dialog = createConfirmDataUpdateDialog(activity);
                break;
            case UPDATING_DATA:
                dialog = createUpdatingDataDialog(activity);
                break;
            case FAILED_NETWORK_ACCESS:
                dialog = createFailedNetworkAccessDialog(activity);
                break;
            case FAILED_NETWORK_TIMEOUT:
                dialog = createFailedNetworkTimeOutDialog(activity);
                break;
            default:
                // NONE, and any type without a case, yields null, but the type and the null dialog
                // are still recorded below.
                dialog = null;
                break;
        }

        // The dialog is recorded even before it is shown, so getCurrentDialog reflects the last
        // create() call and not what is on screen.
        sCurrentDialogType = dialogType;
        sCurrentDialog = dialog;

        return dialog;
    }

    /**
     * Create confirmation dialog.
     * This dialog will be shown when data updates are detected, and asks the user whether to update or not.
     *
     * @param activity current activity
     * @return a dialog for asking the user whether to update or not
     */
    private static Dialog createConfirmDataUpdateDialog(final Activity activity) {
        View view = View.inflate(activity, R.layout.layout_base_alert_dialog, null);
        MaterialAlertDialog.Builder builder = new MaterialAlertDialog.Builder(activity);

        TextView descriptionMassageView = (TextView) view.findViewById(R.id.description_massage);
        DataSetup dataSetup = (DataSetup) Feature.get("hostapp_feature_data_setup", activity);
        // This size is set by the data check; LanguageSelectRunner resets it to 0 on completion.
        double dataSizeBytes = dataSetup.getDownloadableArchivesTotalSize();

        // 1024 * 1024 = 1,048,576, computed in int without overflow and then widened to double.
        final double BYTE_MEGA = 1024 * 1024;
        double dataSizeMegaBytes = dataSizeBytes / BYTE_MEGA;
        final String dataSizeString = String.format(activity.getString(R.string.host_strings_data_update_dialog_datasize_desc_txt),
                convertBytesToMegabytesText(dataSizeMegaBytes));
        // The message is the card description, a blank line, the size line, a newline, and then
        // the Wi-Fi advice.
        descriptionMassageView.setText(activity.getString(R.string.host_strings_data_update_card_desc_txt) + "\n\n"
                + dataSizeString
                + "\n"
                + activity.getString(R.string.host_strings_data_update_dialog_wifi_desc_txt));

        DialogInterface.OnClickListener updateListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Calls the builder directly rather than create(), so sCurrentDialog and
                // sCurrentDialogType still describe the confirm dialog. The update starts from the
                // new dialog's show listener.
                Dialog dialogUpdatingData = createUpdatingDataDialog(activity);
                dialogUpdatingData.show();
            }
        };

        DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Sends FORCE_STOP and clears the static dialog state before the activity is
                // closed.
                stopDataSetup(activity);
                // The finish is skipped when the activity is already finishing, so finish() is not
                // called twice.
                if (!activity.isFinishing()) {
                    activity.finish();
                }
            }
        };

        return builder.setView(view)
                .setCancelable(false)
                .setTitle(R.string.host_strings_data_update_title_txt)
                .setPositiveButton(R.string.host_strings_notification_btn_firmware_update_update_txt, updateListener)
                .setNegativeButton(R.string.host_strings_cancel_txt, cancelListener)
                .create();
    }

    /**
     * Create failure dialog for NETWORK_ACCESS.
     *
     * @param activity current activity
     * @return dialog
     */
    private static Dialog createFailedNetworkAccessDialog(final Activity activity) {
        View view = View.inflate(activity, R.layout.layout_base_alert_dialog, null);
        MaterialAlertDialog.Builder builder = new MaterialAlertDialog.Builder(activity);
        TextView descriptionMassageView = (TextView) view.findViewById(R.id.description_massage);
        descriptionMassageView.setText(activity.getString(R.string.host_strings_err_dltts_error_network_not_connect_txt));
        return builder.setView(view)
                .setCancelable(false)
                .setTitle(R.string.host_strings_data_update_title_txt)
                .setPositiveButton(R.string.host_strings_ok_txt, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Clearing the static state first means getCurrentDialogType reports NONE
                        // once the user has acknowledged the error.
                        clean();
                        // The dialog is dismissed and the activity finished only when a dialog
                        // instance is passed in.
                        if (dialog != null) {
                            dialog.dismiss();
                            if (!activity.isFinishing()) {
                                activity.finish();
                            }
                        }
                    }

                }).create();
    }

    /**
     * Create failure dialog for NETWORK_TIMEOUT.
     *
     * @param activity current activity
     * @return dialog
     */
    private static Dialog createFailedNetworkTimeOutDialog(final Activity activity) {
        View view = View.inflate(activity, R.layout.layout_base_alert_dialog, null);
        MaterialAlertDialog.Builder builder = new MaterialAlertDialog.Builder(activity);
        TextView descriptionMassageView = (TextView) view.findViewById(R.id.description_massage);
        descriptionMassageView.setText(activity.getString(R.string.host_strings_err_dltts_error_network_timeout_txt));
        return builder.setView(view)
                .setCancelable(false)
                .setTitle(R.string.host_strings_data_update_title_txt)
                .setPositiveButton(R.string.host_strings_ok_txt, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Same acknowledgement path as the network-access failure dialog: reset
                        // the static state, dismiss, then finish the activity if it is not already
                        // finishing.
                        clean();
                        if (dialog != null) {
                            dialog.dismiss();
                            if (!activity.isFinishing()) {
                                activity.finish();
                            }
                        }
                    }

                }).create();
    }

    /**
     * Create updating dialog with progress bar for updating data.
     *
     * @param activity current activity
     * @return dialog
     */
    private static Dialog createUpdatingDataDialog(final Activity activity) {
        final View view = View.inflate(activity, R.layout.layout_base_alert_dialog, null);
        MaterialAlertDialog.Builder builder = new MaterialAlertDialog.Builder(activity);

        TextView descriptionMassageView = (TextView) view.findViewById(R.id.description_massage);
        descriptionMassageView.setText(activity.getString(R.string.host_strings_data_update_dialog_updating_txt));

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup rootLayoutDialog = (ViewGroup) view.findViewById(R.id.root_layout_dialog);
        // Inflating with a root attaches the progress bar layout inside root_layout_dialog, which
        // is where onProgress later looks it up.
        inflater.inflate(R.layout.progress_bar_download_tts, rootLayoutDialog);

        // Declared final so the runner callbacks below can dismiss this dialog.
        final Dialog dialog = builder.setView(view)
                .setCancelable(false)
                .setTitle(R.string.host_strings_data_update_title_txt)
                .setNegativeButton(R.string.host_strings_cancel_txt, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancelling mid-update force-stops data setup. Dismissal then unregisters
                        // the callbacks below.
                        stopDataSetup(activity);
                        if (!activity.isFinishing()) {
                            activity.finish();
                        }
                    }
                })
                .create();
        final DataDownloadRunner.DataDownloadCallback dataDownloadCallback = new DataDownloadRunner.DataDownloadCallback() {

            @Override
            public void onCompleted() {
            }

            @Override
            public void onProgress(int value) {
                // The bar is looked up on each progress event; if the layout lacks it, updates are
                // skipped silently.
                ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.download_tts_progress_bar);
                if (progressBar == null) {
                    return;
                }
                progressBar.setProgress(value);
            }

            @Override
            public void onFailed(InstallSession.FailureReason failureReason) {
                // Dismissal triggers onDismissListener, which unregisters all three callbacks, so
                // this dialog receives no more runner events.
                dialog.dismiss();

                // Posting to the main looper makes the failure dialog be built and shown on the UI
                // thread, whichever thread delivers the callback.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Dialog dialog = create(activity, DataUpdateDialogCreator.DialogType.FAILED_NETWORK_ACCESS);
                        // The checks stop a dialog from being shown over a finishing activity, and
                        // a dialog that is already showing from being shown twice.
                        if (!activity.isFinishing() && dialog != null && !dialog.isShowing()) {
                            dialog.show();
                        }
                    }
                });
            }
        };

        final DataUpdateRunner.DataUpdateCallback dataUpdateCallback = new DataUpdateRunner.DataUpdateCallback() {

            @Override
            public void onCompleted() {
            }

            @Override
            public void onFailed(DataInstaller.FailureReason failureReason) {
                // Update failure uses the same network-access failure dialog as a download
                // failure.
                dialog.dismiss();

                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Dialog dialog = create(activity, DataUpdateDialogCreator.DialogType.FAILED_NETWORK_ACCESS);
                        if (!activity.isFinishing() && dialog != null && !dialog.isShowing()) {
                            dialog.show();
                        }
                    }
                });
            }
        };

        final LanguageSelectRunner.LanguageSelectCallback languageSelectCallback = new LanguageSelectRunner.LanguageSelectCallback() {

            @Override
            public void onAborted() {
                dialog.dismiss();
                // Abort clears the static state and closes the activity without showing any error
                // dialog.
                clean();

                if (!activity.isFinishing()) {
                    activity.finish();
                }
            }

            @Override
            public void onCompleted(SpotCharacterWrapper spotCharacterWrapper) {
                dialog.dismiss();
                // Completion ends the flow without finishing the activity, unlike abort.
                clean();
            }

            @Override
            public void onFailed(VoiceChanger.FailureReason r) {
                // Language-select failure also leads to the network-access failure dialog, posted
                // to the main thread.
                dialog.dismiss();

                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Dialog dialog = create(activity, DataUpdateDialogCreator.DialogType.FAILED_NETWORK_ACCESS);
                        if (!activity.isFinishing() && dialog != null && !dialog.isShowing()) {
                            dialog.show();
                        }
                    }
                });
            }

            @Override
            public void onStarted(SpotCharacterWrapper spotCharacterWrapper) {
            }
        };

        // Registering callbacks before sending the start command means no runner event is sent
        // before a callback is in place.
        DialogInterface.OnShowListener onShowListener = new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {
                DataSetup dataSetup = (DataSetup) Feature.get("hostapp_feature_data_setup", activity);
                dataSetup.registerDataDownloadCallback(dataDownloadCallback);
                dataSetup.registerDataUpdateCallback(dataUpdateCallback);
                dataSetup.registerLanguageSelectCallback(languageSelectCallback);

                DataSetupReceiver dataSetupReceiver = DataSetupReceiver.getInstance(activity);
                // Download, update and language selection are started by this one command; the
                // callbacks above follow each stage.
                dataSetupReceiver.action(DataSetupCommand.UI_DOWNLOAD_AND_UPDATE_START);
            }
        };

        // Unregisters the same three instances that onShow registered; this runs on every
        // dismissal, whether it follows cancel, failure or completion.
        DialogInterface.OnDismissListener onDismissListener = new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                DataSetup dataSetup = (DataSetup) Feature.get("hostapp_feature_data_setup", activity);
                dataSetup.unregisterDataDownloadCallback(dataDownloadCallback);
                dataSetup.unregisterDataUpdateCallback(dataUpdateCallback);
                dataSetup.unregisterLanguageSelectCallback(languageSelectCallback);
            }
        };


        dialog.setOnShowListener(onShowListener);
        dialog.setOnDismissListener(onDismissListener);

        return dialog;
    }

    /**
     * Create dialog with progress bar, and set callbacks for data check
     *
     * @param activity current activity
     * @return dialog
     */
    private static Dialog createWaitingCheckedDataDialog(final Activity activity) {
        View view = View.inflate(activity, R.layout.dialog_only_progress_bar, null);
        MaterialAlertDialog.Builder builder = new MaterialAlertDialog.Builder(activity);
        final Dialog dialog = builder
                .setView(view)
                .setCancelable(false)
                .setTitle(R.string.host_strings_data_update_title_txt)
                .setNegativeButton(R.string.host_strings_cancel_txt,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                stopDataSetup(activity);
                                if (!activity.isFinishing()) {
                                    activity.finish();
                                }
                            }
                        })
                .create();

        final DataCheckRunner.DataCheckCallback dataCheckCallback = new DataCheckRunner.DataCheckCallback() {

            @Override
            public void onCompleted(final DataCheckResult dataCheckResult) {
                Handler handler = new Handler(Looper.getMainLooper());
                // The waiting dialog is dismissed first, which unregisters this callback, and the
                // next dialog is posted to run afterwards.
                dialog.dismiss();

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Dialog dialog = null;
                        // Both install results lead to the confirm dialog. NETWORK_ACCESS leads to
                        // the access error, and the last three results lead to the timeout error.
                        // Any other result leaves dialog null, so nothing is shown.
                        switch (dataCheckResult) {
                            case INSTALLED_MUST_DOWNLOAD:
                            case INSTALLED_MUST_UPDATE:
                                // Going through create() records the confirm dialog as the current
                                // one.
                                dialog = create(activity, DataUpdateDialogCreator.DialogType.CONFIRM_DATA_UPDATE);
                                break;
                            case NETWORK_ACCESS:
                                dialog = create(activity, DataUpdateDialogCreator.DialogType.FAILED_NETWORK_ACCESS);
                                break;
                            case UNSUPPORTED_LANGUAGE:
                            case BUSY:
                            case UNKNOWN:
                                dialog = create(activity, DataUpdateDialogCreator.DialogType.FAILED_NETWORK_TIMEOUT);
                                break;
                        }

                        if (!activity.isFinishing() && dialog != null && !dialog.isShowing()) {
                            dialog.show();
                        }
                    }
                });
            }
        };

        DialogInterface.OnShowListener onShowListener = new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialogInterface) {
                DataSetup dataSetup = (DataSetup) Feature.get("hostapp_feature_data_setup", activity);
                // The callback is registered before UI_UPDATE_CHECK_START is sent, so the check
                // result cannot arrive before a callback is in place.
                dataSetup.registerDataCheckCallback(dataCheckCallback);

                DataSetupReceiver dataSetupReceiver = DataSetupReceiver.getInstance(activity);
                dataSetupReceiver.action(DataSetupCommand.UI_UPDATE_CHECK_START);
            }
        };

        DialogInterface.OnDismissListener onDismissListener = new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                DataSetup dataSetup = (DataSetup) Feature.get("hostapp_feature_data_setup", activity);
                // Removes the check callback when the waiting dialog goes away, whether it was
                // cancelled or dismissed after a result.
                dataSetup.unregisterDataCheckCallback(dataCheckCallback);
            }
        };

        dialog.setOnShowListener(onShowListener);
        dialog.setOnDismissListener(onDismissListener);

        return dialog;
    }

    /**
     * Get current dialog.
     *
     * @return current dialog
     */
    public static Dialog getCurrentDialog() {
        // May be null after clean() or after create() with NONE.
        return sCurrentDialog;
    }

    /**
     * Get current dialog type
     *
     * @return current dialog type
     */
    public static DialogType getCurrentDialogType() {
        return sCurrentDialogType;
    }

    /**
     * Stop data setup.
     */
    private static void stopDataSetup(Context context) {
        DataSetupReceiver dataSetupReceiver = DataSetupReceiver.getInstance(context);
        // FORCE_STOP goes through the shared receiver; clearing the state after it leaves
        // getCurrentDialogType at NONE.
        dataSetupReceiver.action(DataSetupCommand.FORCE_STOP);

        clean();
    }
}
