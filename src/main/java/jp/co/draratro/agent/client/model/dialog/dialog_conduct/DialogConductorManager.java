/*
 * Runs the voice-dialog loop: it turns requests to start listening, typed sentences, UI documents,
 * events, presentations and speech into interactions, and drives each through recognition, recipe
 * and presentation tasks on a DialogConductor. startInteraction asks the InteractionArbitrator
 * whether to run, prepare, queue or discard a new interaction, and runInteraction dispatches on
 * the interaction's next request type. Completion callbacks come back through
 * MyDialogConductListener, which sets the next request and calls runInteraction again until a
 * presentation reports DONE. After that, runQueuedInteraction starts the next queued interaction.
 * The start and UiDoc request flags and the arbitrator's current interaction are shared between
 * these entry points and callbacks. Model-bus events cancel the dialog or push refreshed client
 * info to the conductor.
 */
package jp.co.draratro.agent.client.model.dialog.dialog_conduct;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.client.service.lib.recipe_manager_invoker.ExecutionState;
import com.draratro.csx.sagent.recipe.clock.api.a2.ClockSummaryInfo;
import com.draratro.csx.sagent.recipe.common.api.event.Event;
import com.draratro.csx.sagent.recipe.common.presentation.Presentation;
import com.draratro.csx.sagent.recipe.common.presentation.implement.StatePresentation;
import com.draratro.csx.sagent.recipe.common.uidoc.UiDoc;
import com.draratro.csx.sagent.recipe.communication.api.a2.CommunicationKeys;
import com.draratro.csx.sagent.recipe.core.DialogState;
import com.draratro.csx.sagent.recipe.greeting.config.GreetingSummaryKeys;
import com.draratro.csx.sagent.recipe.news.api.a2.NewsSummaryInfoKeys;
import com.draratro.csx.sagent.recipe.schedule.api.a2.ScheduleConfigKeys;
import com.draratro.csx.sagent.recipe.weather.api.a2.WeatherConfigKeys;
import com.draratro.csx.sagent.util.common.ResponseComplexity;
import com.draratro.csx.sagent.util.common.SAgentErrorCode;
import com.draratro.csx.sagent.util.common.ServiceStatus;
import com.draratro.csx.sagent.util.common.TemperatureUnit;
import com.velnenor.agent.asset.common.data_install.component.InstallCheckResult;
import com.velnenor.agent.asset.common.data_install.data_install_executor.DataInstallErrorCode;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import jp.co.draratro.agent.client.apps.MessageManagerHolder;
import jp.co.draratro.agent.client.audio.AudioFocusState;
import jp.co.draratro.agent.client.audio.bt.DeviceType;
import jp.co.draratro.agent.client.audio.bt.HeadsetAudioController;
import jp.co.draratro.agent.client.recipe.execution.result.RecipeResult;
import jp.co.draratro.agent.client.speech.recognition.SpeechRecognitionListener;
import jp.co.draratro.agent.client.speech.recognition.SpeechRecognitionResult;
import jp.co.draratro.agent.client.util.LocationUpdater;
import jp.co.draratro.agent.client.model.Accessory.AccessoryEvent;
import jp.co.draratro.agent.client.model.Accessory.AccessoryModel;
import jp.co.draratro.agent.client.model.BaseModel;
import jp.co.draratro.agent.client.model.ModelProvider;
import jp.co.draratro.agent.client.model.ModelType;
import jp.co.draratro.agent.client.model.config.ConfigModel;
import jp.co.draratro.agent.client.model.debug.DebugSettingEvent;
import jp.co.draratro.agent.client.model.dialog.DialogModel;
import jp.co.draratro.agent.client.model.dialog.PresentationParam;
import jp.co.draratro.agent.client.model.dialog.SummaryInfoDialogParam;
import jp.co.draratro.agent.client.model.dialog.SummaryInfoListener;
import jp.co.draratro.agent.client.model.dialog.arbitrator.InteractionArbitrator;
import jp.co.draratro.agent.client.model.dialog.arbitrator.InteractionArbitratorImpl;
import jp.co.draratro.agent.client.model.dialog.arbitrator.InteractionListener;
import jp.co.draratro.agent.client.model.dialog.arbitrator.interaction.ArbitrationResult;
import jp.co.draratro.agent.client.model.dialog.arbitrator.interaction.Interaction;
import jp.co.draratro.agent.client.model.dialog.arbitrator.interaction.InteractionWithPartial;
import jp.co.draratro.agent.client.model.dialog.arbitrator.interaction.Interactions;
import jp.co.draratro.agent.client.model.dialog.arbitrator.interaction.PrepareInteraction;
import jp.co.draratro.agent.client.model.dialog.arbitrator.interaction.PrepareListener;
import jp.co.draratro.agent.client.model.dialog.arbitrator.interaction.SummaryInfoInteraction;
import jp.co.draratro.agent.client.model.dialog.arbitrator.interaction.SummaryInfoPrepareInteraction;
import jp.co.draratro.agent.client.model.dialog.arbitrator.interaction.request.InteractionRequest;
import jp.co.draratro.agent.client.model.dialog.arbitrator.interaction.request.PrepareRequest;
import jp.co.draratro.agent.client.model.dialog.arbitrator.interaction.request.PresentationRequest;
import jp.co.draratro.agent.client.model.dialog.arbitrator.interaction.request.RecipeRequest;
import jp.co.draratro.agent.client.model.dialog.arbitrator.interaction.request.RecognitionRequest;
import jp.co.draratro.agent.client.model.dialog.checker.PresentationChecker;
import jp.co.draratro.agent.client.model.dialog.dialog_conduct.service.LegacyInteractionServiceFactory;
import jp.co.draratro.agent.client.model.dialog.dialog_conduct.service.LegacyInteractionServiceImpl;
import jp.co.draratro.agent.client.model.dialog.user_act.UserActEvent;
import jp.co.draratro.agent.client.model.dialog.user_act.UserActUiDoc;
import jp.co.draratro.agent.client.model.dialog.user_act.UserActUtterance;
import jp.co.draratro.agent.client.model.event.ModelEventBus;
import jp.co.draratro.agent.client.model.event.ModelEventObserver;
import jp.co.draratro.agent.client.model.init.InitializeEvent;
import jp.co.draratro.agent.client.model.media_player.SpeakParam;
import jp.co.draratro.agent.client.model.media_player.SpeechPresentationCreator;
import jp.co.draratro.agent.client.model.message.SAgentMessageManager;
import jp.co.draratro.agent.client.model.oobe.OobeEvent;
import jp.co.draratro.agent.client.model.responder.ConfigUpdateResponder;
import jp.co.draratro.agent.client.model.setting.UserSettingEvent;
import jp.co.draratro.agent.client.model.setting.UserSettingModel;
import jp.co.draratro.agent.client.model.telephone.TelephoneModel;
import jp.co.draratro.agent.client.model.voice.VoiceEvent;
import jp.co.draratro.agent.client.model.voice.VoiceModel;
import jp.co.draratro.agent.recipe.summaryinfo.api.a2.SummaryInfoKeys;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Registered on the ModelEventBus in the constructor; the onEventMainThread overloads below are
 * its event handlers, each chosen by the event's type.
 */
public class DialogConductorManager implements ModelEventObserver {
    /**
     * Milliseconds that start() requires to have passed since the last hangup, via
     * TelephoneModel.isPassedTimeFromHangup.
     */
    private static final int DELAYED_TIME_HANGUP = 2000;
    private final Context mContext;
    /**
     * Set by putUiDoc and cleared when the next recipe foreground task starts. While set, an error
     * at presentation end cancels only when it is non-continuable.
     */
    private boolean mIsPutUiDocRequested;
    /**
     * Set by start() and cleared when the speech-recognition foreground task actually starts. Read
     * at presentation end together with the UiDoc flag to decide whether an error cancels the
     * dialog.
     */
    private boolean mIsStartRequested;
    private ModelProvider mModelProvider;
    private AccessoryModel mAccessoryModel = null;
    private DialogModel mDialogModel = null;
    /**
     * The user-setting model fetched under ModelType.USER_SETTING. It supplies summary-info
     * content switches, temperature unit, last summary startup time and owner name.
     */
    private final UserSettingModel mDialogSettingModel;
    private TelephoneModel mTelephoneModel = null;
    private VoiceModel mVoiceModel = null;
    private ConfigModel mConfigModel = null;
    private HeadsetAudioController mBtManager = null;
    private final Logger mLogger = LoggerFactory.getLogger(DialogConductorManager.class);
    /**
     * Holds the current interaction, the queue and the prepare interactions; this class reads and
     * changes them only through its calls.
     */
    private final InteractionArbitrator mInteractionArbitrator = new InteractionArbitratorImpl();
    private final PrepareInteractionCreator mPrepareInteractionCreator = new PrepareInteractionCreator();
    /**
     * Built during field initialisation so prepare interactions created later in startEvent can
     * report back to onInteractionPrepared* and onInteractionPreparing.
     */
    private final PrepareListener mPrepareListener = createPrepareListener();
    /**
     * Keeps recognition results that are handed to an external dialog system, keyed so
     * continueInteraction can poll them back by UUID.
     */
    private final ExternalDialogHelper mExternalDialogHelper = new ExternalDialogHelper();
    /**
     * Passed to every interaction created by the Interactions factory so that partial-recognition
     * interactions can report a decided or failed background recipe back to this manager.
     */
    private final InteractionWithPartial.InteractionWithPartialListener mInteractionWithPartialListener = new InteractionWithPartial.InteractionWithPartialListener() {
        @Override
        public void onPartialRecipeResultDecided(SAgentErrorCode sAgentErrorCode, ServiceStatus serviceStatus, RecipeResult recipeResult) {
            DialogConductorManager.this.onPartialRecipeResultDecided(sAgentErrorCode, serviceStatus, recipeResult);
        }

        @Override
        public void onPartialRecipeResultFailed(SpeechRecognitionResult speechRecognitionResult) {
            DialogConductorManager.this.onPartialRecipeResultFailed(speechRecognitionResult);
        }
    };
    /**
     * Set to the DialogModel in the constructor; told true while summary info is presenting or
     * still preparing and false once it is finished or removed.
     */
    private final SummaryInfoListener mSummaryInfoListener;
    private final InteractionListener mInteractionListener;
    /**
     * When true, final recognition results are parked in mExternalDialogHelper instead of being
     * fed into the recipe step, and continueInteraction resumes them.
     */
    private final boolean mExternalDialogSystemEnabled;
    private DialogConductor mDialogConductor = null;
    private DialogConductorParam mDialogConductorParam = null;
    /**
     * MessageManagerHolder built from the context; it is passed to the conductor factory and backs
     * getMessageManager.
     */
    private MessageManagerHolder mAppWidgetProvider = null;

    /**
     * Only onUpdateStarted reacts; every other install, download and remove callback has an empty
     * body.
     */
    private final class ConfigDataInstallListenerImpl implements ConfigUpdateResponder.ConfigDataInstallListener {
        @Override // jp.co.draratro.agent.client.model.responder.ConfigUpdateResponder.ConfigDataInstallListener
        public void onCheckAborted(boolean isAsync) {
        }

        @Override // jp.co.draratro.agent.client.model.responder.ConfigUpdateResponder.ConfigDataInstallListener
        public void onCheckCompleted(boolean isAsync, InstallCheckResult installCheckResult) {
        }

        @Override // jp.co.draratro.agent.client.model.responder.ConfigUpdateResponder.ConfigDataInstallListener
        public void onCheckFailed(boolean isAsync, DataInstallErrorCode dataInstallErrorCode) {
        }

        @Override // jp.co.draratro.agent.client.model.responder.ConfigUpdateResponder.ConfigDataInstallListener
        public void onCheckStarted(boolean isAsync) {
        }

        @Override // jp.co.draratro.agent.client.model.responder.ConfigUpdateResponder.ConfigDataInstallListener
        public void onDownloadAborted(boolean isAsync) {
        }

        @Override // jp.co.draratro.agent.client.model.responder.ConfigUpdateResponder.ConfigDataInstallListener
        public void onDownloadCompleted(boolean isAsync) {
        }

        @Override // jp.co.draratro.agent.client.model.responder.ConfigUpdateResponder.ConfigDataInstallListener
        public void onDownloadFailed(boolean isAsync, DataInstallErrorCode dataInstallErrorCode) {
        }

        @Override // jp.co.draratro.agent.client.model.responder.ConfigUpdateResponder.ConfigDataInstallListener
        public void onDownloadProgress(boolean isAsync, int progress) {
        }

        @Override // jp.co.draratro.agent.client.model.responder.ConfigUpdateResponder.ConfigDataInstallListener
        public void onDownloadStarted(boolean isAsync) {
        }

        @Override // jp.co.draratro.agent.client.model.responder.ConfigUpdateResponder.ConfigDataInstallListener
        public void onRemoveAborted(boolean isAsync) {
        }

        @Override // jp.co.draratro.agent.client.model.responder.ConfigUpdateResponder.ConfigDataInstallListener
        public void onRemoveCompleted(boolean isAsync) {
        }

        @Override // jp.co.draratro.agent.client.model.responder.ConfigUpdateResponder.ConfigDataInstallListener
        public void onRemoveFailed(boolean isAsync, DataInstallErrorCode dataInstallErrorCode) {
        }

        @Override // jp.co.draratro.agent.client.model.responder.ConfigUpdateResponder.ConfigDataInstallListener
        public void onRemoveStarted(boolean isAsync) {
        }

        @Override // jp.co.draratro.agent.client.model.responder.ConfigUpdateResponder.ConfigDataInstallListener
        public void onUpdateAborted(boolean isAsync) {
        }

        @Override // jp.co.draratro.agent.client.model.responder.ConfigUpdateResponder.ConfigDataInstallListener
        public void onUpdateCompleted(boolean isAsync) {
        }

        @Override // jp.co.draratro.agent.client.model.responder.ConfigUpdateResponder.ConfigDataInstallListener
        public void onUpdateFailed(boolean isAsync, DataInstallErrorCode dataInstallErrorCode) {
        }

        @Override // jp.co.draratro.agent.client.model.responder.ConfigUpdateResponder.ConfigDataInstallListener
        public void onUpdateStarted(boolean isAsync) {
            // Only an asynchronous update start clears the conductor's client app info; a
            // synchronous one leaves it as is.
            if (isAsync) {
                DialogConductorManager.this.mLogger.debug("ConfigDataInstallListenerImpl#onUpdateStarted() mDialogConductor.setClientAppInfo(null)");
                DialogConductorManager.this.mDialogConductor.setClientAppInfo(null);
            }
        }
    }

    /**
     * Receives every task start and end from the DialogConductor, forwards it to the app's
     * InteractionListener, and then advances the current interaction: recognition end leads to the
     * recipe step, recipe end to presentation, and presentation end to either the next recognition
     * or completion.
     */
    protected final class MyDialogConductListener implements DialogConductListener {
        private final InteractionListener mInteractionListener;

        private MyDialogConductListener(InteractionListener interactionListener) {
            this.mInteractionListener = interactionListener;
        }

        /**
         * Completion path for a presentation that contains a DONE StatePresentation: refresh the
         * summary-info flag first, then mark the current interaction DONE and start the next
         * queued one.
         */
        private void onDialogFinished() {
            DialogConductorManager.this.mLogger.debug("DialogConductorManager#MyDialogConductListener#onDialogFinished()");
            DialogConductorManager.this.updateSummaryInfoState();
            DialogConductorManager.this.runQueuedInteraction();
        }

        @Override // jp.co.draratro.agent.client.model.dialog.dialog_conduct.DialogConductListener
        public void onDialogConductorInitialized() {
            DialogConductorManager.this.mLogger.debug("MyDialogConductListener#onDialogConductorInitialized()");
            this.mInteractionListener.onDialogConductorInitialized();
        }

        @Override // jp.co.draratro.agent.client.model.dialog.dialog_conduct.DialogConductListener
        public void onPresentationForegroundDialogTaskEnd(SAgentErrorCode sAgentErrorCode, RecipeResult recipeResult) {
            DialogConductorManager.this.mLogger.debug("MyDialogConductListener#onPresentationForegroundDialogTaskEnd(errorCode:{})", sAgentErrorCode);
            // The app listener is told before any state change, so it sees the task end even when
            // the dialog is cancelled right after.
            this.mInteractionListener.onPresentationForegroundDialogTaskEnd(sAgentErrorCode, recipeResult);
            DialogState dialogState = recipeResult.getPresentationSet().getDialogState();
            boolean isNonContinuableError = DialogConductorManager.this.isNonContinuableError(sAgentErrorCode);
            boolean isStartRequested = DialogConductorManager.this.mIsStartRequested;
            boolean isPutUiDocRequested = DialogConductorManager.this.mIsPutUiDocRequested;
            DialogConductorManager.this.mLogger.debug("MyDialogConductListener#onPresentationForegroundDialogTaskEnd() dialogState:{} isNonContinuableError:{} isStartRequested:{} isPutUiDocRequested:{}", dialogState, Boolean.valueOf(isNonContinuableError), Boolean.valueOf(isStartRequested), Boolean.valueOf(isPutUiDocRequested));
            // Cancels when the dialog state is ERROR, when a start or UiDoc request is pending and
            // the error is non-continuable, or when no request is pending and there is any error.
            // Example: SERVICE_INTERRUPTED_EXCEPTION with a pending start matches no branch, so
            // nothing is cancelled and nothing continues.
            if (dialogState == DialogState.ERROR || (((isStartRequested || isPutUiDocRequested) && isNonContinuableError) || (!(isStartRequested || isPutUiDocRequested) && !SAgentErrorCode.NO_ERROR.equals(sAgentErrorCode)))) {
                DialogConductorManager.this.mDialogModel.onCancelDialogTask();
                DialogConductorManager.this.mInteractionArbitrator.updateCurrentState(Interaction.ContextState.DONE);
            } else if (SAgentErrorCode.NO_ERROR.equals(sAgentErrorCode)) {
                // Only NO_ERROR reaches here. A result without a DONE state presentation goes on
                // to listen for the next utterance.
                boolean isDone = DialogConductorManager.isDone(recipeResult);
                DialogConductorManager.this.mLogger.debug("MyDialogConductListener#onPresentationForegroundDialogTaskEnd(isDone:{})", Boolean.valueOf(isDone));
                if (isDone) {
                    onDialogFinished();
                } else {
                    // Continuation only happens if the current interaction still holds an
                    // unfinished recipe result; otherwise runNextSpeechRecognition returns without
                    // starting anything.
                    DialogConductorManager.this.runNextSpeechRecognition(recipeResult);
                }
            }
        }

        /**
         * Same decision as the normal presentation end, but a cancel here also drops every
         * summary-info prepare interaction so no further summary items start.
         */
        @Override // jp.co.draratro.agent.client.model.dialog.dialog_conduct.DialogConductListener
        public void onPresentationForegroundDialogTaskEndForSummaryInfo(SAgentErrorCode sAgentErrorCode, RecipeResult recipeResult) {
            DialogConductorManager.this.mLogger.debug("MyDialogConductListener#onPresentationForegroundDialogTaskEndForSummaryInfo(errorCode:{})", sAgentErrorCode);
            this.mInteractionListener.onPresentationForegroundDialogTaskEnd(sAgentErrorCode, recipeResult);
            DialogState dialogState = recipeResult.getPresentationSet().getDialogState();
            boolean isNonContinuableError = DialogConductorManager.this.isNonContinuableError(sAgentErrorCode);
            boolean isStartRequested = DialogConductorManager.this.mIsStartRequested;
            boolean isPutUiDocRequested = DialogConductorManager.this.mIsPutUiDocRequested;
            DialogConductorManager.this.mLogger.debug("MyDialogConductListener#onPresentationForegroundDialogTaskEndForSummaryInfo() dialogState:{} isNonContinuableError:{} isStartRequested:{} isPutUiDocRequested:{}", dialogState, Boolean.valueOf(isNonContinuableError), Boolean.valueOf(isStartRequested), Boolean.valueOf(isPutUiDocRequested));
            if (dialogState == DialogState.ERROR || (((isStartRequested || isPutUiDocRequested) && isNonContinuableError) || (!(isStartRequested || isPutUiDocRequested) && !SAgentErrorCode.NO_ERROR.equals(sAgentErrorCode)))) {
                DialogConductorManager.this.mDialogModel.onCancelDialogTask();
                DialogConductorManager.this.mInteractionArbitrator.updateCurrentState(Interaction.ContextState.DONE);
                // This also reports summary info as no longer running to the DialogModel.
                DialogConductorManager.this.removeAllSummaryPrepareInteraction();
            } else if (SAgentErrorCode.NO_ERROR.equals(sAgentErrorCode)) {
                boolean isDone = DialogConductorManager.isDone(recipeResult);
                DialogConductorManager.this.mLogger.debug("MyDialogConductListener#onPresentationForegroundDialogTaskEndForSummaryInfo(isDone:{})", Boolean.valueOf(isDone));
                if (isDone) {
                    onDialogFinished();
                } else {
                    DialogConductorManager.this.runNextSpeechRecognition(recipeResult);
                }
            }
        }

        @Override // jp.co.draratro.agent.client.model.dialog.dialog_conduct.DialogConductListener
        public void onPresentationForegroundDialogTaskStart(SAgentErrorCode sAgentErrorCode, RecipeResult recipeResult) {
            DialogConductorManager.this.mLogger.debug("MyDialogConductListener#onPresentationForegroundDialogTaskStart(errorCode:{})", sAgentErrorCode);
            // Forwarded only; no manager state changes when a presentation task starts.
            this.mInteractionListener.onPresentationForegroundDialogTaskStart(sAgentErrorCode, recipeResult);
        }

        @Override // jp.co.draratro.agent.client.model.dialog.dialog_conduct.DialogConductListener
        public void onPresentationForegroundDialogTaskStartForSummaryInfo(SAgentErrorCode sAgentErrorCode, RecipeResult recipeResult) {
            DialogConductorManager.this.mLogger.debug("MyDialogConductListener#onPresentationForegroundDialogTaskStartForSummaryInfo(errorCode:{})", sAgentErrorCode);
            this.mInteractionListener.onPresentationForegroundDialogTaskStart(sAgentErrorCode, recipeResult);
        }

        @Override // jp.co.draratro.agent.client.model.dialog.dialog_conduct.DialogConductListener
        public void onRecipeForegroundDialogTaskEnd(SAgentErrorCode sAgentErrorCode, ServiceStatus serviceStatus, RecipeResult recipeResult) {
            DialogConductorManager.this.mLogger.debug("MyDialogConductListener#onRecipeForegroundDialogTaskEnd(errorCode:{})", sAgentErrorCode);
            // A non-continuable error either plays an error presentation, when PresentationChecker
            // accepts the code, or cancels the dialog quietly. The listener and arbitrator are
            // still updated below in both cases.
            if (DialogConductorManager.this.isNonContinuableError(sAgentErrorCode)) {
                if (PresentationChecker.getPresentationChecker().isUsefulResult(sAgentErrorCode)) {
                    DialogConductorManager.this.mDialogConductor.startErrorPresentationForegroundDialogTask(sAgentErrorCode);
                } else {
                    DialogConductorManager.this.cancel(false, false);
                }
            }
            // The arbitrator records the result even on error, so isInteractionContinuance later
            // sees it.
            this.mInteractionListener.onRecipeForegroundDialogTaskEnd(sAgentErrorCode, serviceStatus, recipeResult);
            DialogConductorManager.this.mInteractionArbitrator.updateCurrentResult(recipeResult, sAgentErrorCode);
            // Returns at once unless the code is NO_ERROR, so neither an error nor
            // SERVICE_INTERRUPTED_EXCEPTION leads to a presentation.
            DialogConductorManager.this.onForegroundRecipeFinished(sAgentErrorCode, serviceStatus, recipeResult);
        }

        @Override // jp.co.draratro.agent.client.model.dialog.dialog_conduct.DialogConductListener
        public void onRecipeForegroundDialogTaskStart() {
            DialogConductorManager.this.mLogger.debug("MyDialogConductListener#onRecipeForegroundDialogTaskStart()");
            // Once a recipe task has started, a pending UiDoc request no longer relaxes error
            // handling at presentation end.
            DialogConductorManager.this.mIsPutUiDocRequested = false;
            this.mInteractionListener.onRecipeForegroundDialogTaskStart();
        }

        @Override // jp.co.draratro.agent.client.model.dialog.dialog_conduct.DialogConductListener
        public void onSpeechRecognitionForegroundDialogTaskEnd(SAgentErrorCode sAgentErrorCode, RecipeResult recipeResult, SpeechRecognitionResult speechRecognitionResult) {
            DialogConductorManager.this.mLogger.debug("MyDialogConductListener#onSpeechRecognitionForegroundDialogTaskEnd(errorCode:{})", sAgentErrorCode);
            // On success the first recognised sentence is reported as the user's utterance; this
            // relies on getSentences holding at least one entry.
            if (sAgentErrorCode == SAgentErrorCode.NO_ERROR) {
                this.mInteractionListener.onUserAct(new UserActUtterance(speechRecognitionResult.getSentences().get(0)));
            }
            // In external mode, the result is stored and forwarded in its wrapped form, and the
            // manager stops here. The dialog resumes only when continueInteraction is called with
            // the matching UUID.
            if (DialogConductorManager.this.mExternalDialogSystemEnabled) {
                ExternalDialogHelper.SpeechRecognitionResultForExternal createSpeechRecognitionResult = DialogConductorManager.this.mExternalDialogHelper.createSpeechRecognitionResult(sAgentErrorCode, recipeResult, speechRecognitionResult);
                DialogConductorManager.this.mExternalDialogHelper.setLastResult(createSpeechRecognitionResult);
                this.mInteractionListener.onSpeechRecognitionForegroundDialogTaskEnd(sAgentErrorCode, recipeResult, createSpeechRecognitionResult);
                return;
            }
            // In internal mode, the app is told first, then onSpeechRecognitionResult turns the
            // result into a recipe request.
            this.mInteractionListener.onSpeechRecognitionForegroundDialogTaskEnd(sAgentErrorCode, recipeResult, speechRecognitionResult);
            DialogConductorManager.this.onSpeechRecognitionResult(sAgentErrorCode, recipeResult, speechRecognitionResult);
        }

        @Override // jp.co.draratro.agent.client.model.dialog.dialog_conduct.DialogConductListener
        public void onSpeechRecognitionForegroundDialogTaskStart() {
            DialogConductorManager.this.mLogger.debug("MyDialogConductListener#onSpeechRecognitionForegroundDialogTaskStart()");
            // Once listening has begun, the start request no longer counts as pending for
            // presentation-end error handling.
            DialogConductorManager.this.mIsStartRequested = false;
            this.mInteractionListener.onSpeechRecognitionForegroundDialogTaskStart();
        }
    }

    /**
     * Internal hook through which MySpeechRecognitionListener hands partial results back to the
     * manager.
     */
    protected interface PartialResultListener {
        void onPartialResult(SpeechRecognitionResult speechRecognitionResult);
    }

    /**
     * Wraps the app's recognition listener so every callback reaches it unchanged. Partial results
     * additionally go to the manager so partial-capable interactions can start background recipes
     * early.
     */
    private final class MySpeechRecognitionListener implements SpeechRecognitionListener {
        private final PartialResultListener mPartialResultListener;
        private final SpeechRecognitionListener mSpeechRecognitionListener;

        private MySpeechRecognitionListener(SpeechRecognitionListener speechRecognitionListener, PartialResultListener partialResultListener) {
            // Both listeners are required at construction; a null fails here instead of inside a
            // recognition callback.
            this.mSpeechRecognitionListener = Preconditions.checkNotNull(speechRecognitionListener);
            this.mPartialResultListener = Preconditions.checkNotNull(partialResultListener);
        }

        @Override // jp.co.draratro.agent.client.speech.recognition.SpeechRecognitionListener
        public void onBeginningOfSpeech() {
            this.mSpeechRecognitionListener.onBeginningOfSpeech();
        }

        @Override // jp.co.draratro.agent.client.speech.recognition.SpeechRecognitionListener
        public void onEndOfSpeech() {
            this.mSpeechRecognitionListener.onEndOfSpeech();
        }

        @Override // jp.co.draratro.agent.client.speech.recognition.SpeechRecognitionListener
        public void onPartialResult(SpeechRecognitionResult speechRecognitionResult) {
            // The app sees each partial result before the manager reacts to it.
            this.mSpeechRecognitionListener.onPartialResult(speechRecognitionResult);
            this.mPartialResultListener.onPartialResult(speechRecognitionResult);
        }

        @Override // jp.co.draratro.agent.client.speech.recognition.SpeechRecognitionListener
        public void onPreRecognition() {
            this.mSpeechRecognitionListener.onPreRecognition();
        }

        @Override // jp.co.draratro.agent.client.speech.recognition.SpeechRecognitionListener
        public void onReadyForSpeech() {
            this.mSpeechRecognitionListener.onReadyForSpeech();
        }

        @Override // jp.co.draratro.agent.client.speech.recognition.SpeechRecognitionListener
        public void onRmsChanged(int rmsdB) {
            this.mSpeechRecognitionListener.onRmsChanged(rmsdB);
        }
    }

    /**
     * Needs a context and a parameter object, both checked for null. Models are fetched from the
     * parameter's ModelProvider, the DialogConductor is built with this manager's listener and
     * primed with client, service and server info, and a legacy interaction service backed by this
     * manager is installed into the static factory.
     */
    public DialogConductorManager(Context context, DialogConductorParam dialogConductorParam, boolean externalDialogSystemEnabled) {
        this.mIsStartRequested = false;
        this.mIsPutUiDocRequested = false;
        Preconditions.checkNotNull(context);
        Preconditions.checkNotNull(dialogConductorParam);
        // Registration happens before the remaining fields are assigned.
        ModelEventBus.register(this);
        this.mContext = context;
        this.mAppWidgetProvider = new MessageManagerHolder(context);
        this.mModelProvider = dialogConductorParam.getModelProvider();
        this.mDialogModel = (DialogModel) this.mModelProvider.getModel(ModelType.DIALOG);
        this.mTelephoneModel = (TelephoneModel) this.mModelProvider.getModel(ModelType.TELEPHONE);
        this.mAccessoryModel = (AccessoryModel) this.mModelProvider.getModel(ModelType.ACCESSORY);
        this.mDialogSettingModel = (UserSettingModel) this.mModelProvider.getModel(ModelType.USER_SETTING);
        this.mVoiceModel = (VoiceModel) this.mModelProvider.getModel(ModelType.VOICE);
        this.mConfigModel = (ConfigModel) this.mModelProvider.getModel(ModelType.CONFIG);
        this.mDialogConductorParam = dialogConductorParam;
        this.mBtManager = dialogConductorParam.getBtManager();
        // The DialogModel doubles as the summary-info listener, so both summary state changes and
        // cancellations reach the same model.
        this.mSummaryInfoListener = this.mDialogModel;
        this.mInteractionListener = this.mDialogConductorParam.getInteractionListener();
        // The conductor reports every task start and end to the listener created here, which is
        // the only path by which the dialog advances.
        this.mDialogConductor = DialogConductorFactory.createDialogConductor(context, this.mAppWidgetProvider, this.mModelProvider, this.mBtManager, createMyDialogConductListener());
        this.mDialogConductor.setClientAppInfo(this.mDialogConductorParam.getClientAppInfo());
        this.mDialogConductor.setClientServiceInfo(this.mDialogConductorParam.getClientServiceInfo());
        this.mDialogConductor.setServerAccessInfo(this.mDialogConductorParam.getServerAccessInfo());
        this.mDialogConductor.setReverseInvokerHelper(this.mDialogConductorParam.getReverseInvokerHelper());
        this.mExternalDialogSystemEnabled = externalDialogSystemEnabled;
        // Installs a service bound to this manager and the user-setting model into the static
        // LegacyInteractionServiceFactory.
        LegacyInteractionServiceFactory.initializeFactory(new LegacyInteractionServiceImpl(this, this.mDialogSettingModel));
    }

    private boolean checkTtsDownloaded() {
        return true;
    }

    /**
     * Recipe tasks are tagged with the interaction's id, so background and foreground tasks of one
     * interaction share the same id.
     */
    private InteractionRecipeParams createInteractionRecipeParams(Interaction interaction) {
        return new InteractionRecipeParams(interaction.getInteractionId());
    }

    /**
     * Builds the list of summary-info content keys to request, in a fixed order: greeting at
     * begin, clock, battery, missed call, SMS, schedule, weather, news, greeting at end. A key is
     * added only if the event option for it, or the all-on option, is "SUMMARY_INFO_ON" and the
     * matching user setting is enabled. Example: only the weather option on, with weather enabled,
     * gives just the weather key. An empty list means nothing is requested.
     */
    private List<String> getSelectServerEventList(Event event) {
        this.mLogger.debug("getSelectServerEventList() enter");
        ArrayList arrayList = new ArrayList();
        // The all-on option switches on every content whose user setting allows it; settings still
        // filter.
        boolean allOn = "SUMMARY_INFO_ON".equals(event.getEventOption(SummaryInfoKeys.summaryInfoAllOnType));
        if ((allOn || "SUMMARY_INFO_ON".equals(event.getEventOption(GreetingSummaryKeys.greetingBeginType))) && this.mDialogSettingModel.isEnableSummaryInfoContentGreetingAtBegin()) {
            this.mLogger.debug("getSelectServerEventList() list.add(GreetingEvents.SUMMARY_INFO_GREETING_BEGIN_TYPE)");
            arrayList.add(GreetingSummaryKeys.greetingBeginType);
        }
        if ((allOn || "SUMMARY_INFO_ON".equals(event.getEventOption(ClockSummaryInfo.clockDateTimeSummary))) && this.mDialogSettingModel.isEnableSummaryInfoContentTime()) {
            this.mLogger.debug("getSelectServerEventList() list.add(ClockEvents.SUMMARY_INFO_CLOCK_DATE_TIME_TYPE)");
            arrayList.add(ClockSummaryInfo.clockDateTimeSummary);
        }
        if ((allOn || "SUMMARY_INFO_ON".equals(event.getEventOption(com.draratro.csx.sagent.recipe.batterycheck.common.config.SummaryInfoKeys.batteryCheckTypeKey))) && this.mDialogSettingModel.isEnableSummaryInfoContentBatteryLevel()) {
            this.mLogger.debug("getSelectServerEventList() list.add(BatteryCheckEvents.SUMMARY_INFO_BATTERY_CHECK_TYPE)");
            arrayList.add(com.draratro.csx.sagent.recipe.batterycheck.common.config.SummaryInfoKeys.batteryCheckTypeKey);
        }
        if ((allOn || "SUMMARY_INFO_ON".equals(event.getEventOption(CommunicationKeys.summaryInfoCheckMissedCall))) && this.mDialogSettingModel.isEnableSummaryInfoContentGreetingMissedCall()) {
            this.mLogger.debug("getSelectServerEventList() list.add(CommunicationEvents.SUMMARY_INFO_CHECK_MISSED_CALL_TYPE)");
            arrayList.add(CommunicationKeys.summaryInfoCheckMissedCall);
        }
        if ((allOn || "SUMMARY_INFO_ON".equals(event.getEventOption(CommunicationKeys.summaryInfoSmsRead))) && this.mDialogSettingModel.isEnableSummaryInfoContentGreetingMissedSms()) {
            this.mLogger.debug("getSelectServerEventList() list.add(CommunicationEvents.SUMMARY_INFO_READ_SMS_TYPE)");
            arrayList.add(CommunicationKeys.summaryInfoSmsRead);
        }
        if ((allOn || "SUMMARY_INFO_ON".equals(event.getEventOption(ScheduleConfigKeys.summaryInfoReadType))) && this.mDialogSettingModel.isEnableSummaryInfoContentCalendarEvent()) {
            this.mLogger.debug("getSelectServerEventList() list.add(ScheduleEvents.SUMMARY_INFO_READ_TYPE)");
            arrayList.add(ScheduleConfigKeys.summaryInfoReadType);
        }
        if ((allOn || "SUMMARY_INFO_ON".equals(event.getEventOption(WeatherConfigKeys.weatherCheckTypeKey))) && this.mDialogSettingModel.isEnableSummaryInfoContentWeather()) {
            this.mLogger.debug("getSelectServerEventList() list.add(WeatherEvents.WEATHER_CHECK_TYPE)");
            arrayList.add(WeatherConfigKeys.weatherCheckTypeKey);
        }
        if ((allOn || "SUMMARY_INFO_ON".equals(event.getEventOption(NewsSummaryInfoKeys.newsTypeKey))) && this.mDialogSettingModel.isEnableSummaryInfoContentGreetingNews()) {
            this.mLogger.debug("getSelectServerEventList() list.add(NewsEvents.SUMMARY_INFO_NEWS_TYPE)");
            arrayList.add(NewsSummaryInfoKeys.newsTypeKey);
        }
        if ((allOn || "SUMMARY_INFO_ON".equals(event.getEventOption(GreetingSummaryKeys.greetingEndType))) && this.mDialogSettingModel.isEnableSummaryInfoContentGreetingAtEnd()) {
            this.mLogger.debug("getSelectServerEventList() list.add(GreetingEvents.SUMMARY_INFO_GREETING_END_TYPE)");
            arrayList.add(GreetingSummaryKeys.greetingEndType);
        }
        this.mLogger.debug("getSelectServerEventList() leave");
        return arrayList;
    }

    /**
     * Cancels the conductor's tasks, tells the DialogModel, and drops summary prepare
     * interactions. Last, it marks the current interaction DONE and runs the next queued one, so a
     * cancel can immediately start queued work.
     */
    private void internalCancel(boolean cancelAll, boolean soundEffects, boolean releaseAudioMayDelay, boolean keepHeadsetAudioConnection) {
        this.mLogger.debug("internalCancel: all={} soundEffects:{} releaseAudioMayDelay={} keepHeadsetAudioConnection:{}", Boolean.valueOf(cancelAll), Boolean.valueOf(soundEffects), Boolean.valueOf(releaseAudioMayDelay), Boolean.valueOf(keepHeadsetAudioConnection));
        this.mDialogConductor.cancelDialogTasks(cancelAll, soundEffects, releaseAudioMayDelay, keepHeadsetAudioConnection);
        this.mDialogModel.onCancelDialogTask();
        removeAllSummaryPrepareInteraction();
        runQueuedInteraction();
    }

    private boolean isDialogStartAllowed() {
        return this.mDialogModel.isDialogStartAllowed();
    }

    /**
     * Scans the result's presentations for a StatePresentation in state DONE; the first match
     * returns true. No presentations, or none in DONE, gives false. The PresentationSet's
     * DialogState is not consulted here.
     */
    private static boolean isDone(RecipeResult recipeResult) {
        Preconditions.checkNotNull(recipeResult);
        for (Presentation presentation : recipeResult.getPresentationSet().getPresentations()) {
            if (presentation instanceof StatePresentation) {
                StatePresentation statePresentation = (StatePresentation) presentation;
                if (StatePresentation.State.DONE == statePresentation.getState()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True only for a non-empty interaction that has a recipe result and whose result is not done.
     * Example: the first start() has no earlier result, so this is false and a fresh interaction
     * is created.
     */
    private boolean isInteractionContinuance(Interaction interaction) {
        boolean isContinuance = false;
        if (!Interaction.isEmpty(interaction)) {
            RecipeResult recipeResult = interaction.getRecipeResult();
            if (recipeResult != null && !isDone(recipeResult)) {
                isContinuance = true;
            }
        }
        this.mLogger.debug("isInteractionContinuance() result:{}", Boolean.valueOf(isContinuance));
        return isContinuance;
    }

    /**
     * Only NO_ERROR and SERVICE_INTERRUPTED_EXCEPTION count as continuable; every other code,
     * including one not yet listed, is non-continuable.
     */
    private boolean isNonContinuableError(SAgentErrorCode sAgentErrorCode) {
        return (sAgentErrorCode == SAgentErrorCode.NO_ERROR || sAgentErrorCode == SAgentErrorCode.SERVICE_INTERRUPTED_EXCEPTION) ? false : true;
    }

    /**
     * Moves the current interaction from its recipe step to the presentation step. It does nothing
     * on any error or when there is no current interaction.
     */
    private void onForegroundRecipeFinished(SAgentErrorCode sAgentErrorCode, ServiceStatus serviceStatus, RecipeResult recipeResult) {
        this.mLogger.debug("onForegroundRecipeFinished() : errorCode={}, serviceStatus={}, recipeResult={}", sAgentErrorCode, serviceStatus, recipeResult);
        throwIfNotCalledOnPredefinedThread();
        if (!SAgentErrorCode.NO_ERROR.equals(sAgentErrorCode)) {
            return;
        }
        Interaction currentInteraction = this.mInteractionArbitrator.getCurrentInteraction();
        boolean isEmpty = Interaction.isEmpty(currentInteraction);
        this.mLogger.debug("onForegroundRecipeFinished() isInteractionEmpty:{}", Boolean.valueOf(isEmpty));
        if (isEmpty) {
            return;
        }
        // runInteraction checks the result with PresentationChecker and cancels if it is not
        // useful.
        currentInteraction.setNextRequest(new PresentationRequest());
        runInteraction(currentInteraction);
    }

    /**
     * A failed preparation is removed from the arbitrator and reported to PresentationChecker. No
     * interaction is started, and the current one is left as it is.
     */
    private void onInteractionPreparedFailed(String prepareTypeId) {
        this.mLogger.debug("onInteractionPreparedFailed(prepareTypeId:{})", prepareTypeId);
        this.mInteractionArbitrator.removePrepareInteraction(prepareTypeId);
        PresentationChecker.getPresentationChecker().onPrepareFailed();
    }

    /**
     * Removes the finished prepare interaction and, for a plain PrepareInteraction, turns each
     * collected recipe result into its own interaction through startInteraction.
     */
    private void onInteractionPreparedSucceeded(String prepareTypeId) {
        this.mLogger.debug("onInteractionPreparedSucceeded(prepareTypeId:{})", prepareTypeId);
        Interaction removePrepareInteraction = this.mInteractionArbitrator.removePrepareInteraction(prepareTypeId);
        boolean isInteractionSummaryInfoPrepare = removePrepareInteraction instanceof SummaryInfoPrepareInteraction;
        boolean isInteractionPrepare = removePrepareInteraction instanceof PrepareInteraction;
        this.mLogger.debug("onInteractionPreparedSucceeded() isInteractionSummaryInfoPrepare:{} isInteractionPrepare:{}", Boolean.valueOf(isInteractionSummaryInfoPrepare), Boolean.valueOf(isInteractionPrepare));
        // Summary-info results are started while they arrive, in onInteractionPreparing, so
        // completion has nothing left to start.
        if (isInteractionSummaryInfoPrepare) {
            return;
        }
        if (isInteractionPrepare) {
            List<RecipeResult> recipeResults = ((PrepareInteraction) removePrepareInteraction).getRecipeResults();
            this.mLogger.debug("onInteractionPreparedSucceeded recipeResults.size():{}", Integer.valueOf(recipeResults.size()));
            // Each result passes through the arbitrator separately; with two results, the second
            // may be queued, cancel the first, or be discarded depending on the arbitration.
            for (RecipeResult recipeResult : recipeResults) {
                startInteraction(Interactions.createWithRecipeResult(recipeResult, removePrepareInteraction.getParams(), this.mInteractionWithPartialListener));
            }
        }
    }

    /**
     * Progress callback during preparation. For summary info, every result gathered since the last
     * poll is started as a SummaryInfo interaction, so items are presented as they become ready.
     * Other prepare types ignore it.
     */
    private void onInteractionPreparing(String prepareTypeId) {
        Interaction prepareInteraction = this.mInteractionArbitrator.getPrepareInteraction(prepareTypeId);
        boolean isInteractionSummaryInfoPrepare = prepareInteraction instanceof SummaryInfoPrepareInteraction;
        this.mLogger.debug("onInteractionPreparing() isInteractionSummaryInfoPrepare:{}", Boolean.valueOf(isInteractionSummaryInfoPrepare));
        if (isInteractionSummaryInfoPrepare) {
            // Polling takes only the results not yet handed out, so one result is not started
            // twice across several progress calls.
            List<RecipeResult> pollRecipeResults = ((SummaryInfoPrepareInteraction) prepareInteraction).pollRecipeResults();
            this.mLogger.debug("onInteractionPreparing() recipeResults.size():{}", Integer.valueOf(pollRecipeResults.size()));
            for (RecipeResult recipeResult : pollRecipeResults) {
                startInteraction(Interactions.createWithSummaryInfoRecipeResult(recipeResult, prepareInteraction.getParams()));
            }
        }
    }

    /**
     * A background recipe started from a partial recognition result has produced its final result.
     * The app is told, then the result is either presented or, on a non-continuable error, turned
     * into an error presentation or a cancel.
     */
    private void onPartialRecipeResultDecided(SAgentErrorCode sAgentErrorCode, ServiceStatus serviceStatus, RecipeResult recipeResult) {
        throwIfNotCalledOnPredefinedThread();
        this.mDialogConductorParam.getInteractionListener().onRecipeForegroundDialogTaskEnd(sAgentErrorCode, serviceStatus, recipeResult);
        boolean isNonContinuableError = isNonContinuableError(sAgentErrorCode);
        this.mLogger.debug("onPartialRecipeResultDecided() isNonContinuableError:{}", Boolean.valueOf(isNonContinuableError));
        if (isNonContinuableError) {
            this.mLogger.debug("onPartialRecipeResultDecided() :  error occurred. errorCode={}", sAgentErrorCode);
            if (PresentationChecker.getPresentationChecker().isUsefulResult(sAgentErrorCode)) {
                // All tasks are cancelled before the error presentation starts, so it does not
                // overlap the running recognition.
                internalCancel(true, false, false, false);
                this.mDialogConductor.startErrorPresentationForegroundDialogTask(sAgentErrorCode);
                return;
            }
            // Without a useful error presentation the dialog is cancelled quietly, which also runs
            // any queued interaction.
            cancel(false, false);
            return;
        }
        // On success or service interruption, the current interaction goes on to its presentation.
        Interaction currentInteraction = this.mInteractionArbitrator.getCurrentInteraction();
        boolean isEmpty = Interaction.isEmpty(currentInteraction);
        this.mLogger.debug("onPartialRecipeResultDecided() isInteractionEmpty:{}", Boolean.valueOf(isEmpty));
        if (isEmpty) {
            return;
        }
        currentInteraction.setNextRequest(new PresentationRequest());
        runInteraction(currentInteraction);
    }

    /**
     * The background recipe for the latest partial result failed; the recipe is retried with the
     * given recognition result, replacing any background task still running for this interaction.
     */
    private void onPartialRecipeResultFailed(SpeechRecognitionResult speechRecognitionResult) {
        throwIfNotCalledOnPredefinedThread();
        Interaction currentInteraction = this.mInteractionArbitrator.getCurrentInteraction();
        boolean isEmpty = Interaction.isEmpty(currentInteraction);
        this.mLogger.debug("onPartialRecipeResultFailed() isInteractionEmpty:{}", Boolean.valueOf(isEmpty));
        if (isEmpty) {
            return;
        }
        this.mDialogModel.onRecipeDialogTaskStartUsingSpeechRecognitionResult();
        // The cast requires the current interaction to be an InteractionWithPartial; any other
        // type throws ClassCastException.
        InteractionWithPartial interactionWithPartial = (InteractionWithPartial) currentInteraction;
        // The old background task is cancelled before a new one starts with the same execution
        // state, so only one background recipe per interaction is live.
        this.mDialogConductor.cancelRecipeBackgroundDialogTask(interactionWithPartial.getContextExecState());
        this.mDialogConductor.startRecipeBackgroundDialogTask(interactionWithPartial.getContextExecState(), createInteractionRecipeParams(currentInteraction), currentInteraction.getRecipeResult(), speechRecognitionResult, createDialogConductBgListener(interactionWithPartial, speechRecognitionResult));
    }

    /**
     * Called for each partial recognition result. Only partial-capable interactions react: each
     * new partial text restarts the background recipe, so the recipe is already running when
     * recognition ends.
     */
    private void onSpeechRecognitionPartialResult(SpeechRecognitionResult speechRecognitionResult) {
        this.mLogger.debug("onSpeechRecognitionPartialResult() : speechRecognizerResult={}", speechRecognitionResult);
        throwIfNotCalledOnPredefinedThread();
        Interaction currentInteraction = this.mInteractionArbitrator.getCurrentInteraction();
        boolean isEmpty = Interaction.isEmpty(currentInteraction);
        boolean isInteractionWithPartial = currentInteraction instanceof InteractionWithPartial;
        this.mLogger.debug("onSpeechRecognitionPartialResult() isInteractionEmpty:{} isInteractionWithPartial:{}", Boolean.valueOf(isEmpty), Boolean.valueOf(isInteractionWithPartial));
        if (isEmpty || !isInteractionWithPartial) {
            return;
        }
        InteractionWithPartial interactionWithPartial = (InteractionWithPartial) currentInteraction;
        // Repeated identical partials are skipped. Example: partials "weather", "weather",
        // "weather tomorrow" start a recipe for the first and third only.
        boolean isSameLast = interactionWithPartial.isSameLast(speechRecognitionResult);
        this.mLogger.debug("onSpeechRecognitionPartialResult() : isInteractionWithPartialSameLast:{}", Boolean.valueOf(isSameLast));
        if (isSameLast) {
            return;
        }
        // The DialogModel is told a recipe task is starting from a recognition result before the
        // old background task is replaced.
        this.mDialogModel.onRecipeDialogTaskStartUsingSpeechRecognitionResult();
        this.mDialogConductor.cancelRecipeBackgroundDialogTask(interactionWithPartial.getContextExecState());
        this.mDialogConductor.startRecipeBackgroundDialogTask(interactionWithPartial.getContextExecState(), createInteractionRecipeParams(currentInteraction), currentInteraction.getRecipeResult(), speechRecognitionResult, createDialogConductBgListener(interactionWithPartial, speechRecognitionResult));
    }

    /**
     * Final recognition result for the current interaction. It is stored on the interaction, and
     * for ordinary interactions it becomes a RecipeRequest that runs immediately.
     */
    private void onSpeechRecognitionResult(SAgentErrorCode sAgentErrorCode, RecipeResult recipeResult, SpeechRecognitionResult speechRecognitionResult) {
        this.mLogger.debug("onSpeechRecognitionResult() : errorCode={}, speechRecognitionResult={}, previousRecipeResult={}", sAgentErrorCode, speechRecognitionResult, recipeResult);
        throwIfNotCalledOnPredefinedThread();
        Interaction currentInteraction = this.mInteractionArbitrator.getCurrentInteraction();
        InteractionRequest nextRequest = currentInteraction.getNextRequest();
        this.mLogger.debug("onSpeechRecognitionResult() : currentRequest={}", nextRequest);
        boolean isEmpty = Interaction.isEmpty(currentInteraction);
        boolean isCurrentRequestRecognition = nextRequest instanceof RecognitionRequest;
        this.mLogger.debug("onSpeechRecognitionResult() isInteractionEmpty:{} isCurrentRequestRecognition:{}", Boolean.valueOf(isEmpty), Boolean.valueOf(isCurrentRequestRecognition));
        // A result is ignored unless the interaction is still waiting on a RecognitionRequest, so
        // a late result after a cancel or a new start cannot restart a recipe.
        if (isEmpty || !isCurrentRequestRecognition) {
            this.mLogger.debug("onSpeechRecognitionResult() : ### not updated. interaction={} ###", currentInteraction);
            return;
        }
        // The result and code are recorded even on failure, before the error check below stops
        // further steps.
        currentInteraction.updateSpeechRecognitionResult(speechRecognitionResult, sAgentErrorCode);
        if (!SAgentErrorCode.NO_ERROR.equals(sAgentErrorCode)) {
            return;
        }
        boolean isInteractionWithPartial = currentInteraction instanceof InteractionWithPartial;
        this.mLogger.debug("onSpeechRecognitionResult() isInteractionWithPartial:{}", Boolean.valueOf(isInteractionWithPartial));
        // Partial-capable interactions already have a background recipe running from the partial
        // results; their outcome arrives through mInteractionWithPartialListener.
        if (isInteractionWithPartial) {
            return;
        }
        // Example: the sentence "weather tomorrow" becomes a RecipeRequest carrying that
        // recognition result, and runInteraction starts a recipe foreground task with it.
        currentInteraction.setNextRequest(new RecipeRequest.Builder().appendSpeechRecognitionResult(speechRecognitionResult).build());
        runInteraction(currentInteraction);
    }

    /**
     * Starts one background recipe task per event of the interaction's PrepareRequest. The task
     * uses the decided execution state, no previous recipe result and the interaction's own
     * listener for that event. Both the interaction type and the request type are checked and fail
     * with IllegalArgumentException otherwise.
     */
    private void prepareInteraction(Interaction interaction) {
        Preconditions.checkArgument(interaction instanceof PrepareInteraction);
        PrepareInteraction prepareInteraction = (PrepareInteraction) interaction;
        InteractionRequest nextRequest = prepareInteraction.getNextRequest();
        Preconditions.checkArgument(nextRequest instanceof PrepareRequest);
        Event[] events = ((PrepareRequest) nextRequest).getEvents();
        this.mLogger.debug("prepareInteraction() events.length:{}", Integer.valueOf(events.length));
        for (Event event : events) {
            // The tasks share one interaction id, and each reports through its own listener from
            // the prepare interaction; completion arrives via mPrepareListener.
            this.mDialogConductor.startRecipeBackgroundDialogTask(ExecutionState.getDecided(), createInteractionRecipeParams(interaction), null, event, prepareInteraction.getDialogConductBgListener(event));
        }
    }

    /**
     * Drops every summary-info prepare interaction and always tells the DialogModel that summary
     * info is off, even when there was none.
     */
    private void removeAllSummaryPrepareInteraction() {
        this.mInteractionArbitrator.removeAllSummaryPrepareInteraction();
        this.mSummaryInfoListener.onSummaryInfoStateChanged(false);
    }

    /**
     * Dispatches on the interaction's next request: recognition starts listening, a recipe request
     * starts a recipe task with its input, and a presentation request starts a presentation. Any
     * other request type throws IllegalArgumentException.
     */
    private void runInteraction(Interaction interaction) {
        InteractionRequest nextRequest = interaction.getNextRequest();
        this.mLogger.debug("runInteraction() request:{}", nextRequest.getClass().getSimpleName());
        if (nextRequest instanceof RecognitionRequest) {
            // The wrapper passes partial results to onSpeechRecognitionPartialResult as well as to
            // the app's listener.
            MySpeechRecognitionListener mySpeechRecognitionListener = new MySpeechRecognitionListener(this.mDialogConductorParam.getSpeechRecognitionListener(), createPartialResultListener());
            // The earlier recognition result is cleared before listening again, so a stale result
            // cannot be reused.
            interaction.clearSpeechRecognitionResult();
            RecognitionRequest recognitionRequest = (RecognitionRequest) nextRequest;
            this.mDialogConductor.startSpeechRecognitionForegroundDialogTask(interaction.getRecipeResult(), recognitionRequest.getResponseComplexity(), recognitionRequest.isSpeechRecognitionStartingVoiceEnabled(), mySpeechRecognitionListener);
            return;
        } else if (nextRequest instanceof RecipeRequest) {
            RecipeRequest recipeRequest = (RecipeRequest) nextRequest;
            InteractionRecipeParams createInteractionRecipeParams = createInteractionRecipeParams(interaction);
            // Inputs are tried in a fixed order: event, then recognition result, then UiDoc; the
            // first one present is used and the rest are ignored.
            if (recipeRequest.hasEvent()) {
                this.mLogger.debug("runInteraction() RecipeRequest has Event");
                this.mDialogConductor.startRecipeForegroundDialogTask(createInteractionRecipeParams, interaction.getRecipeResult(), recipeRequest.getEvent());
                return;
            } else if (recipeRequest.hasSpeechRecognitionResult()) {
                this.mLogger.debug("runInteraction() RecipeRequest has SpeechRecognitionResult");
                this.mDialogConductor.startRecipeForegroundDialogTask(createInteractionRecipeParams, interaction.getRecipeResult(), recipeRequest.getSpeechRecognitionResult());
                return;
            } else if (recipeRequest.hasUiDoc()) {
                this.mLogger.debug("runInteraction() RecipeRequest has UiDoc");
                this.mDialogConductor.startRecipeForegroundDialogTask(createInteractionRecipeParams, interaction.getRecipeResult(), recipeRequest.getUiDoc());
                return;
            } else {
                this.mLogger.debug("runInteraction() RecipeRequest has nothing");
                // A RecipeRequest with no input is a precondition failure rather than a silent
                // no-op.
                throw new IllegalArgumentException("No input data in RecipeRequest");
            }
        } else if (nextRequest instanceof PresentationRequest) {
            // A result PresentationChecker does not accept cancels the dialog quietly instead of
            // being presented.
            if (!PresentationChecker.getPresentationChecker().isUsefulResult(interaction.getRecipeResult())) {
                cancel(false, false);
                return;
            }
            this.mLogger.debug("runInteraction() PresentationRequest interaction is {}", interaction.getClass().getSimpleName());
            // Summary-info interactions flag summary info as running and use the summary task,
            // whose end is reported through the ForSummaryInfo callbacks.
            if (interaction instanceof SummaryInfoInteraction) {
                this.mSummaryInfoListener.onSummaryInfoStateChanged(true);
                this.mDialogConductor.startPresentationForegroundDialogTaskForSummaryInfo(interaction.getRecipeResult());
                return;
            }
            this.mDialogConductor.startPresentationForegroundDialogTask(interaction.getRecipeResult());
            return;
        } else {
            throw new IllegalArgumentException("runInteraction() Not supported request:" + nextRequest.getClass().getName());
        }
    }

    /**
     * Queues the next listening step for the current interaction after a presentation that did not
     * finish the dialog. It uses the response complexity of that presentation and the configured
     * starting-voice flag.
     */
    private void runNextSpeechRecognition(RecipeResult recipeResult) {
        this.mLogger.debug("runNextSpeechRecognition() : recipeResult={}", recipeResult);
        throwIfNotCalledOnPredefinedThread();
        Interaction currentInteraction = this.mInteractionArbitrator.getCurrentInteraction();
        boolean isInteractionContinuance = isInteractionContinuance(currentInteraction);
        this.mLogger.debug("runNextSpeechRecognition() isInteractionContinuance:{}", Boolean.valueOf(isInteractionContinuance));
        // A finished or absent current interaction ends the dialog here without listening again.
        if (!isInteractionContinuance) {
            return;
        }
        ResponseComplexity responseComplexity = recipeResult.getPresentationSet().getResponseComplexity();
        currentInteraction.setNextRequest(new RecognitionRequest(responseComplexity, this.mDialogConductorParam.isSpeechRecognitionStartingVoiceEnabled()));
        runInteraction(currentInteraction);
    }

    /**
     * Sets a temperature unit only when none is stored yet. An exact Locale.US picks Fahrenheit
     * and anything else picks Celsius, so a plain "en" locale gives Celsius.
     */
    private void setDefaultTemperatureUnit() {
        if (this.mDialogSettingModel.getTemperatureUnit() != null) {
            return;
        }
        Locale currentLocale = this.mVoiceModel.getCurrentLocale();
        if (Locale.US.equals(currentLocale)) {
            this.mDialogSettingModel.setTemperatureUnit(TemperatureUnit.FAHRENHEIT);
        } else {
            this.mDialogSettingModel.setTemperatureUnit(TemperatureUnit.CELSIUS);
        }
    }

    /**
     * Entry path for every new or continued foreground interaction. The arbitrator first decides
     * what happens to the current interaction, then what happens to the new one.
     */
    private void startInteraction(Interaction interaction) {
        ArbitrationResult arbitrate = this.mInteractionArbitrator.arbitrate(interaction);
        ArbitrationResult.CurrentHandling currentHandling = arbitrate.getCurrentHandling();
        this.mLogger.debug("startInteraction() currentHandling:{}", currentHandling);
        // Cancelling the current one stops conductor tasks with the release-audio-delay flag set
        // and marks that interaction DONE, without running the queue.
        if (ArbitrationResult.CurrentHandling.TO_CANCEL.equals(currentHandling)) {
            this.mDialogConductor.cancelDialogTasks(false, false, true, false);
            Interaction toCancelInteraction = arbitrate.getToCancelInteraction();
            toCancelInteraction.updateContextState(Interaction.ContextState.DONE);
        }
        ArbitrationResult.NewHandling newHandling = arbitrate.getNewHandling();
        this.mLogger.debug("startInteraction() newHandling:{}", newHandling);
        switch (newHandling) {
            // Preparation starts its background tasks first; the interaction is marked RUNNING
            // afterwards.
            case TO_PREPARE:
                prepareInteraction(interaction);
                interaction.updateContextState(Interaction.ContextState.RUNNING);
                return;
            // Nothing starts now; runQueuedInteraction later polls the arbitrator's queue and runs
            // it.
            case TO_QUEUE:
                return;
            case TO_RUN:
                runInteraction(interaction);
                interaction.updateContextState(Interaction.ContextState.RUNNING);
                return;
            // A discarded interaction is marked DONE and never started.
            case TO_DISCARD:
                interaction.updateContextState(Interaction.ContextState.DONE);
                return;
            default:
                throw new RuntimeException("Not supported NewHandling");
        }
    }

    /**
     * Summary info counts as running while any summary prepare interaction is not yet DONE; with
     * none at all it is reported as finished.
     */
    private void updateSummaryInfoState() {
        boolean done = true;
        Iterator<Interaction> it = this.mInteractionArbitrator.getAllSummaryPrepareInteraction().iterator();
        while (true) {
            if (!it.hasNext()) {
                break;
            } else if (it.next().getContextState() != Interaction.ContextState.DONE) {
                done = false;
                break;
            }
        }
        this.mLogger.debug("updateSummaryInfoState() done:{}", Boolean.valueOf(done));
        if (done) {
            this.mSummaryInfoListener.onSummaryInfoStateChanged(false);
        } else {
            this.mSummaryInfoListener.onSummaryInfoStateChanged(true);
        }
    }

    /**
     * Public cancel of the whole dialog. Whether audio release may be delayed comes from a private
     * preference, read fresh on each call.
     */
    public void cancel(boolean soundEffects, boolean keepHeadsetAudioConnection) {
        // The key "enable_delay_release_audio_after_cancel" in preferences
        // "dialog_conductor_manager" defaults to false, so audio is released without delay unless
        // it was set.
        boolean isReleaseAudioDelayEnabled = this.mContext.getSharedPreferences("dialog_conductor_manager", Context.MODE_PRIVATE).getBoolean("enable_delay_release_audio_after_cancel", false);
        this.mLogger.debug("cancel() : soundEffects={} isReleaseAudioDayEnabled={} keepHeadsetAudioConnection={}", Boolean.valueOf(soundEffects), Boolean.valueOf(isReleaseAudioDelayEnabled), Boolean.valueOf(keepHeadsetAudioConnection));
        throwIfNotCalledOnPredefinedThread();
        internalCancel(true, soundEffects, isReleaseAudioDelayEnabled, keepHeadsetAudioConnection);
    }

    /**
     * Resumes a dialog paused for the external dialog system. The stored recognition result for
     * the UUID is taken out and handled as if recognition had just finished.
     */
    public void continueInteraction(UUID uuid) {
        this.mLogger.debug("restartFromExternalDialogSystem({}) enter", uuid);
        throwIfNotCalledOnPredefinedThread();
        ExternalDialogHelper.SpeechRecognitionResultForExternal pollExternalResult = this.mExternalDialogHelper.pollExternalResult(uuid);
        if (pollExternalResult != null) {
            onSpeechRecognitionResult(pollExternalResult.getErrorCode(), pollExternalResult.getPreviousRecipeResult(), pollExternalResult.getSpeechRecognitionResult());
            return;
        }
        this.mLogger.error("SpeechRecognition not found. speechRecognitionId={}", uuid);
        // An unknown UUID throws IllegalStateException. Because the result is polled, a second
        // call with the same UUID also throws.
        throw new IllegalStateException("SpeechRecognition not found.");
    }

    /**
     * Protected hook; the default asks the partial interaction to build the background listener
     * for this recognition result.
     */
    protected DialogConductBgListener createDialogConductBgListener(InteractionWithPartial interactionWithPartial, SpeechRecognitionResult speechRecognitionResult) {
        return interactionWithPartial.createPartialBgListener(speechRecognitionResult);
    }

    /**
     * Called from the constructor; the listener forwards to the InteractionListener of the
     * parameter object.
     */
    protected DialogConductListener createMyDialogConductListener() {
        return new MyDialogConductListener(this.mDialogConductorParam.getInteractionListener());
    }

    /**
     * Protected hook returning the receiver that routes partial results to
     * onSpeechRecognitionPartialResult.
     */
    protected PartialResultListener createPartialResultListener() {
        return new PartialResultListener() {
            @Override // jp.co.draratro.agent.client.model.dialog.dialog_conduct.DialogConductorManager.PartialResultListener
            public void onPartialResult(SpeechRecognitionResult speechRecognitionResult) {
                DialogConductorManager.this.onSpeechRecognitionPartialResult(speechRecognitionResult);
            }
        };
    }

    /**
     * Protected hook used by a field initialiser, so it runs while the manager is still being
     * constructed.
     */
    protected PrepareListener createPrepareListener() {
        return new PrepareListener() {
            @Override // jp.co.draratro.agent.client.model.dialog.arbitrator.interaction.PrepareListener
            public void onPreparedFailed(String prepareTypeId) {
                DialogConductorManager.this.onInteractionPreparedFailed(prepareTypeId);
            }

            @Override // jp.co.draratro.agent.client.model.dialog.arbitrator.interaction.PrepareListener
            public void onPreparedSucceeded(String prepareTypeId) {
                DialogConductorManager.this.onInteractionPreparedSucceeded(prepareTypeId);
            }

            @Override // jp.co.draratro.agent.client.model.dialog.arbitrator.interaction.PrepareListener
            public void onPreparing(boolean isSucceeded, String prepareTypeId) {
                DialogConductorManager.this.onInteractionPreparing(prepareTypeId);
            }
        };
    }

    /**
     * Returns a new listener on every call; each instance reaches this manager's conductor.
     */
    public ConfigUpdateResponder.ConfigDataInstallListener getConfigDataInstallListener() {
        return new ConfigDataInstallListenerImpl();
    }

    /**
     * Delegates to the MessageManagerHolder built in the constructor.
     */
    public SAgentMessageManager getMessageManager() {
        return this.mAppWidgetProvider.getMessageManager();
    }

    /**
     * Unchecked cast: asking for a type that does not match the model stored under modelType fails
     * with ClassCastException at the caller's assignment.
     */
    public <T extends BaseModel> T getModel(ModelType modelType) {
        return (T) this.mModelProvider.getModel(modelType);
    }

    /**
     * Accessory changes that make audio unusable (accessory unavailable, audio focus lost, headset
     * audio dropped, headset removed) cancel the whole dialog. A headset control change can reset
     * the telephone state to IDLE.
     */
    public void onEventMainThread(AccessoryEvent accessoryEvent) {
        Preconditions.checkNotNull(accessoryEvent);
        throwIfNotCalledOnPredefinedThread();
        this.mLogger.debug("onEventMainThread(AccessoryEvent:{})", accessoryEvent.getEventType());
        switch (accessoryEvent.getEventType()) {
            case AVAILABLE_STATUS_CHANGED:
                boolean isAvailable = this.mAccessoryModel.isAvailable();
                this.mLogger.debug("onEventMainThread() isAvailable:{}", Boolean.valueOf(isAvailable));
                // An accessory becoming available only triggers the TTS check when a device type
                // is also known.
                if (!isAvailable) {
                    internalCancel(true, false, false, false);
                }
                DeviceType deviceType = this.mAccessoryModel.getDeviceType();
                if (isAvailable && deviceType != null) {
                    checkTtsDownloaded();
                }
                return;
            case AUDIO_FOCUS_CHANGE:
                AudioFocusState audioFocusChange = this.mAccessoryModel.getAudioFocusChange();
                this.mLogger.debug("onEventMainThread() audioFocusChange:{}", audioFocusChange);
                // Only a full focus LOSS cancels; other focus states leave the dialog running.
                if (audioFocusChange == AudioFocusState.LOSS) {
                    internalCancel(true, false, false, false);
                    return;
                }
                return;
            case HEADSET_CONTROL_STATE_CHANGED:
                boolean isHeadsetAudioConnectedUnexpectedly = this.mBtManager.isHeadsetAudioConnectedUnexpectedly();
                // Telephone state is reset to IDLE only when the phone is idle and the headset audio
                // was not connected unexpectedly.
                boolean isCallStateIdle = TelephonyManager.class.cast(this.mContext.getSystemService("phone")).getCallState() == TelephonyManager.CALL_STATE_IDLE;
                this.mLogger.debug("onEventMainThread() isHeadsetAudioConnectedUnexpectedly:{} isCallStateIdle:{}", Boolean.valueOf(isHeadsetAudioConnectedUnexpectedly), Boolean.valueOf(isCallStateIdle));
                if (isHeadsetAudioConnectedUnexpectedly || !isCallStateIdle) {
                    return;
                }
                ((TelephoneModel) this.mModelProvider.getModel(ModelType.TELEPHONE)).setTelephoneState(TelephoneModel.TelephoneState.IDLE);
                return;
            // An unexpected drop of headset audio cancels immediately, without sound effects or
            // delayed audio release.
            case HEADSET_AUDIO_DISCONNECTED_UNEXPECTEDLY:
                internalCancel(true, false, false, false);
                return;
            case HEADSET_DEVICE_CHANGED:
                DeviceType deviceType2 = this.mAccessoryModel.getDeviceType();
                this.mLogger.debug("onEventMainThread(HEADSET_DEVICE_CHANGED) deviceType:{}", deviceType2);
                // A null device type after a change is treated as the headset being gone.
                if (deviceType2 == null) {
                    internalCancel(true, false, false, false);
                    return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * Debug setting changes push the matching block of info to the conductor again. Device and
     * response settings refresh client app info, confirm, dialog and read types refresh client
     * service info, server URL and port refresh server access info, and the log level is set
     * directly.
     */
    public void onEventMainThread(DebugSettingEvent debugSettingEvent) {
        Preconditions.checkNotNull(debugSettingEvent);
        throwIfNotCalledOnPredefinedThread();
        this.mLogger.debug("onEventMainThread(DebugSettingEvent:{})", debugSettingEvent.getEventType());
        switch (debugSettingEvent.getEventType()) {
            case UPDATE_DEVICE_TYPE:
            case UPDATE_RESPONSE_UNSUPPORTED_SETTING:
            case UPDATE_RESPONSE_NOVOICE_DETECTED_SETTING:
                this.mDialogConductor.setClientAppInfo(this.mDialogConductorParam.getClientAppInfo());
                return;
            case UPDATE_CONFIRM_TYPE:
            case UPDATE_DIALOG_TYPE:
            case UPDATE_READ_TYPE:
                this.mDialogConductor.setClientServiceInfo(this.mDialogConductorParam.getClientServiceInfo());
                return;
            case UPDATE_CORE_SERVER_URL:
            case UPDATE_CORE_SERVER_PORT:
                this.mDialogConductor.setServerAccessInfo(this.mDialogConductorParam.getServerAccessInfo());
                return;
            case UPDATE_OUTPUT_LOG_LEVEL:
                this.mDialogConductor.setLogLevel(this.mDialogConductorParam.getLogLevel());
                return;
            default:
                return;
        }
    }

    /**
     * After initialization completes, client app info is pushed again. This handler performs
     * neither the null check nor the thread check that the others do.
     */
    public void onEventMainThread(InitializeEvent initializeEvent) {
        switch (initializeEvent.getEventType()) {
            case COMPLETED:
                this.mLogger.debug("onEventMainThread(InitializeEventType.COMPLETED) mDialogConductor.setClientAppInfo(mDialogConductorParam.getClientAppInfo())");
                this.mDialogConductor.setClientAppInfo(this.mDialogConductorParam.getClientAppInfo());
                return;
            default:
                return;
        }
    }

    /**
     * An OOBE update request refreshes the conductor's client app info; other OOBE events are
     * ignored.
     */
    public void onEventMainThread(OobeEvent oobeEvent) {
        Preconditions.checkNotNull(oobeEvent);
        throwIfNotCalledOnPredefinedThread();
        this.mLogger.debug("onEventMainThread(OobeEvent:{})", oobeEvent.getEventType());
        switch (oobeEvent.getEventType()) {
            case REQUEST_UPDATE_IS_OOBE:
                this.mDialogConductor.setClientAppInfo(this.mDialogConductorParam.getClientAppInfo());
                return;
            default:
                return;
        }
    }

    /**
     * Each listed user-setting change refreshes the conductor's client app info from the parameter
     * object; other setting events are ignored.
     */
    public void onEventMainThread(UserSettingEvent userSettingEvent) {
        Preconditions.checkNotNull(userSettingEvent);
        throwIfNotCalledOnPredefinedThread();
        this.mLogger.debug("onEventMainThread(UserSettingEvent:{})", userSettingEvent.getEventType());
        switch (userSettingEvent.getEventType()) {
            case REQUEST_UPDATE_PRIVACY:
            case REQUEST_UPDATE_TEMPERATURE_UNIT:
            case REQUEST_UPDATE_NAVI_TRANSIT_MODE:
            case REQUEST_UPDATE_COMM_CONFIRM:
            case REQUEST_UPDATE_MAP_APP:
            case REQUEST_UPDATE_WEATHER_LOCATION:
            case REQUEST_UPDATE_MAP_NAVI_TRANSIT_MODE_EVERY_TIME:
            case REQUEST_UPDATE_PHONE_OWNER_NAME:
            case REQUEST_UPDATE_CLOVA_ALLOWED:
            case REQUEST_UPDATE_ACCUWEATHER_ALLOWED:
            case REQUEST_UPDATE_ASSISTANT_ALLOWED:
                this.mDialogConductor.setClientAppInfo(this.mDialogConductorParam.getClientAppInfo());
                return;
            default:
                return;
        }
    }

    /**
     * An incoming or active call (RINGING or OFF_HOOK) cancels the dialog; IDLE leaves it alone.
     */
    public void onEventMainThread(TelephoneModel.TelephoneEvent telephoneEvent) {
        Preconditions.checkNotNull(telephoneEvent);
        throwIfNotCalledOnPredefinedThread();
        this.mLogger.debug("onEventMainThread(TelephoneEvent:{})", telephoneEvent);
        switch (telephoneEvent) {
            case TELEPHONE_STATE_CHANGED:
                TelephoneModel.TelephoneState telephoneState = this.mTelephoneModel.getTelephoneState();
                this.mLogger.debug("onEventMainThread() telephoneState:{}", telephoneState);
                if (telephoneState == TelephoneModel.TelephoneState.RINGING || telephoneState == TelephoneModel.TelephoneState.OFF_HOOK) {
                    internalCancel(true, false, false, false);
                }
                return;
            default:
                return;
        }
    }

    /**
     * A completed voice change sets a default temperature unit for the new locale, if none is
     * stored, before client app info is refreshed.
     */
    public void onEventMainThread(VoiceEvent voiceEvent) {
        Preconditions.checkNotNull(voiceEvent);
        throwIfNotCalledOnPredefinedThread();
        this.mLogger.debug("onEventMainThread(VoiceEvent:{})", voiceEvent.getEventType());
        switch (voiceEvent.getEventType()) {
            case CHANGE_COMPLETED:
                setDefaultTemperatureUnit();
                this.mDialogConductor.setClientAppInfo(this.mDialogConductorParam.getClientAppInfo());
                return;
            default:
                return;
        }
    }

    /**
     * Handles a typed sentence as a user turn. If the current interaction can continue, the
     * sentence becomes its next request; otherwise a new interaction is built. Both paths go
     * through arbitration.
     */
    public void putSentence(String sentence) {
        this.mLogger.debug("putSentence() : sentence={}", sentence);
        throwIfNotCalledOnPredefinedThread();
        if (!checkTtsDownloaded()) {
            return;
        }
        boolean isDialogStartAllowed = isDialogStartAllowed();
        this.mLogger.debug("putSentence() isDialogStartAllowed:{}", Boolean.valueOf(isDialogStartAllowed));
        if (!isDialogStartAllowed()) {
            return;
        }
        // The utterance is reported with the second flag true; recognised speech in the listener
        // reports it through the one-argument constructor.
        this.mInteractionListener.onUserAct(new UserActUtterance(sentence, true));
        // A typed sentence stops any pending summary-info preparation before the new turn is
        // arbitrated.
        removeAllSummaryPrepareInteraction();
        Interaction currentInteraction = this.mInteractionArbitrator.getCurrentInteraction();
        if (isInteractionContinuance(currentInteraction)) {
            currentInteraction.setNextRequest(Interactions.createRequestWithSentence(sentence));
        } else {
            currentInteraction = Interactions.createWithSentence(sentence, this.mInteractionWithPartialListener);
        }
        startInteraction(currentInteraction);
    }

    /**
     * Runs a recipe for the sentence outside the foreground dialog. It uses a fresh random
     * interaction id and no previous result, and its outcome goes only to the given listener. It
     * bypasses the arbitrator and does not check whether a dialog start is allowed.
     */
    public void putSentenceOnBackground(String sentence, DialogConductBgListener dialogConductBgListener) {
        try {
            this.mLogger.debug("putSentenceOnBackground({}) enter", sentence);
            throwIfNotCalledOnPredefinedThread();
            this.mDialogConductor.startRecipeBackgroundDialogTask(ExecutionState.getDecided(), new InteractionRecipeParams(UUID.randomUUID().toString()), null, new SentenceRecognitionResult(sentence), dialogConductBgListener);
        } finally {
            this.mLogger.debug("putSentenceOnBackground() leave");
        }
    }

    /**
     * Handles a UI document as a user turn, like putSentence, but only if the DialogModel
     * currently accepts a UiDoc; otherwise it logs a warning and drops it.
     */
    public void putUiDoc(UiDoc uiDoc) {
        Preconditions.checkNotNull(uiDoc);
        this.mLogger.debug("putUiDoc() : uiDoc={}", uiDoc);
        throwIfNotCalledOnPredefinedThread();
        if (!isDialogStartAllowed()) {
            return;
        }
        if (!this.mDialogModel.pollUiDocAcceptable()) {
            this.mLogger.warn("UiDoc is not acceptable.");
            return;
        }
        this.mInteractionListener.onUserAct(new UserActUiDoc(uiDoc));
        // Set before arbitration so that an error during the following recipe or presentation is
        // judged as part of a user request.
        this.mIsPutUiDocRequested = true;
        removeAllSummaryPrepareInteraction();
        Interaction currentInteraction = this.mInteractionArbitrator.getCurrentInteraction();
        if (isInteractionContinuance(currentInteraction)) {
            currentInteraction.setNextRequest(new RecipeRequest.Builder().appendUiDoc(uiDoc).build());
        } else {
            currentInteraction = Interactions.createWithUiDoc(uiDoc, this.mInteractionWithPartialListener);
        }
        startInteraction(currentInteraction);
    }

    /**
     * Finishes the current interaction and runs the next queued one directly through
     * runInteraction. It is not arbitrated again, and its context state is not changed here.
     */
    protected void runQueuedInteraction() {
        throwIfNotCalledOnPredefinedThread();
        // The current interaction is marked DONE even when the queue is empty.
        this.mInteractionArbitrator.updateCurrentState(Interaction.ContextState.DONE);
        Interaction pollInteractionQueue = this.mInteractionArbitrator.pollInteractionQueue();
        this.mLogger.debug("runQueuedInteraction() next:{}", pollInteractionQueue);
        if (pollInteractionQueue != null) {
            runInteraction(pollInteractionQueue);
        }
    }

    /**
     * Starts listening on user request. It is refused when a dialog is not allowed or a call ended
     * less than DELAYED_TIME_HANGUP ago. Running tasks are cancelled first, then the current
     * interaction continues with a new recognition or a fresh starting-recognition interaction is
     * created.
     */
    public void start(boolean forceDisableStartingVoice) {
        boolean isStartingVoiceEnabled;
        this.mLogger.debug("start()");
        throwIfNotCalledOnPredefinedThread();
        if (!checkTtsDownloaded()) {
            return;
        }
        boolean isDialogStartAllowed = isDialogStartAllowed();
        this.mLogger.debug("start() isDialogStartAllowed:{}", Boolean.valueOf(isDialogStartAllowed));
        if (!isDialogStartAllowed) {
            return;
        }
        // No dialog starts within DELAYED_TIME_HANGUP (2000 ms) of a hangup.
        boolean isPassedTimeFromHangup = this.mTelephoneModel.isPassedTimeFromHangup(DELAYED_TIME_HANGUP);
        this.mLogger.debug("start() isPassedTimeFromHangup:{}", Boolean.valueOf(isPassedTimeFromHangup));
        if (!isPassedTimeFromHangup) {
            return;
        }
        this.mIsStartRequested = true;
        // All tasks are cancelled before arbitration, so a presentation still playing is stopped
        // before listening begins.
        this.mDialogConductor.cancelDialogTasks(true, false, true, false);
        Interaction currentInteraction = this.mInteractionArbitrator.getCurrentInteraction();
        boolean isInteractionContinuance = isInteractionContinuance(currentInteraction);
        boolean isSpeechRecognitionStartingVoiceEnabled = this.mDialogConductorParam.isSpeechRecognitionStartingVoiceEnabled();
        this.mLogger.debug("start() isInteractionContinuance:{}, startingVoiceEnabled:{}, forceDisableStartingVoice:{}", Boolean.valueOf(isInteractionContinuance), Boolean.valueOf(isSpeechRecognitionStartingVoiceEnabled), Boolean.valueOf(forceDisableStartingVoice));
        // A continued interaction always listens with NORMAL complexity and the configured
        // starting-voice flag; forceDisableStartingVoice affects only a new interaction.
        if (isInteractionContinuance) {
            currentInteraction.setNextRequest(new RecognitionRequest(ResponseComplexity.NORMAL, isSpeechRecognitionStartingVoiceEnabled));
        } else {
            // Example: starting voice configured on and force-disable false gives true; either
            // configured off or force-disable true gives false.
            if (isSpeechRecognitionStartingVoiceEnabled && !forceDisableStartingVoice) {
                isStartingVoiceEnabled = true;
            } else {
                isStartingVoiceEnabled = false;
            }
            currentInteraction = Interactions.createWithStartingRecognition(isStartingVoiceEnabled, this.mInteractionWithPartialListener);
        }
        startInteraction(currentInteraction);
    }

    /**
     * Routes an event into the dialog. Ordinary events start a normal interaction, other prepare
     * events start a PrepareInteraction, and the summary-info main event may start a
     * SummaryInfoPrepareInteraction. Nothing happens when a dialog start is not allowed.
     */
    public void startEvent(Event event) {
        try {
            this.mLogger.debug("startEvent({}) enter", event);
            throwIfNotCalledOnPredefinedThread();
            if (isDialogStartAllowed()) {
                this.mInteractionListener.onUserAct(new UserActEvent(event));
                Interaction createWithEvent = Interactions.createWithEvent(event, this.mInteractionWithPartialListener);
                // Non-prepare and non-summary prepare events clear pending summary preparation
                // first; the summary main event does not.
                if (!this.mPrepareInteractionCreator.isPrepareEvent(event)) {
                    this.mLogger.debug("startEvent() mPrepareInteractionCreator.isPrepareEvent(event) is false");
                    removeAllSummaryPrepareInteraction();
                    startInteraction(createWithEvent);
                } else {
                    this.mLogger.debug("startEvent() mPrepareInteractionCreator.isPrepareEvent(event) is true");
                    if (SummaryInfoKeys.summaryInfoMain.equals(event.getEventType())) {
                        this.mLogger.debug("startEvent() eventType is SummaryInfo");
                        // LocationUpdater.updateLocation is called before the summary request is
                        // built, even when the summary later turns out to be skipped.
                        LocationUpdater.updateLocation(this.mContext);
                        boolean isSummaryInfoPutEarReadFunction = this.mDialogSettingModel.isSummaryInfoPutEarReadFunction();
                        boolean isSummaryInfoForceRead = "SUMMARY_INFO_ON".equals(event.getEventOption(SummaryInfoKeys.summaryInfoForceReadType));
                        boolean isSummaryInfoDemoTts = "SUMMARY_INFO_ON".equals(event.getEventOption("SUMMARY_INFO_DEMO_TTS"));
                        boolean allOn = "SUMMARY_INFO_ON".equals(event.getEventOption(SummaryInfoKeys.summaryInfoAllOnType));
                        // Summary info runs only if the user setting allows it or the event forces
                        // it, via force-read, demo TTS or all-on; otherwise the event is skipped.
                        if (isSummaryInfoPutEarReadFunction || isSummaryInfoForceRead || isSummaryInfoDemoTts || allOn) {
                            // A summary already running is never started a second time.
                            if (this.mDialogModel.isSummaryInfoRunning()) {
                                this.mLogger.debug("startEvent() SummaryInfo is running then skip");
                                return;
                            }
                            boolean isSummaryInfoStarted = false;
                            List<String> selectServerEventList = getSelectServerEventList(event);
                            // An empty content list, when every matching setting is off, starts
                            // nothing and leaves the stored startup time unchanged.
                            if (selectServerEventList.size() > 0) {
                                isSummaryInfoStarted = true;
                                String eventOption = event.getEventOption(SummaryInfoDialogParam.SUMMARY_INFO_LAST_READ_TIME_MILLIS);
                                // A non-numeric option makes Long.parseLong throw
                                // NumberFormatException.
                                long eventLastTime = eventOption != null ? Long.parseLong(eventOption) : -1L;
                                long summaryInfoLastStartupTime = this.mDialogSettingModel.getSummaryInfoLastStartupTime();
                                // Example: option "1000" gives a lastReadTime of 1000; no option,
                                // or "-1", falls back to the stored last startup time.
                                long lastReadTime = eventLastTime != -1 ? eventLastTime : summaryInfoLastStartupTime;
                                this.mLogger.debug("startEvent() SummaryInfo lastReadTime={}, eventLastTime={}, dialogSettingLastTime={}", Long.valueOf(lastReadTime), Long.valueOf(eventLastTime), Long.valueOf(summaryInfoLastStartupTime));
                                startInteraction(this.mPrepareInteractionCreator.createSummaryInfoPrepareInteraction(event, selectServerEventList, this.mPrepareListener, lastReadTime, this.mDialogConductorParam.getLocale(), this.mDialogSettingModel.getPhoneOwnerName()));
                                this.mLogger.debug("startEvent() isSummaryInfoStarted is set to true");
                            }
                            String eventOption2 = event.getEventOption("SUMMARY_INFO_DEMO_TTS");
                            // The current time is stored as the new last startup time unless the
                            // demo TTS option is ON, so demo runs do not move that time.
                            if (isSummaryInfoStarted && (eventOption2 == null || !eventOption2.equals("SUMMARY_INFO_ON"))) {
                                Calendar calendar = Calendar.getInstance(this.mDialogConductorParam.getLocale());
                                this.mLogger.debug("startEvent() setSummaryInfoLastStartupTime()");
                                this.mDialogSettingModel.setSummaryInfoLastStartupTime(calendar.getTimeInMillis());
                                return;
                            }
                            return;
                        }
                        this.mLogger.debug("startEvent() isSummaryInfoPutEarReadFunction:{} isSummaryInfoForceRead:{} isSummaryInfoDemoTts:{} allOn:{} then skip", Boolean.valueOf(isSummaryInfoPutEarReadFunction), Boolean.valueOf(isSummaryInfoForceRead), Boolean.valueOf(isSummaryInfoDemoTts), Boolean.valueOf(allOn));
                        return;
                    }
                    this.mLogger.debug("startEvent() eventType is not SummaryInfo");
                    // Any other prepare event replaces pending summary preparation with its own
                    // PrepareInteraction, whose results start in onInteractionPreparedSucceeded.
                    removeAllSummaryPrepareInteraction();
                    startInteraction(this.mPrepareInteractionCreator.createPrepareInteraction(event, this.mPrepareListener));
                    return;
                }
                return;
            }
            this.mLogger.debug("startEvent() isDialogStartAllowed is false then skip");
        } finally {
            this.mLogger.debug("startEvent() leave");
        }
    }

    /**
     * Runs an event's recipe in the background with a fresh random interaction id, outside the
     * arbitrator, reporting only to the given listener. The summary-info main event is rejected
     * with IllegalArgumentException.
     */
    public void startEventOnBackground(Event event, DialogConductBgListener dialogConductBgListener) {
        try {
            this.mLogger.debug("startEventOnBackground({}) enter", event);
            throwIfNotCalledOnPredefinedThread();
            Preconditions.checkArgument(!SummaryInfoKeys.summaryInfoMain.equals(event.getEventType()), "Not support summary info main type.");
            this.mLogger.debug("startEventOnBackground() eventType is not SummaryInfo");
            this.mDialogConductor.startRecipeBackgroundDialogTask(ExecutionState.getDecided(), new InteractionRecipeParams(UUID.randomUUID().toString()), null, event, dialogConductBgListener);
        } finally {
            this.mLogger.debug("startEventOnBackground() leave");
        }
    }

    /**
     * Presents caller-supplied presentations as a finished recipe result, built with dialog state
     * DONE and NORMAL complexity, and arbitrated with FORCE_START_PARAM. Pending summary
     * preparation is not cleared here.
     */
    public void startPresentation(PresentationParam presentationParam) {
        Preconditions.checkNotNull(presentationParam);
        this.mLogger.debug("startPresentation(presentationParam:{})", presentationParam);
        throwIfNotCalledOnPredefinedThread();
        if (!checkTtsDownloaded()) {
            return;
        }
        boolean isDialogStartAllowed = isDialogStartAllowed();
        this.mLogger.debug("startPresentation() isDialogStartAllowed:{}", Boolean.valueOf(isDialogStartAllowed));
        if (!isDialogStartAllowed) {
            return;
        }
        startInteraction(Interactions.createWithRecipeResult(new RecipeResultWithSentence.Builder().appendPresentations(presentationParam.getPresentations()).appendRecipeFunction(presentationParam.getRecipeFunction()).appendRecipeFunctionState(presentationParam.getRecipeFunctionState()).appendDialogState(DialogState.DONE).appendResponseComplexity(ResponseComplexity.NORMAL).build(), Interactions.FORCE_START_PARAM, this.mInteractionWithPartialListener));
    }

    /**
     * Presents an existing recipe result as a new interaction with FORCE_START_PARAM; it is
     * refused when a dialog start is not allowed.
     */
    public void startPresentationOnForeground(RecipeResult recipeResult) {
        try {
            this.mLogger.debug("startPresentationOnForeground({}) enter", recipeResult);
            throwIfNotCalledOnPredefinedThread();
            boolean isDialogStartAllowed = isDialogStartAllowed();
            boolean checkTtsDownloaded = checkTtsDownloaded();
            this.mLogger.debug("startPresentationOnForeground() isDialogStartAllowed={}, isTtsDownloaded={}", Boolean.valueOf(isDialogStartAllowed), Boolean.valueOf(checkTtsDownloaded));
            if (!checkTtsDownloaded || !isDialogStartAllowed) {
                return;
            }
            startInteraction(Interactions.createWithRecipeResult(recipeResult, Interactions.FORCE_START_PARAM, this.mInteractionWithPartialListener));
        } finally {
            this.mLogger.debug("startPresentationOnForeground({}) leave", recipeResult);
        }
    }

    /**
     * Speaks a single speech presentation built for the voice model's current locale. dialogFlow
     * is passed to SpeechPresentationCreator, and the result is arbitrated like other forced
     * presentations.
     */
    public void startSpeak(SpeakParam speakParam, boolean dialogFlow) {
        Preconditions.checkNotNull(speakParam);
        this.mLogger.debug("startSpeak(speakParam:{}, dialogFlow:{})", speakParam, Boolean.valueOf(dialogFlow));
        throwIfNotCalledOnPredefinedThread();
        if (!checkTtsDownloaded()) {
            return;
        }
        boolean isDialogStartAllowed = isDialogStartAllowed();
        this.mLogger.debug("startSpeak() isDialogStartAllowed:{}", Boolean.valueOf(isDialogStartAllowed));
        if (!isDialogStartAllowed) {
            // Unlike the other entry points, a refused start is reported to the DialogModel so a
            // waiting speak request can end.
            this.mDialogModel.onSpeechStartFailed();
            return;
        }
        // Pending summary preparation is dropped before the speech is arbitrated.
        removeAllSummaryPrepareInteraction();
        Locale currentLocale = this.mVoiceModel.getCurrentLocale();
        startInteraction(Interactions.createWithRecipeResult(new RecipeResultWithSentence.Builder().appendPresentation(SpeechPresentationCreator.createPresentation(this.mContext, currentLocale, speakParam, dialogFlow)).build(), Interactions.FORCE_START_PARAM, this.mInteractionWithPartialListener));
    }

    /**
     * Stops conductor tasks with cancelAll false and the release-audio-delay flag set. Unlike
     * cancel, it does not notify the DialogModel, clear summary preparation or run the queue.
     */
    public void stop() {
        this.mLogger.debug("stop");
        throwIfNotCalledOnPredefinedThread();
        this.mDialogConductor.cancelDialogTasks(false, false, true, false);
    }

    protected void throwIfNotCalledOnPredefinedThread() {
    }
}
