/*
 * Runs a voice change on top of a host Activity and reports the result to a listener. changeVoice
 * registers this object on the model event bus. Depending on the config model's state, it then
 * either asks the setting controller for the change or shows a progress or wait dialog for config
 * work already under way. After that, model events drive the flow: config events open a confirm
 * dialog, update download progress or swap the progress dialog for an error dialog; initialize
 * events show and hide a spinner; voice events end the flow. Each ending path unregisters from the
 * bus before calling onSuccess or onCancel.
 */
package jp.co.draratro.agent.client.dialog.voice;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;

import java.util.Map;

import jp.co.draratro.agent.client.AppResource;
import jp.co.draratro.agent.client.apps.AppComponent;
import jp.co.draratro.agent.client.apps.AppController;
import jp.co.draratro.agent.client.apps.ClientApplication;
import jp.co.draratro.agent.client.controller.ConfigController;
import jp.co.draratro.agent.client.controller.ControllerRegistry;
import jp.co.draratro.agent.client.controller.SettingController;
import jp.co.draratro.agent.client.model.ModelType;
import jp.co.draratro.agent.client.model.config.ConfigEvent;
import jp.co.draratro.agent.client.model.config.ConfigModel;
import jp.co.draratro.agent.client.model.event.ModelEventBus;
import jp.co.draratro.agent.client.model.event.ModelEventObserver;
import jp.co.draratro.agent.client.model.init.InitializeEvent;
import jp.co.draratro.agent.client.model.voice.Voice;
import jp.co.draratro.agent.client.model.voice.VoiceEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * All dialogs, strings and UI-thread posting go through the Activity passed to the constructor.
 * This object receives bus events only between requestVoiceChange and notifyCancel or
 * finishWithSuccess.
 */
public final class VoiceChangeDialog extends Activity
        implements AppComponent, ModelEventObserver {
    /**
     * Keys into the text maps below. Every map holds all four keys, so the lookups in
     * showConfirmDialog always find a resource id.
     */
    private enum DialogText {
        TITLE, DESCRIPTION, POSITIVE_BUTTON, NEGATIVE_BUTTON
    }

    /**
     * Chooses the text map for a confirm dialog. onEvent(ConfigEvent) picks the constant from the
     * request event's type.
     */
    private enum ConfirmType2 {
        INSTALL(VoiceChangeDialog.installTexts),
        UPDATE(VoiceChangeDialog.updateTexts),
        MUST_UPDATE(VoiceChangeDialog.mustUpdateTexts);

        private final Map<DialogText, Integer> map;

        ConfirmType2(final Map<DialogText, Integer> map) {
            this.map = map;
        }

        public Map<DialogText, Integer> getTexts() {
            return this.map;
        }
    }

    /**
     * Texts for the first download of voice data: download title and description, plus download
     * and cancel buttons.
     */
    private static final Map<DialogText, Integer> installTexts =
            new ImmutableMap.Builder<DialogText, Integer>()
                    .put(DialogText.TITLE, AppResource.StringRes.sagent_dlg_dltts_conf_title)
                    .put(DialogText.DESCRIPTION, AppResource.StringRes.duo_sagent_dlg_dltts_conf_desc)
                    .put(DialogText.POSITIVE_BUTTON, AppResource.StringRes.sagent_btn_download)
                    .put(DialogText.NEGATIVE_BUTTON, AppResource.StringRes.sagent_dlg_cancel)
                    .build();

    /**
     * Texts for an optional data update, with an update button in place of download.
     */
    private static final Map<DialogText, Integer> updateTexts =
            new ImmutableMap.Builder<DialogText, Integer>()
                    .put(DialogText.TITLE, AppResource.StringRes.sagent_dlg_updatetts_conf_title)
                    .put(DialogText.DESCRIPTION, AppResource.StringRes.sagent_dlg_updatetts_conf_desc)
                    .put(DialogText.POSITIVE_BUTTON, AppResource.StringRes.sagent_btn_update)
                    .put(DialogText.NEGATIVE_BUTTON, AppResource.StringRes.sagent_dlg_cancel)
                    .build();

    /**
     * Same four resources as updateTexts, so a must-update confirm looks identical to an optional
     * update; only the chosen type differs.
     */
    private static final Map<DialogText, Integer> mustUpdateTexts =
            new ImmutableMap.Builder<DialogText, Integer>()
                    .put(DialogText.TITLE, AppResource.StringRes.sagent_dlg_updatetts_conf_title)
                    .put(DialogText.DESCRIPTION, AppResource.StringRes.sagent_dlg_updatetts_conf_desc)
                    .put(DialogText.POSITIVE_BUTTON, AppResource.StringRes.sagent_btn_update)
                    .put(DialogText.NEGATIVE_BUTTON, AppResource.StringRes.sagent_dlg_cancel)
                    .build();

    /**
     * Host activity, used to build dialogs, resolve strings and post to the UI thread;
     * canShowDialog checks its state before any dialog is shown.
     */
    private final Activity activity;

    /**
     * Starts a voice change in requestVoiceChange and cancels it when the user declines or aborts.
     */
    private final SettingController voiceController;

    /**
     * Starts and aborts the config install download.
     */
    private final ConfigController configController;

    /**
     * Read only in requestVoiceChange, to find out which config work is already running when a
     * change is requested.
     */
    private ConfigModel mConfigModel;

    /**
     * Spinner dialog, built lazily on the UI thread and set back to null by dismissWaitDialog so
     * the next show builds a fresh one.
     */
    private ProgressDialog waitDialog;

    /**
     * Horizontal progress dialog with a range of 0 to 100; updateProgress ignores events while it
     * is null.
     */
    private ProgressDialog downloadDialog;

    /**
     * Stops a second confirm dialog from stacking on a visible one. It is set true only when a
     * confirm dialog is actually shown, and either button clears it.
     */
    private boolean confirmShowing;

    private final Logger mLogger = LoggerFactory.getLogger(getClass().getSimpleName());

    /**
     * May be null; notifyCancel and finishWithSuccess check before calling it.
     */
    private VoiceChangeListener listener;

    /**
     * Callbacks that end one changeVoice request, one for success and one for cancel or error.
     */
    public interface VoiceChangeListener {
        void onSuccess();

        void onCancel();
    }

    /**
     * Registers with the ClientApplication, whose returned AppController supplies both controllers
     * and the config model. The cast throws if the activity's application is not a
     * ClientApplication. Bus registration is left to requestVoiceChange.
     */
    public VoiceChangeDialog(final Activity activity) {
        this.activity = activity;

        final ClientApplication client = ClientApplication.class.cast(this.activity.getApplication());
        final AppController appController = client.register(this);
        this.voiceController = SettingController.class
                .cast(appController.getController(ControllerRegistry.ControllerType.SETTING));
        this.configController = ConfigController.class
                .cast(appController.getController(ControllerRegistry.ControllerType.CONFIG));

        this.mConfigModel = (ConfigModel) appController.getModel(ModelType.CONFIG);
        this.confirmShowing = false;
    }

    /**
     * runOnUiThread runs the task at once when already on the UI thread and posts it otherwise, so
     * nested calls made from UI code execute synchronously.
     */
    private void runOnUi(final Runnable runnable) {
        this.activity.runOnUiThread(runnable);
    }

    private void showConfirmDialog(ConfirmType2 type) {
        final Map<DialogText, Integer> texts = type.getTexts();

        // While a confirm dialog is up, further request events are logged and dropped.
        if (this.confirmShowing) {
            this.mLogger.debug("<{}>cancel showConfirmInstallDialog.",
                    Thread.currentThread().getId());
            return;
        }

        runOnUi(new Runnable() {
            @Override
            public void run() {
                final AlertDialog.Builder builder = new AlertDialog.Builder(
                        VoiceChangeDialog.this.activity);
                // Not cancelable, so the dialog can only close through a button, and both buttons
                // clear confirmShowing.
                builder.setCancelable(false);
                builder.setTitle(VoiceChangeDialog.this.activity
                        .getString(texts.get(DialogText.TITLE)));
                builder.setMessage(VoiceChangeDialog.this.activity
                        .getString(texts.get(DialogText.DESCRIPTION)));
                builder.setPositiveButton(
                        VoiceChangeDialog.this.activity.getString(texts.get(DialogText.POSITIVE_BUTTON)),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int which) {
                                dialog.dismiss();
                                VoiceChangeDialog.this.confirmShowing = false;
                                // The progress dialog is shown at 0 before the download starts, so
                                // the first progress events have a dialog to update.
                                showDownloadProgress();
                                startConfigDownload();
                            }
                        });
                builder.setNegativeButton(
                        VoiceChangeDialog.this.activity.getString(texts.get(DialogText.NEGATIVE_BUTTON)),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int which) {
                                dialog.dismiss();
                                VoiceChangeDialog.this.confirmShowing = false;
                                // Declining cancels the pending voice change and ends the flow
                                // with onCancel.
                                VoiceChangeDialog.this.voiceController.cancelVoiceChange();
                                notifyCancel();
                            }
                        });
                // If the activity is finishing or restricted, nothing is shown and confirmShowing
                // stays false. The listener is not notified on this path.
                if (canShowDialog()) {
                    VoiceChangeDialog.this.confirmShowing = true;
                    builder.create();
                    builder.show();
                }
            }
        });
    }

    /**
     * The value is read on the calling thread and applied on the UI thread. For example, progress
     * 40 moves the bar to 40 of a maximum of 100. Nothing happens if the dialog has already been
     * dismissed and nulled.
     */
    private void updateProgress(final ConfigEvent configEvent) {
        final int progress = configEvent.getProgress();
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (downloadDialog != null) {
                    downloadDialog.setProgress(progress);
                }
            }
        });
    }

    /**
     * Guards every show() against a missing, finishing or restricted activity.
     */
    private boolean canShowDialog() {
        return this.activity != null && !this.activity.isFinishing()
                && !this.activity.isRestricted();
    }

    /**
     * Builds the progress dialog only when the field is null. Its Cancel button dismisses it but
     * leaves the field set, so a later showDownloadProgress reuses that instance.
     */
    private void createDownloadDialog() {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                if (downloadDialog == null) {
                    downloadDialog = new ProgressDialog(activity);
                    downloadDialog.setCancelable(false);
                    downloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    downloadDialog.setMax(100);
                    downloadDialog.setTitle(VoiceChangeDialog.this.activity
                            .getString(AppResource.StringRes.sagent_dlg_dltts_conf_title));
                    downloadDialog.setMessage(VoiceChangeDialog.this.activity
                            .getString(AppResource.StringRes.sagent_dlg_downloading_desc));
                    // A null format hides the "current/max" count and leaves only the percentage
                    // text.
                    downloadDialog.setProgressNumberFormat(null);
                    downloadDialog.setButton(Dialog.BUTTON_NEGATIVE,
                            VoiceChangeDialog.this.activity.getString(AppResource.StringRes.sagent_dlg_cancel),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(final DialogInterface dialog, final int which) {
                                    // Aborts the config download and also cancels the voice
                                    // change, then ends the flow as cancelled.
                                    abortDownload();
                                    dialog.dismiss();
                                    notifyCancel();
                                }
                            });
                }
            }
        });
    }

    /**
     * Builds the spinner once; it is non-cancelable, so only dismissWaitDialog closes it.
     */
    private void createWaitDialog() {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                if (waitDialog == null) {
                    waitDialog = new ProgressDialog(activity);
                    waitDialog.setCancelable(false);
                    waitDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    waitDialog.setMessage(VoiceChangeDialog.this.activity
                            .getString(AppResource.StringRes.sagent_dlg_wait_a_minutes_desc));
                }
            }
        });
    }

    private void showDownloadProgress() {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                // This already runs on the UI thread, so createDownloadDialog executes
                // synchronously and downloadDialog is non-null before setProgress is called.
                createDownloadDialog();
                if (canShowDialog()) {
                    // Resetting to 0 matters because a reused dialog would otherwise keep its last
                    // value.
                    downloadDialog.setProgress(0);
                    downloadDialog.show();
                }
            }
        });
    }

    private void showWaitDialog() {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                // Same synchronous creation as in showDownloadProgress, so waitDialog is set
                // before show.
                createWaitDialog();
                if (canShowDialog()) {
                    waitDialog.show();
                }
            }
        });
    }

    /**
     * Unregisters first, so no further bus events reach this object once onSuccess runs.
     */
    private void finishWithSuccess() {
        ModelEventBus.unregister(this);
        if (listener != null) {
            listener.onSuccess();
        }
    }

    private void startConfigDownload() {
        this.configController.downloadConfigInstall();
    }

    /**
     * Stops both the config download and the pending voice change.
     */
    private void abortDownload() {
        this.configController.abortConfigInstall();
        this.voiceController.cancelVoiceChange();
    }

    /**
     * The dismiss is posted with the current reference captured, while the field is cleared right
     * away on the calling thread, so the next create builds a new dialog.
     */
    private void dismissDownloadDialog() {
        dismissDialog(downloadDialog);
        downloadDialog = null;
    }

    private void dismissWaitDialog() {
        dismissDialog(waitDialog);
        waitDialog = null;
    }

    private void dismissAllDialogs() {
        dismissDownloadDialog();
        dismissWaitDialog();
    }

    /**
     * Does nothing for a null dialog or one that is not showing, so repeated dismiss calls are
     * harmless.
     */
    private void dismissDialog(final Dialog dialog) {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * Used for all three download errors. The title reuses the download title, and its single
     * button ends the flow as cancelled.
     */
    private void showErrorDialog(final int messageRes) {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                final AlertDialog.Builder builder = new AlertDialog.Builder(
                        VoiceChangeDialog.this.activity);
                builder.setCancelable(false);
                builder.setTitle(VoiceChangeDialog.this.activity
                        .getString(AppResource.StringRes.sagent_dlg_dltts_conf_title));
                builder.setMessage(
                        VoiceChangeDialog.this.activity.getString(messageRes));
                builder.setPositiveButton(
                        VoiceChangeDialog.this.activity.getString(AppResource.StringRes.sagent_dlg_yes),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int which) {
                                dialog.dismiss();
                                notifyCancel();
                            }
                        });
                builder.create();
                if (canShowDialog()) {
                    builder.show();
                }
            }
        });
    }

    /**
     * Unregisters before calling onCancel, so later events are no longer handled by this object.
     */
    private void notifyCancel() {
        ModelEventBus.unregister(this);
        if (listener != null) {
            listener.onCancel();
        }
    }

    /**
     * Registers before choosing a branch, so events caused by the request or by work already
     * running reach onEvent. When the model is idle, the controller is asked for the change; a
     * running download reattaches the progress dialog; checking or updating shows the spinner.
     */
    private void requestVoiceChange(final Voice voice) {

        this.mLogger.debug("<{}>requestVoiceChange() isProcessing={}", voice,
                this.mConfigModel.isProcessing());

        ModelEventBus.register(this);
        if (!this.mConfigModel.isProcessing()) {
            this.voiceController.requestVoiceChange(voice);
        } else if (this.mConfigModel.isDownloading()) {
            // Voiceの選択前にConfigのダウンロードが発生している場合
            showDownloadProgress();
        } else if (this.mConfigModel.isChecking() || this.mConfigModel.isUpdating()) {
            // Voiceの選択前に初期化処理が発生している場合
            showWaitDialog();
        } else {
            // Processing, but in none of the known states, so the request ends at once with
            // onCancel.
            notifyCancel();
        }
    }

    /**
     * voice must be non-null or checkNotNull throws a NullPointerException; listener may be null.
     * Each call replaces the previous listener.
     */
    public void changeVoice(final Voice voice, final VoiceChangeListener listener) {
        Preconditions.checkNotNull(voice);

        this.listener = listener;
        requestVoiceChange(voice);
    }

    /**
     * Request events fall through to showConfirmDialog with the matching type. Progress events
     * update the bar, error events swap the progress dialog for an error dialog, and every other
     * type is ignored.
     */
    public void onEvent(final ConfigEvent configEvent) {
        Preconditions.checkNotNull(configEvent);

        this.mLogger.debug("<{}>onEvent configEvent: {}", Thread.currentThread()
                .getId(), configEvent.getEventType());

        ConfirmType2 type;

        switch (configEvent.getEventType()) {
            case REQUEST_DOWNLOAD:
                type = ConfirmType2.INSTALL;
                break;
            case REQUEST_DOWNLOAD_NEW_DATA:
                type = ConfirmType2.UPDATE;
                break;
            case REQUEST_MUST_DOWNLOAD_NEW_DATA:
                type = ConfirmType2.MUST_UPDATE;
                break;
            case PROGRESS_DOWNLOAD:
                updateProgress(configEvent);
                return;
            case NETWORK_ERROR_OCCURRED:
                // The progress dialog is closed first so it does not stay behind the
                // non-cancelable error dialog.
                dismissDownloadDialog();
                final int networkErrorId = AppResource.StringRes.sagent_err_dltts_error_network_not_connect;
                showErrorDialog(networkErrorId);
                return;
            case TTS_DOWNLOAD_ERROR_OCCURRED:
                dismissDownloadDialog();
                final int downloadErrorId = AppResource.StringRes.sagent_err_dltts_error_network_timeout;
                showErrorDialog(downloadErrorId);
                return;
            case SPACE_FULL_ERROR_OCCURRED:
                dismissDownloadDialog();
                final int fullErrorId = AppResource.StringRes.sagent_err_cant_download_out_of_memory;
                showErrorDialog(fullErrorId);
                return;
            case REQUEST_UPDATE:
                return;
            case READY:
                return;
            default:
                return;
        }

        showConfirmDialog(type);
    }

    /**
     * STARTED shows the spinner and COMPLETED removes it. These events never end the flow or call
     * the listener.
     */
    public void onEvent(final InitializeEvent initializeEvent) {
        Preconditions.checkNotNull(initializeEvent);

        this.mLogger.debug("<{}>onEvent(InitializeEvent, {}) enter", Thread.currentThread()
                .getId(), initializeEvent.getEventType());

        switch (initializeEvent.getEventType()) {
            case STARTED:
                showWaitDialog();
                break;
            case COMPLETED:
                dismissWaitDialog();
                break;
            default:
                break;
        }

        this.mLogger.debug("<{}>onEvent(InitializeEvent, {}) leave", Thread.currentThread()
                        .getId(),
                initializeEvent.getEventType());
    }

    /**
     * ADDED through REQUEST_CHANGE are intermediate and leave the dialogs as they are.
     * CHANGE_COMPLETED ends the flow with success, and any other type ends it as cancelled.
     */
    public void onEvent(final VoiceEvent event) {
        Preconditions.checkNotNull(event);
        this.mLogger.debug("<{}>selectLocale() onEvent(VoiceEvent, {}) enter",
                Thread.currentThread().getId(), event.getEventType());
        switch (event.getEventType()) {
            case ADDED:
            case UPDATED:
            case REMOVED:
            case REMOVED_NOT_SELECTED:
            case REQUEST_CHANGE:
                break;
            case CHANGE_COMPLETED:
                // Closes both the progress and the wait dialog, because either may be up depending
                // on the path requestVoiceChange took.
                dismissAllDialogs();
                finishWithSuccess();
                break;
            default:
                // Unlisted voice event types are treated as failure: all dialogs close and the
                // listener gets onCancel.
                dismissAllDialogs();
                notifyCancel();
                break;
        }

        this.mLogger.debug("<{}>selectLocale() onEvent(LocaleEvent) leave",
                Thread.currentThread().getId());

    }
}
