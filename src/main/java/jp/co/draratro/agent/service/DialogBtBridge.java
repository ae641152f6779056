/*
 * Links a headset audio controller to the app's dialog, accessory and service-notice controllers
 * in both directions. The constructor looks up the controllers and models from AppController,
 * registers listeners on the headset and an observer on the model event bus. close removes those
 * registrations. Headset callbacks arrive in BtManagerCallbacks and are forwarded to the
 * controllers. Dialog model events arrive in DialogEventObserver, which mirrors dialog and
 * confirmation state into two boolean fields, switches the headset mic and speaker only when that
 * state changes, and passes recognition text and errors to the headset. The vendor command reads
 * the dialogInProgress field that the observer writes to decide between starting and cancelling a
 * dialog.
 */
package jp.co.draratro.agent.service;

import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.client.settings.SentenceListener;
import com.draratro.csx.sagent.recipe.common.api.event.Event;
import com.draratro.csx.sagent.recipe.common.uidoc.p2.ConfirmUiDocImplement;
import com.draratro.csx.sagent.recipe.common.uidoc.p2.ConfirmUiDocItem;
import com.draratro.csx.sagent.util.battery.BatteryStatus;
import com.draratro.csx.sagent.util.common.dialog_response.ConfirmResponseCommand;
import com.draratro.csx.sagent.util.common.dialog_response.DialogResponseCommand;

import java.io.Closeable;
import java.util.List;
import java.util.UUID;

import jp.co.draratro.agent.client.apps.AppController;
import jp.co.draratro.agent.client.audio.bt.HeadsetAudioController;
import jp.co.draratro.agent.client.audio.bt.SmartEarListener;
import jp.co.draratro.agent.client.controller.AccessoryController2;
import jp.co.draratro.agent.client.controller.ControllerRegistry;
import jp.co.draratro.agent.client.controller.DialogController;
import jp.co.draratro.agent.client.controller.ServiceNoticeController;
import jp.co.draratro.agent.client.model.Accessory.AccessoryModel;
import jp.co.draratro.agent.client.model.Accessory.AccessoryWearingStatus;
import jp.co.draratro.agent.client.model.ModelType;
import jp.co.draratro.agent.client.model.dialog.DialogEvent;
import jp.co.draratro.agent.client.model.dialog.DialogModel;
import jp.co.draratro.agent.client.model.event.ModelEventBus;
import jp.co.draratro.agent.client.model.event.ModelEventObserver;
import jp.co.draratro.agent.client.model.history.item.DialogItem;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A logical bridge between controller and audio device.
 */
public final class DialogBtBridge implements Closeable {
    private final Logger mLogger = LoggerFactory.getLogger(getClass().getSimpleName());

    private final HeadsetAudioController mBtManager;
    /**
     * Created together with this bridge, so close can remove the same instance from the headset.
     */
    private final SmartEarListener btCallbacks = new BtManagerCallbacks();
    private final ModelEventObserver modelObserver = new DialogEventObserver();

    private final AccessoryController2 accessoryController;
    private final DialogController dialogController;
    private final ServiceNoticeController serviceConditionController;

    private final DialogModel mDialogModel;
    private final AccessoryModel mAccessoryModel;

    /**
     * The last dialog state pushed to the headset mic. It starts false and only
     * DIALOG_STATE_CHANGED events change it.
     */
    private boolean dialogInProgress;
    /**
     * The last value pushed to the headset speaker. It starts false, so an early event that still
     * reports "not acceptable" sends nothing.
     */
    private boolean confirmationInProgress;

    public DialogBtBridge(AppController appController,
            HeadsetAudioController btManager) {
        mLogger.debug("<{}>ctor() enter", Thread.currentThread().getId());
        this.mBtManager = btManager;
        // Each lookup is cast to a concrete type, so a registry entry of another type fails with
        // ClassCastException during construction.
        this.accessoryController =
                (AccessoryController2) appController.getController(
                        ControllerRegistry.ControllerType.ACCESSORY);
        this.dialogController = (DialogController) appController.getController(
                ControllerRegistry.ControllerType.DIALOG);
        this.serviceConditionController =
                (ServiceNoticeController) appController.getController(
                        ControllerRegistry.ControllerType.SERVICE_CONDITION_CHECK);

        mDialogModel = (DialogModel) appController.getModel(ModelType.DIALOG);

        mAccessoryModel = (AccessoryModel) appController.getModel(ModelType.ACCESSORY);
        // The accessory model's own listener goes straight onto the headset, so audio state
        // reaches that model without passing through this class. close fetches it again from the
        // same getter to remove it.
        mBtManager.addAudioListener(mAccessoryModel.getBtManagerStatesListener());
        mBtManager.addSmartEarListener(btCallbacks);

        // Registered last, after both headset listeners are in place.
        ModelEventBus.register(modelObserver);
        mLogger.debug("<{}>ctor() leave", Thread.currentThread().getId());
    }

    @Override
    public void close() {
        mLogger.debug("<{}>close() enter", Thread.currentThread().getId());
        // Undoes the listener and observer registrations from the constructor, so the headset and
        // the dialog model stop driving each other.
        ModelEventBus.unregister(modelObserver);
        mBtManager.removeAudioListener(mAccessoryModel.getBtManagerStatesListener());
        mBtManager.removeSmartEarListener(btCallbacks);
        mLogger.debug("<{}>close() leave", Thread.currentThread().getId());
    }

    /**
     * Turns headset callbacks into controller calls. Most handlers only log entry and exit and
     * delegate, while onVendorCommand and onRespondToConfirmation first decide what to send.
     */
    private final class BtManagerCallbacks extends SmartEarListener {
        /**
         * @return index of the matching item, or -1
         */
        private int findConfirmItemIndex(ConfirmUiDocImplement confirmUiDoc,
                ConfirmResponseCommand responseCommand) {
            // A null UI doc, an item whose command is not a ConfirmResponseCommand, or no match at
            // all yields -1.
            if (confirmUiDoc != null) {
                List<ConfirmUiDocItem> items = confirmUiDoc.getConfirmUiDocItems();
                for (int i = 0; i < items.size(); i++) {
                    final DialogResponseCommand command =
                            items.get(i).getDialogResponseCommand();
                    if (command instanceof ConfirmResponseCommand) {
                        final ConfirmResponseCommand confirmCommand =
                                ConfirmResponseCommand.class
                                        .cast(command);
                        // Compares references, so only the exact command instance held by an item
                        // matches. An equal-looking but separate object does not.
                        if (responseCommand == confirmCommand) {
                            return i;
                        }
                    }
                }
            }
            return -1;
        }

        @Override
        public void onVendorCommand() {
            mLogger.debug("<{}>{}#onStartOrCancelDialog() enter", Thread.currentThread().getId(),
                    getClass().getSimpleName());
            // The flag reflects the last DIALOG_STATE_CHANGED seen by the observer, not the
            // controller call just made, so one button both starts and cancels depending on that
            // mirrored state.
            if (DialogBtBridge.this.dialogInProgress) {
                // Goes through this class's own onCancelDialog, so silently=false reaches the
                // controller as cancelDialogWithFlag(true, false).
                onCancelDialog(false, false);
            } else {
                onStartDialog(false, false);
            }
            mLogger.debug("<{}>{}#onStartOrCancelDialog() leave", Thread.currentThread().getId(),
                    getClass().getSimpleName());
        }

        @Override
        public void onCheckClientUpdate() {
            mLogger.debug("<{}>{}#onCheckClientUpdate() enter", Thread.currentThread().getId(),
                    getClass().getSimpleName());
            serviceConditionController.checkClientUpdateInfo();
            mLogger.debug("<{}>{}#onCheckClientUpdate() leave", Thread.currentThread().getId(),
                    getClass().getSimpleName());
        }

        @Override
        public void onStartEvent(Event event) {
            mLogger.debug("<{}>{}#onStartEvent({}) enter", Thread.currentThread().getId(),
                    getClass().getSimpleName(), event);
            dialogController.startEvent(event);
            mLogger.debug("<{}>{}#onStartEvent() leave", Thread.currentThread().getId(),
                    getClass().getSimpleName());
        }

        /**
         * The battery status is logged and goes no further.
         */
        @Override
        public void onNotifyBatteryStatus(BatteryStatus status) {
            mLogger.debug("<{}>{}#onNotifyBatteryStatus({}) enter", Thread.currentThread().getId(),
                    getClass().getSimpleName(), status);
            mLogger.debug("<{}>{}#onNotifyBatteryStatus() leave", Thread.currentThread().getId(),
                    getClass().getSimpleName());
        }

        @Override
        public void onRespondToConfirmation(ConfirmResponseCommand command) {
            mLogger.debug("<{}>{}#onRespondToConfirmation({}) enter", Thread.currentThread().getId(),
                    getClass().getSimpleName(), command);

            // Uses the confirm UI doc currently held by the dialog model, which may be null.
            ConfirmUiDocImplement confirmUiDoc = mDialogModel.getConfirmUiDoc();
            final int confirmItemIndex = findConfirmItemIndex(confirmUiDoc, command);
            // On a match, the chosen item is marked selected and the same doc object goes back to
            // the controller. Without a match, nothing is sent and -1 is logged.
            if (confirmItemIndex >= 0) {
                confirmUiDoc.setSelectedItemIndex(confirmItemIndex);
                dialogController.putUiDoc(confirmUiDoc);
            }

            mLogger.debug("<{}>{}#onRespondToConfirmation() confirmItemIndex:{} leave",
                    Thread.currentThread().getId(), getClass().getSimpleName(), confirmItemIndex);
        }

        @Override
        public void onAddExternalDialogItem(DialogItem item, final boolean abandonReadyResponses) {
            mLogger.debug("<{}>{}#onAddExternalDialogItem() enter", Thread.currentThread().getId(),
                    getClass().getSimpleName());
            dialogController.addExternalDialogItem(item, abandonReadyResponses);
            mLogger.debug("<{}>{}#onAddExternalDialogItem() leave", Thread.currentThread().getId(),
                    getClass().getSimpleName());
        }

        @Override
        public void onContinueInteraction(UUID dialogSessionUuid) {
            mLogger.debug("<{}>{}#onContinueInteraction() enter", Thread.currentThread().getId(),
                    getClass().getSimpleName());
            dialogController.continueInteraction(dialogSessionUuid);
            mLogger.debug("<{}>{}#onContinueInteraction() leave", Thread.currentThread().getId(),
                    getClass().getSimpleName());
        }

        @Override
        public void onNotifyWearingStatus(boolean wearing) {
            mLogger.debug("<{}>{}#onNotifyWearingStatus({}) enter", Thread.currentThread().getId(),
                    getClass().getSimpleName(), wearing);
            // Wraps the raw flag in an AccessoryWearingStatus before it reaches the accessory
            // controller.
            AccessoryWearingStatus wearingStatus = new AccessoryWearingStatus(wearing);
            accessoryController.setAccessoryStatus(wearingStatus);
            mLogger.debug("<{}>{}#onNotifyWearingStatus() leave", Thread.currentThread().getId(),
                    getClass().getSimpleName());
        }

        @Override
        public void onPutSentence(String nuance) {
            mLogger.debug("<{}>{}#onPutSentence() enter", Thread.currentThread().getId(),
                    getClass().getSimpleName());
            // A fresh SentenceListener is created for every sentence.
            dialogController.putSentence(nuance, new SentenceListener());
            mLogger.debug("<{}>{}#onPutSentence() leave", Thread.currentThread().getId(),
                    getClass().getSimpleName());
        }

        @Override
        public void onStartDialog(final boolean silently, final boolean keepHeadsetAudioConnection) {
            mLogger.debug("<{}>{}#onStartDialog() enter", Thread.currentThread().getId(),
                    getClass().getSimpleName());
            dialogController.startDialog(silently, keepHeadsetAudioConnection);
            mLogger.debug("<{}>{}#onStartDialog() leave", Thread.currentThread().getId(),
                    getClass().getSimpleName());
        }

        @Override
        public void onCancelDialog(final boolean silently, final boolean keepHeadsetAudioConnection) {
            mLogger.debug("<{}>{}#onCancelDialog(silently:{} keepHeadsetAudioConnection:{}) enter",
                    Thread.currentThread().getId(), getClass().getSimpleName(),
                    silently, keepHeadsetAudioConnection);
            // The controller's first flag is the negation of silently. For example, silently=true
            // with keep=false becomes cancelDialogWithFlag(false, false).
            dialogController.cancelDialogWithFlag(!silently, keepHeadsetAudioConnection);
            mLogger.debug("<{}>{}#onCancelDialog() leave", Thread.currentThread().getId(),
                    getClass().getSimpleName());
        }

    }

    /**
     * Receives dialog model events through the bus registration made in the constructor, and turns
     * them into headset mic, speaker, message and error calls.
     */
    public final class DialogEventObserver implements ModelEventObserver {
        public void onEvent(DialogEvent dialogEvent) {
            // A null event throws here. Event types without a case below are ignored.
            Preconditions.checkNotNull(dialogEvent);
            switch (dialogEvent.getEventType()) {
                case UI_DOC_ACCEPT_STATE_CHANGED: {
                    mLogger.debug("<{}>{}#onEvent(type:{}, event:{}) enter",
                            Thread.currentThread().getId(), getClass().getSimpleName(),
                            dialogEvent.getEventType(), dialogEvent);
                    // An acceptable UI doc counts as a pending confirmation, and the headset
                    // speaker stays enabled for exactly that time.
                    final boolean isUiDocAcceptable = mDialogModel.isUiDocAcceptable();
                    // Acts only on a change. For example, false→true enables the speaker, and a
                    // second true event just logs "skip" with no headset call.
                    if (DialogBtBridge.this.confirmationInProgress != isUiDocAcceptable) {
                        mLogger.debug(
                                "<{}>{}#onEvent({}) isConfirmationInProgess:{}->{} then notify",
                                Thread.currentThread().getId(), getClass().getSimpleName(),
                                dialogEvent.getEventType(),
                                DialogBtBridge.this.confirmationInProgress, isUiDocAcceptable);
                        DialogBtBridge.this.confirmationInProgress = isUiDocAcceptable;
                        mBtManager.setSmartEarSpeakerEnabled(DialogBtBridge.this.confirmationInProgress);
                    } else {
                        mLogger.debug("<{}>{}#onEvent({}) isConfirmationInProgess:{}->{} then skip",
                                Thread.currentThread().getId(), getClass().getSimpleName(),
                                dialogEvent.getEventType(),
                                DialogBtBridge.this.confirmationInProgress, isUiDocAcceptable);
                    }
                    mLogger.debug("<{}>{}#onEvent({}) leave", Thread.currentThread().getId(),
                            getClass().getSimpleName(), dialogEvent.getEventType());
                    break;
                }

                case DIALOG_STATE_CHANGED: {
                    mLogger.debug("<{}>{}#onEvent(type:{}, event:{}) enter",
                            Thread.currentThread().getId(), getClass().getSimpleName(),
                            dialogEvent.getEventType(), dialogEvent);
                    // Every state other than DIALOG_CONTEXT_DONE counts as in progress, so the mic
                    // stays enabled for the whole dialog, not only while listening.
                    final boolean isDialogInProgress = mDialogModel.getDialogContextState()
                            != DialogModel.DialogContextState.DIALOG_CONTEXT_DONE;
                    // The same change check as for confirmation, so repeated events with the same
                    // state never re-send the mic setting.
                    if (DialogBtBridge.this.dialogInProgress != isDialogInProgress) {
                        mLogger.debug("<{}>{}#onEvent({}) isDialogInProgress:{}->{} then notify",
                                Thread.currentThread().getId(), getClass().getSimpleName(),
                                dialogEvent.getEventType(), DialogBtBridge.this.dialogInProgress,
                                isDialogInProgress);
                        DialogBtBridge.this.dialogInProgress = isDialogInProgress;
                        mBtManager.setSmartEarMicEnabled(DialogBtBridge.this.dialogInProgress);
                    } else {
                        mLogger.debug("<{}>{}#onEvent({}) isDialogInProgress:{}->{} then skip",
                                Thread.currentThread().getId(), getClass().getSimpleName(),
                                dialogEvent.getEventType(), DialogBtBridge.this.dialogInProgress,
                                isDialogInProgress);
                    }
                    mLogger.debug("<{}>{}#onEvent({}) leave", Thread.currentThread().getId(),
                            getClass().getSimpleName(), dialogEvent.getEventType());
                    break;
                }

                case SPEECH_RECOGNITION_PARTIAL_RESULT: {
                    // Logged at trace rather than debug, unlike the other event types.
                    mLogger.trace("<{}>{}#onEvent(type:{}, event:{}) enter",
                            Thread.currentThread().getId(), getClass().getSimpleName(),
                            dialogEvent.getEventType(), dialogEvent);
                    // Partial recognition text is sent with the flag true, and the final text
                    // below with false, each tagged with the event id.
                    mBtManager.sendMessage(dialogEvent.getStringExtra(), true, dialogEvent.getId());
                    mLogger.trace("<{}>{}#onEvent({}) leave", Thread.currentThread().getId(),
                            getClass().getSimpleName(), dialogEvent.getEventType());
                    break;
                }
                case SPEECH_RECOGNITION_FOREGROUND_DIALOG_TASK_END: {
                    mLogger.debug("<{}>{}#onEvent(type:{}, event:{}) enter",
                            Thread.currentThread().getId(), getClass().getSimpleName(),
                            dialogEvent.getEventType(), dialogEvent);
                    mBtManager.sendMessage(dialogEvent.getStringExtra(), false, dialogEvent.getId());
                    mLogger.debug("<{}>{}#onEvent({}) leave", Thread.currentThread().getId(),
                            getClass().getSimpleName(), dialogEvent.getEventType());
                    break;
                }

                case DIALOG_ERROR: {
                    mLogger.debug("<{}>{}#onEvent(type:{}, event:{}) enter",
                            Thread.currentThread().getId(), getClass().getSimpleName(),
                            dialogEvent.getEventType(), dialogEvent);
                    // Only the error code from the event is passed to the headset.
                    mBtManager.reportError(dialogEvent.getErrorCode());
                    mLogger.debug("<{}>{}#onEvent({}) leave", Thread.currentThread().getId(),
                            getClass().getSimpleName(), dialogEvent.getEventType());
                    break;
                }
            }
        }
    }
}
