package jp.co.draratro.agent.client.model.dialog;

import android.content.Context;

import com.google.common.base.Charsets;
import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.recipe.common.presentation.Presentation;
import com.draratro.csx.sagent.recipe.common.presentation.implement.MessageKey;
import com.draratro.csx.sagent.recipe.common.presentation.implement.PresentationTextUtil;
import com.draratro.csx.sagent.recipe.common.presentation.implement.SAgentErrorPresentation;
import com.draratro.csx.sagent.recipe.common.presentation.implement.SpeechPresentationMessage;
import com.draratro.csx.sagent.recipe.common.presentation.implement.StatePresentation;
import com.draratro.csx.sagent.recipe.common.presentation.implement.UtterancePresentation;
import com.draratro.csx.sagent.recipe.common.presentation.p2.ConfirmPresentation;
import com.draratro.csx.sagent.recipe.common.uidoc.UiDoc;
import com.draratro.csx.sagent.recipe.common.uidoc.p2.ConfirmUiDocImplement;
import com.draratro.csx.sagent.recipe.common.uidoc.p2.ConfirmUiDocItem;
import com.draratro.csx.sagent.util.SAgentConfigLoader;
import com.draratro.csx.sagent.util.common.SAgentErrorCode;
import com.draratro.csx.sagent.util.common.ServiceStatus;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import jp.co.draratro.agent.client.recipe.execution.result.RecipeResult;
import jp.co.draratro.agent.client.speech.recognition.SpeechRecognitionListener;
import jp.co.draratro.agent.client.speech.recognition.SpeechRecognitionResult;
import jp.co.draratro.agent.client.model.ModelProvider;
import jp.co.draratro.agent.client.model.ModelType;
import jp.co.draratro.agent.client.model.config.ConfigModel;
import jp.co.draratro.agent.client.model.dialog.dialog_conduct.ExternalDialogHelper;
import jp.co.draratro.agent.client.model.dialog.dialog_conduct.RecipeResultEmpty;
import jp.co.draratro.agent.client.model.dialog.user_act.UserAct;
import jp.co.draratro.agent.client.model.dialog.user_act.UserActUiDoc;
import jp.co.draratro.agent.client.model.dialog.user_act.UserActUtterance;
import jp.co.draratro.agent.client.model.history.DialogFlow;
import jp.co.draratro.agent.client.model.history.DialogFlowImpl;
import jp.co.draratro.agent.client.model.history.item.DialogItem;
import jp.co.draratro.agent.client.model.history.item.NotifyDialogItem;
import jp.co.draratro.agent.client.model.history.item.SystemDialogItem;
import jp.co.draratro.agent.client.model.history.item.UserDialogItem;
import jp.co.draratro.agent.client.model.lisence.UserPolicyModel;
import jp.co.draratro.agent.client.model.logger.UtteranceLog;
import jp.co.draratro.agent.client.model.logger.UtteranceLogger;
import jp.co.draratro.agent.client.model.media_player.sysres.GsonSysResloader;
import jp.co.draratro.agent.client.model.media_player.sysres.SysRes;
import jp.co.draratro.agent.client.model.service_info.ServiceInfoEvent;
import jp.co.draratro.agent.client.model.telephone.TelephoneModel;
import jp.co.draratro.agent.client.model.voice.VoiceModel;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class manages dialog status.
 */
public class DialogModel extends DialogBaseModel implements SpeechRecognitionListener, SummaryInfoListener {

    /**
     * Define the states of dialog.
     */
    public static enum DialogContextState {
        /**
         * Finished dialog or initial state.
         */
        DIALOG_CONTEXT_DONE,
        /**
         * Dialog was stopped.
         */
        DIALOG_CONTEXT_STOPPED,
        /**
         * Speech recognition state.
         */
        DIALOG_CONTEXT_RECOGNIZING,
        /**
         * Analyzing the dialog.
         */
        DIALOG_CONTEXT_PROCESSING,
        /**
         * Utterance present state.
         */
        DIALOG_CONTEXT_PRESENTATION_RUNNING,
    }

    /**
     * Define the states of recognizer.
     */
    public static enum RecognizerState {
        /**
         * The initial state or after doing event.
         */
        RECOGNIZER_WAITING,
        /**
         * Detecting the voice of user.
         */
        RECOGNIZER_SPEAKING,
        /**
         * Analyzing the utterance of user.
         */
        RECOGNIZER_ANALYSING
    }

    /**
     * UIDoc.
     */
    public static enum UiDocAcceptStatus {
        /**
         * UIDoc can not be input.
         */
        NOT_ACCEPTABLE,
        /**
         * User can input UIDoc.
         */
        ACCEPTABLE
    }

    private final Logger mLogger = LoggerFactory.getLogger(DialogModel.class);

    private static final String SYS_RES_PASS = "SYS_RES_PASS";
    private static final String SYS_RES_HEADER_NAME = "sys-res-content";
    private static final String SYS_RES_JSON_DIR = File.separator + "legacy" + File.separator + "sys-res";

    // the number of no limit DialogFlow
    private static final int NO_LIMIT_DIALOG_FLOW_HISTORY_SIZE = -1;

    private ModelProvider mModelProvider;
    private DialogContextState mCurrentDialogState;
    private RecognizerState mCurrentRecognizerState;
    private UiDocAcceptStatus mCurrentUiDocAcceptStatusStatus;
    private DialogFlow mCurrentDialogFlow;
    private boolean mSummaryInfoRunning;

    /**
     * A copy-on-write list, so callers that iterate the list returned by getDialogFlowHistory do
     * not fail while flows are added or trimmed.
     */
    private final List<DialogFlow> mDialogFlowHistory = new CopyOnWriteArrayList<>();

    // The limit of size of DialogFlow
    private int mLimitDialogFlowHistorySize;

    public DialogModel(Context context, ModelProvider model) {
        super(context);
        // The history starts with the current flow as its only entry, and the current flow is
        // always its last element after construction or clearing.
        mCurrentDialogFlow = createDialogFlow();
        mDialogFlowHistory.add(mCurrentDialogFlow);
        mCurrentDialogState = DialogContextState.DIALOG_CONTEXT_DONE;
        mCurrentRecognizerState = RecognizerState.RECOGNIZER_WAITING;
        mCurrentUiDocAcceptStatusStatus = UiDocAcceptStatus.NOT_ACCEPTABLE;
        mModelProvider = model;
        mLimitDialogFlowHistorySize = NO_LIMIT_DIALOG_FLOW_HISTORY_SIZE;
    }

    /**
     * Add dialog flow history.
     *
     * @param dialogFlow
     *            status.
     */
    public void addDialogFlowHistory(final DialogFlow dialogFlow) {
        // Appends without applying the size limit. Trimming happens only when a flow is rotated in
        // setNewDialogFlow.
        mDialogFlowHistory.add(dialogFlow);
    }

    /**
     * Add {@link DialogItem} from external i.e from activity, etc ..., it also updates application status refrence to
     * {@link DialogContextState}.
     *
     * @param dialogItem
     *            status.
     * @param done
     *            whether current dialog has been over.
     */
    public void addExternalDialogItem(final DialogItem dialogItem, boolean done) {
        mLogger.info("addExternalDialogItem() : dialogItem={}, done={}", dialogItem, done);
        if (dialogItem != null) {
            // add dialog item
            addNewDialogItem(dialogItem);
        }
        if (done) {
            // update to dialog state if current dialog is over
            onDialogDone();
        }
    }

    /**
     * Add new {@link DialogItem} into current dialog flow and emit UPDATE_DIALOG_FLOW event.
     *
     * @param dialogItem
     *            status.
     */
    protected void addNewDialogItem(DialogItem dialogItem) {
        // System items have their display texts rewritten before being stored. That way the flow
        // and any utterance log see the replaced text.
        updateSystemDialog(dialogItem);

        // Add dialog item into active dialog flow
        mCurrentDialogFlow.addDialogItem(dialogItem);

        // logging utterance
        if (dialogItem instanceof UtteranceLog) {
            // Only items that implement UtteranceLog are logged. onDialogDone writes the
            // punctuation that closes the group.
            UtteranceLogger.getInstance().loggingUtterance(getContext(), (UtteranceLog) dialogItem);
        }
        // post event to update observer
        postEvent(new DialogEvent(DialogEvent.DialogEventType.UPDATE_DIALOG_FLOW));
    }

    /** 通知アイテムを加えます. DialogItem作り、追加します */
    /**
     * Add notify item into current dialog flow and finish the current dialog.
     */
    public void addNotifyItem(int notifyId, String captionText, String forwardText, String originText) {
        mLogger.debug("addNotifyItem");
        DialogItem dialogItem = createNotifyDialogItem(notifyId, captionText, forwardText, originText);

        // The notify item goes into the current flow before onDialogDone rotates it, so the item
        // closes the flow it belongs to.
        addNewDialogItem(dialogItem);
        onDialogDone();

    }

    /**
     * 会話の履歴を削除します.
     */
    /**
     * Clear dialog flow history.
     */
    public void clearDialogHistory() {
        // The history is never left empty. A fresh current flow is always re-added after clearing.
        mDialogFlowHistory.clear();
        mCurrentDialogFlow = createDialogFlow();
        mDialogFlowHistory.add(mCurrentDialogFlow);
        postEvent(new DialogEvent(DialogEvent.DialogEventType.UPDATE_DIALOG_FLOW));
    }

    /**
     * Create dialog flow.
     *
     * @return created dialog flow.
     */
    public DialogFlow createDialogFlow() {
        // create dialog flow object
        return new DialogFlowImpl();
    }

    /**
     * Create notify dialog item.
     *
     * @param notifyId
     *            notifyId.
     * @param captionText
     *            caption text.
     * @param literalText
     *            forward text.
     * @param originText
     *            origin text.
     * @return created notify dialog item.
     */
    public DialogItem createNotifyDialogItem(int notifyId, String captionText, String literalText, String originText) {
        mLogger.debug("createNotifyDialogItem : notifyId = {}" + " captionText = {}" + " forwardText = {}", notifyId,
                captionText, literalText);

        return new NotifyDialogItem(notifyId, captionText, literalText, originText);
    }

    /**
     * create system dialog item
     *
     * @param code
     *            SAgent error code, {@link SAgentErrorCode#NO_ERROR} when no error occurred.
     * @param recipeResult
     *            dialog processing result.
     * @return created system dialog item.
     */
    public DialogItem createSystemDialogItem(SAgentErrorCode code, RecipeResult recipeResult) {
        return new SystemDialogItem(code, recipeResult);
    }

    private DialogItem createSystemDialogItem(SAgentErrorCode code) {
        return createSystemDialogItem(code, new RecipeResultEmpty());
    }

    /**
     * Create user dialog item from utterance.
     *
     * @param utterance
     *            message.
     * @return created user dialog item.
     */
    public DialogItem createUserDialogItem(String utterance) {
        mLogger.debug("createUserDialogItem : utterance = {}", utterance);
        return new UserDialogItem(utterance);
    }

    /**
     * UIDoc(Confirmation) コンテンツを取得
     *
     * @return 存在しない場合は{@code null}
     */
    public ConfirmUiDocImplement getConfirmUiDoc() {
        SystemDialogItem dialogItem = getLastSystemDialogItem();
        if (dialogItem == null) {
            return null;
        }

        // Returns null when the last item is not a system item or has no ConfirmPresentation.
        ConfirmPresentation cp = (ConfirmPresentation) dialogItem.getPresentation(ConfirmPresentation.class);
        return cp == null ? null : cp.getUiDoc();
    }

    /**
     * Return current dialog context state.
     *
     * @return DialogContextState
     */
    public DialogContextState getDialogContextState() {
        return mCurrentDialogState;
    }

    /**
     * Get dialog flow history list.
     *
     * @return the dialog flow history list
     */
    public List<DialogFlow> getDialogFlowHistory() {
        return mDialogFlowHistory;
    }

    /**
     * Get the limit of DialogFlow history size.
     *
     * @return the limit of DialogFlow history size.<br>
     *         if limit is not set should return {@link #NO_LIMIT_DIALOG_FLOW_HISTORY_SIZE}
     */
    public int getLimitDialogFlowHistorySize() {
        return mLimitDialogFlowHistorySize;
    }

    /**
     * The checks run in this order: user policy, then voice selected, no pending voice change,
     * config not processing, and telephone idle. The first failure decides the result.
     */
    public boolean isDialogStartAllowed() {
        UserPolicyModel userPolicyModel = (UserPolicyModel) mModelProvider.getModel(ModelType.USER_POLICY);
        if (!userPolicyModel.isAgreed()) {
            mLogger.info("Must agree user policy.");
            return false;
        }

        VoiceModel voiceModel = (VoiceModel) mModelProvider.getModel(ModelType.VOICE);
        if (!voiceModel.isVoiceSelected()) {
            mLogger.info("Must select locale before dialog-functions.");
            return false;
        }

        boolean pendingLocaleChange = voiceModel.getPendingVoice() != null;
        if (pendingLocaleChange) {
            mLogger.info("Now locale changing.");
            return false;
        }

        ConfigModel configModel = (ConfigModel) mModelProvider.getModel(ModelType.CONFIG);

        if (configModel.isProcessing()) {
            mLogger.info("config is processing.");
            return false;
        }

        TelephoneModel telephoneModel = (TelephoneModel) mModelProvider.getModel(ModelType.TELEPHONE);
        if (telephoneModel.getTelephoneState() != TelephoneModel.TelephoneState.IDLE) {
            mLogger.debug("DialogModel#isDialogStartAllowed : telephone state is hook off");
            return false;
        }

        return true;
    }

    /**
     * 常駐情報表示中か否か
     *
     * @return 常駐情報表示中の場合は{@code true}、表示中でない場合は{@code false}
     */
    public boolean isSummaryInfoRunning() {
        return mSummaryInfoRunning;
    }

    public boolean isUiDocAcceptable() {
        return mCurrentUiDocAcceptStatusStatus == UiDocAcceptStatus.ACCEPTABLE;
    }

    @Override
    public void onBeginningOfSpeech() {
        mLogger.trace("onBeginningOfSpeech");
        onUpdateState(DialogContextState.DIALOG_CONTEXT_RECOGNIZING,
                RecognizerState.RECOGNIZER_SPEAKING);

    }

    /**
     * Cancel or stop the dialog, set the UI as sate after dialog is over.
     */
    public void onCancelDialogTask() {
        // Cancelling takes the same path as a normal finish, so the current flow is closed if it
        // is non-empty.
        onDialogDone();
    }

    @Override
    public void onDialogConductorInitialized() {
        mLogger.debug("onDialogConductorInitialized");
    }

    @Override
    public void onEndOfSpeech() {
        mLogger.trace("onEndOfSpeech");
        onUpdateState(DialogContextState.DIALOG_CONTEXT_RECOGNIZING,
                RecognizerState.RECOGNIZER_ANALYSING);
    }

    @Override
    public void onPartialResult(final SpeechRecognitionResult results) {
        // The top sentence and result id are pulled from the recognition result, and both travel
        // with the event.
        postEventWithSpeechRecognitionResult(
                DialogEvent.DialogEventType.SPEECH_RECOGNITION_PARTIAL_RESULT, results);
    }

    @Override
    public void onPreRecognition() {
    }

    /**
     * receive present result end event.
     *
     * @param code
     *            SAgentErrorCode, for present information, when code is {@link SAgentErrorCode#NO_ERROR}, please do
     *            normal presetion, otherwise means occure some error.
     * @param recipeResult
     *            execute result, for present information.
     */
    @Override
    public void onPresentationForegroundDialogTaskEnd(SAgentErrorCode code, RecipeResult recipeResult) {
        mLogger.debug("onPresentationForegroundDialogTaskEnd");
        // SERVICE_TIMEOUT still ends the dialog here, but it adds no error item. Every other
        // non-continuable code first records a system item carrying an empty RecipeResult, and
        // that must happen before onDialogDone rotates the flow. Otherwise the item would land in
        // the fresh flow instead of the one that failed.
        if (isNonContinuableError(code)) {
            // It is mandatory to do addNewDialogItem before onDialogDone execution.
            if (code != SAgentErrorCode.SERVICE_TIMEOUT) {
                addNewDialogItem(createSystemDialogItem(code));
            }
        } else if (!isDialogTaskDone(recipeResult)) {
            return;
        }
        onDialogDone();
    }

    /**
     * receive present result begin event.
     *
     * @param code
     *            SAgentErrorCode, for present information, when code is {@link SAgentErrorCode#NO_ERROR}, please do
     *            normal presetion, otherwise means occure some error.
     * @param recipeResult
     *            execute result, for present information.
     */
    @Override
    public void onPresentationForegroundDialogTaskStart(SAgentErrorCode code, RecipeResult recipeResult) {
        mLogger.debug("onPresentationForegroundDialogTaskStart");
        onRecipePresentationStarted(code, recipeResult);
        postEvent(new DialogEvent(DialogEvent.DialogEventType.PRESENTATION_STARTED));
    }

    @Override
    public void onReadyForSpeech() {

    }

    public void onRecipeDialogTaskStartUsingSpeechRecognitionResult() {
        // Any pending confirmation becomes unusable once a new recognition-driven task starts.
        onUpdateUiDocAcceptStatus(UiDocAcceptStatus.NOT_ACCEPTABLE);
    }

    @Override
    public void onRecipeForegroundDialogTaskEnd(SAgentErrorCode sAgentErrorCode, ServiceStatus serviceStatus, RecipeResult recipeResult) {
        mLogger.debug("onRecipeForegroundDialogTaskEnd");

        // Only an error event is posted here. Ending the dialog is left to the presentation end
        // callback.
        if (isNonContinuableError(sAgentErrorCode)) {
            //error handling
            postEvent(new DialogEvent(DialogEvent.DialogEventType.DIALOG_ERROR, sAgentErrorCode));
        }

        // A null service status is skipped here, which keeps the checkNotNull in onServiceStatus
        // from failing.
        if (serviceStatus != null) {
            onServiceStatus(serviceStatus);
        }
    }

    @Override
    public void onRecipeForegroundDialogTaskStart() {
        mLogger.debug("onRecipeForegroundDialogTaskStart");
        onUpdateState(DialogContextState.DIALOG_CONTEXT_PROCESSING,
                RecognizerState.RECOGNIZER_WAITING);
    }

    /**
     * The rms value is passed through as the event extra with no filtering, so every level change
     * posts an event.
     */
    @Override
    public void onRmsChanged(int rmsdB) {
        DialogEvent dialogEvent = new DialogEvent(DialogEvent.DialogEventType.DIALOG_RMS_CHANGED);
        dialogEvent.setExtra(rmsdB);
        postEvent(dialogEvent);
    }

    @Override
    public void onSpeechRecognitionForegroundDialogTaskEnd(SAgentErrorCode errorCode, RecipeResult recipeResult,
                                                           final SpeechRecognitionResult results) {
        mLogger.debug("onSpeechRecognitionForegroundDialogTaskEnd");
        postEventWithSpeechRecognitionResult(
                DialogEvent.DialogEventType.SPEECH_RECOGNITION_FOREGROUND_DIALOG_TASK_END, results);
    }

    @Override
    public void onSpeechRecognitionForegroundDialogTaskStart() {
        mLogger.debug("onSpeechRecognitionForegroundDialogTaskStart");
        onUpdateState(DialogContextState.DIALOG_CONTEXT_RECOGNIZING, RecognizerState.RECOGNIZER_WAITING);
    }

    public void onSpeechStartFailed() {
        postEvent(new DialogEvent(DialogEvent.DialogEventType.SPEECH_START_FAILED));
    }

    /**
     * Stopping changes only the states. Unlike onDialogDone, the flow is not rotated and the UiDoc
     * status is kept.
     */
    public void onStopDialogTask() {
        onUpdateState(DialogContextState.DIALOG_CONTEXT_STOPPED, RecognizerState.RECOGNIZER_WAITING);
    }

    @Override
    public void onSummaryInfoStateChanged(final boolean running) {
        mLogger.debug("onSummaryInfoStateChanged(running:{})", running);

        // Repeated notifications with the same value post no event.
        if (mSummaryInfoRunning == running) {
            return;
        }
        mSummaryInfoRunning = running;
        mLogger.debug("onSummaryInfoStateChanged() mSummaryInfoRunning:{}", mSummaryInfoRunning);

        postEvent(
                running ? SummaryInfoEvent.SUMMARY_INFO_STARTED : SummaryInfoEvent.SUMMARY_INFO_FINISHED);
    }

    @Override
    public void onUserAct(UserAct userAct) {
        mLogger.debug("onUserAct {}", userAct);
        String utterance = null;

        if (userAct instanceof UserActUtterance) {
            UserActUtterance utteranceAct = (UserActUtterance) userAct;
            // Hidden utterances are dropped entirely and never reach the dialog flow or the
            // utterance log.
            if (utteranceAct.isHidden()) {
                return;
            }
            utterance = utteranceAct.getUtterance();
        } else if (userAct instanceof UserActUiDoc) {
            UserActUiDoc uiDocAct = (UserActUiDoc) userAct;
            UiDoc uiDoc = uiDocAct.getUiDoc();
            if (!(uiDoc instanceof ConfirmUiDocImplement)) {
                return;
            }
            ConfirmUiDocImplement confirmUiDoc = (ConfirmUiDocImplement) uiDoc;
            // Uses the caption of the selected confirm item as the user utterance. An index
            // outside the item list throws here.
            utterance = confirmUiDoc.getConfirmUiDocItems()
                    .get(confirmUiDoc.getSelectedItemIndex()).getCaption();
        } else {
            // events and other acts add no dialog item
            return;
        }
        addNewDialogItem(createUserDialogItem(utterance));
    }

    /**
     * UiDocのAcceptable状態を返しつつ読み取る.
     * <p>今後呼び出し状態のデータが扱えない状態になります</p>
     *
     * @return Acceptable状態
     */
    public boolean pollUiDocAcceptable() {
        // This is a one-shot read. A true result resets the status to NOT_ACCEPTABLE, so a second
        // call returns false until a new confirm presentation turns it back on.
        if (mCurrentUiDocAcceptStatusStatus != UiDocAcceptStatus.ACCEPTABLE) {
            return false;
        }

        onUpdateUiDocAcceptStatus(UiDocAcceptStatus.NOT_ACCEPTABLE);
        return true;
    }

    /**
     * Set the limit of DialogFlow history size.
     *
     * @param limit
     *            the limit of DialogFlow history size
     */
    public void setLimitDialogFlowHistorySize(final int limit) {
        // Any value of -1 or less disables trimming. Zero or more takes effect at the next flow
        // rotation, not immediately.
        mLimitDialogFlowHistorySize = limit;
    }

    /**
     * @return InputStreamReader
     */
    private java.io.InputStreamReader getInputStreamReaderOfZipFile(String zipFilePath, String headerName, String password) throws IOException {
        try {
            ZipFile zipFile = new ZipFile(zipFilePath);
            // The password is applied only to encrypted archives. A plain archive is read without
            // it.
            if (zipFile.isEncrypted()) {
                zipFile.setPassword(password);
            }
            FileHeader fileHeader = zipFile.getFileHeader(headerName);
            return new java.io.InputStreamReader(zipFile.getInputStream(fileHeader), Charsets.UTF_8);
        } catch (ZipException e) {
            // ZipException is rethrown as IOException, so callers handle a single exception type.
            // The original cause is not attached.
            throw new IOException("failed to get InputStreamReader Of ZipFile");
        }

    }

    private SystemDialogItem getLastSystemDialogItem() {
        // Looks only at the newest item. An earlier confirm item followed by a user item no longer
        // counts.
        DialogItem dialogItem = mCurrentDialogFlow.peekLast();
        if (!(dialogItem instanceof SystemDialogItem)) {
            return null;
        }

        return ((SystemDialogItem) dialogItem);
    }

    /**
     * Returns true on the first StatePresentation whose state is DONE. Any other state, or no
     * StatePresentation at all, leaves the dialog running.
     */
    private boolean isDialogTaskDone(RecipeResult recipeResult) {
        for (Presentation presentation : recipeResult.getPresentationSet().getPresentations()) {
            if (!(presentation instanceof StatePresentation)) {
                continue;
            }
            StatePresentation statePresentation = (StatePresentation) presentation;
            if (StatePresentation.State.DONE == statePresentation.getState()) {
                return true;
            }
        }
        return false;
    }

    /**
     * A system item is added only when the result has no UtterancePresentation and no
     * SAgentErrorPresentation. A result with no presentations at all still yields an item.
     */
    private boolean isNecessaryToAddDialogItem(RecipeResult recipeResult) {
        for (Presentation presentation : recipeResult.getPresentationSet().getPresentations()) {
            if (presentation instanceof UtterancePresentation) {
                return false;
            } else if (presentation instanceof SAgentErrorPresentation) {
                // an error presentation never gets its own dialog item
                return false;
            }
        }
        return true;
    }

    /**
     * Only NO_ERROR and SERVICE_INTERRUPTED_EXCEPTION count as continuable. Every other code,
     * including ones added later to SAgentErrorCode, is treated as ending the dialog.
     */
    private boolean isNonContinuableError(SAgentErrorCode sAgentErrorCode) {
        if (sAgentErrorCode == SAgentErrorCode.NO_ERROR
                || sAgentErrorCode == SAgentErrorCode.SERVICE_INTERRUPTED_EXCEPTION) {

            return false;
        }
        return true;
    }

    /**
     * The order matters. The flow is rotated first, so observers of the later state event see the
     * new, empty flow.
     */
    private void onDialogDone() {
        // start a new dialog flow
        setNewDialogFlow();
        // set UIDoc can not be input
        onUpdateUiDocAcceptStatus(UiDocAcceptStatus.NOT_ACCEPTABLE);
        // update to dialog initial state
        onUpdateState(DialogContextState.DIALOG_CONTEXT_DONE, RecognizerState.RECOGNIZER_WAITING);
        //when dialog end,flushing.
        UtteranceLogger.getInstance().loggingPunctuation(getContext());
    }

    private void onRecipePresentationStarted(SAgentErrorCode sAgentErrorCode, RecipeResult recipeResult) {

        // The item is added before the UiDoc check below. getConfirmUiDoc reads the last item of
        // the current flow, so reversing the order would test the previous turn's item.
        if (isNecessaryToAddDialogItem(recipeResult)) {
            DialogItem dialogItem = createSystemDialogItem(sAgentErrorCode, recipeResult);
            addNewDialogItem(dialogItem);
        }
        // update current dialog state
        onUpdateState(DialogContextState.DIALOG_CONTEXT_PRESENTATION_RUNNING, RecognizerState.RECOGNIZER_WAITING);
        // update UIDoc available state
        if (sAgentErrorCode == SAgentErrorCode.NO_ERROR) {
            // The status becomes ACCEPTABLE only when the newest item in the current flow is a
            // SystemDialogItem carrying a ConfirmPresentation with a UiDoc.
            boolean isUiDocAcceptable = getConfirmUiDoc() != null;
            onUpdateUiDocAcceptStatus(isUiDocAcceptable ? UiDocAcceptStatus.ACCEPTABLE
                    : UiDocAcceptStatus.NOT_ACCEPTABLE);
        }
    }

    private void onServiceStatus(ServiceStatus serviceStatus) {
        Preconditions.checkNotNull(serviceStatus);

        mLogger.debug("onServiceStatus {}", serviceStatus);
        postEvent(new ServiceInfoEvent(serviceStatus));
    }

    private void onUpdateState(DialogContextState newState, RecognizerState newRecognizer) {
        mLogger.debug("onUpdateState");
        // Setting the same pair of states again is a no-op, so DIALOG_STATE_CHANGED fires only on
        // a real change of either state.
        if (newState == mCurrentDialogState && newRecognizer == mCurrentRecognizerState) {
            return;
        }
        mCurrentDialogState = newState;
        mCurrentRecognizerState = newRecognizer;
        mLogger.debug("change State, currentDialogState = " + newState.name());
        mLogger.debug("change State, currentRecognizerState = " + newRecognizer.name());
        postEvent(new DialogEvent(DialogEvent.DialogEventType.DIALOG_STATE_CHANGED));
    }

    private void onUpdateUiDocAcceptStatus(UiDocAcceptStatus accept) {
        // Like onUpdateState, this posts only when the value actually changes.
        if (accept == mCurrentUiDocAcceptStatusStatus) {
            return;
        }

        // This logs the previous status, before the assignment below.
        mLogger.debug("###GESTURE_TEST update UiDocAcceptStatus {}", mCurrentUiDocAcceptStatusStatus);
        mCurrentUiDocAcceptStatusStatus = accept;
        postEvent(new DialogEvent(DialogEvent.DialogEventType.UI_DOC_ACCEPT_STATE_CHANGED));
    }

    private void postEventWithSpeechRecognitionResult(final DialogEvent.DialogEventType eventType,
            final SpeechRecognitionResult results) {
        String spokenSentence = ExternalDialogHelper.getTopSentence(results);
        UUID dialogTaskId = ExternalDialogHelper.getResultId(results);
        mLogger.debug("postEventWithSpeechRecognitionResult() : sentence={}, id={}",
                spokenSentence, dialogTaskId);
        postEvent(new DialogEvent(eventType, spokenSentence, dialogTaskId));
    }

    private void setNewDialogFlow() {
        mLogger.debug("setNewDialogFlow");
        // A new flow is opened only when the current one holds at least one item. Repeated done or
        // cancel calls on an empty flow therefore never fill the history with empty flows or post
        // extra UPDATE_DIALOG_FLOW events.
        if (mCurrentDialogFlow.getDialogItemList().size() > 0) {
            updateLimitDialogFlowHistory();

            // use new dialog flow to display
            mCurrentDialogFlow = createDialogFlow();
            // keep it in the history
            mDialogFlowHistory.add(mCurrentDialogFlow);
            // update UI
            postEvent(new DialogEvent(DialogEvent.DialogEventType.UPDATE_DIALOG_FLOW));
        }
    }

    private void updateLimitDialogFlowHistory() {
        // update dialog flow history
        if (mLimitDialogFlowHistorySize <= NO_LIMIT_DIALOG_FLOW_HISTORY_SIZE) {
            // no setting limit value
            return;
        }

        // check whether limit size update or not
        int sizeOfDialogFlow = mDialogFlowHistory.size();
        // Trims from the front so the newest flows survive. Each pass drops the oldest entry until
        // the count equals the limit. For example, a limit of 3 with 5 flows removes indexes 0 and
        // 1 and keeps the last 3. The current flow has just ended at this point, and its
        // replacement is appended only after this call, so the list briefly holds one more than
        // the limit afterwards.
        for(; mLimitDialogFlowHistorySize < sizeOfDialogFlow; sizeOfDialogFlow--) {
            // remove oldest dialog flow history
            getDialogFlowHistory().remove(0);
        }
        mLogger.debug("updateLimitDialogFlowHistory : size = {}", mDialogFlowHistory.size());
    }

    /**
     * Replace the display text of the message with the closed caption from the system resources.
     */
    private void updateMessage(final SpeechPresentationMessage speechPresentationMessage) {
        ConfigModel configModel = (ConfigModel) mModelProvider.getModel(ModelType.CONFIG);
        VoiceModel voiceModel = (VoiceModel) mModelProvider.getModel(ModelType.VOICE);

        // Without an archive base name no resource lookup is attempted, and the display text stays
        // as delivered.
        if (configModel.getUsingArchiveBaseName() == null) {
            mLogger.debug("updateMessage() : No ArchiveName");
            return;
        }

        MessageKey messageKey = speechPresentationMessage.getMessageKey();
        if (messageKey == null || messageKey.getKey() == null) {
            mLogger.debug("updateMessage() : No MessageKey");
            return;
        }

        // The archive path is files dir + "eg/" + base name + the legacy sys-res dir, and that
        // path is opened directly as a zip.
        final File legacy_dir = new File(getContext().getFilesDir(),
                "eg/" + configModel.getUsingArchiveBaseName() + SYS_RES_JSON_DIR);
        final String zipFilePath = legacy_dir.getAbsolutePath();

        try {
            Map<String, String> properties_map = SAgentConfigLoader.loadProperties2(getContext());
            String password = properties_map.get(SYS_RES_PASS);

            GsonSysResloader sysResLoader;
            // The parsed resources are cached on ConfigModel, so the zip is read only once until
            // that cache is cleared.
            if (configModel.getCashedSysResData() == null) {

                InputStreamReader inputStreamReader = getInputStreamReaderOfZipFile(zipFilePath,
                        SYS_RES_HEADER_NAME, password);

                // Parse archive into Java object for appropriate processing
                // on the object.
                sysResLoader = new GsonSysResloader();
                sysResLoader.load(inputStreamReader);

                configModel.setCashedSysResData(sysResLoader);

            } else {
                sysResLoader = configModel.getCashedSysResData();
            }

            // Retrieve a system resource object using the unique resource key embedded in the response.
            SysRes sysRes = sysResLoader.getSysRes(messageKey.getKey());
            // A missing resource key is routed to the catch block below, so the message keeps its
            // original display text.
            if (sysRes == null) {
                throw new IOException("SysRes not found");
            }

            // Retrieve the closed caption for the current locale.
            String localeStr = voiceModel.getCurrentLocale().toString();
            String closedCaption = sysRes.getClosedCaption(localeStr);

            // A caption missing for the current locale leaves the display text unchanged.
            if (closedCaption != null) {
                // Fill the message variables into the closed caption
                String spoken = PresentationTextUtil.replaceVariables(closedCaption, messageKey.getVariables());
                // Replace dispText in the response
                speechPresentationMessage.setDispText(spoken, null);


            }
        } catch (Exception e) {
            mLogger.warn("updateMessage() {}" + e);

        }
    }

    private void updateSystemDialog(final DialogItem dialogItem) {
        if (!(dialogItem instanceof SystemDialogItem)) {
            return;
        }
        for (Presentation presentation : ((SystemDialogItem) dialogItem).getPresentationSet()
                .getPresentations()) {
            for (SpeechPresentationMessage msg : presentation.getMessages()) {
                updateMessage(msg);
            }
        }
    }
}
