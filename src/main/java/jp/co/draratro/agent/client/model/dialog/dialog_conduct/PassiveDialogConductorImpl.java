/*
 * Runs a voice dialog by handing speech-recognition sessions, recipe executions and presentations
 * to a DialogTaskManager as foreground or background tasks. Each task carries an inner listener
 * that, on start, stops running speech and sound effects and acquires headset audio in a mode that
 * fits the task, then forwards start and end to the shared DialogConductListener or, for
 * background recipes, to a per-call DialogConductBgListener. Every start method does nothing while
 * mClientAppInfo is null, and the recipe starts also read mClientServiceInfo, so the setters must
 * run first. setClientAppInfo rebuilds the sound cues and selects the TTS engine.
 * cancelDialogTasks with cancelAll records a timestamp that presentation listeners compare with
 * their recipe's start time to drop stale output. Background tasks are kept in a list keyed by
 * their execution state so they can be cancelled by that state.
 */
package jp.co.draratro.agent.client.model.dialog.dialog_conduct;

import android.content.Context;

import com.google.common.base.Preconditions;
import com.google.common.base.MoreObjects;
import com.draratro.csx.sagent.client.lib.reverse_invoker_target.ReverseInvokerHelper;
import com.draratro.csx.sagent.client.service.lib.client_manager_service.ClientManagerUtils;
import com.draratro.csx.sagent.client.service.lib.net.ServerUrlProvider;
import com.draratro.csx.sagent.client.service.lib.recipe_manager_invoker.ExecutionState;
import com.draratro.csx.sagent.client.service.lib.sound.CueListFactory;
import com.draratro.csx.sagent.client.service.lib.sound.SoundCue;
import com.draratro.csx.sagent.client.service.lib.sound.SoundScheduler;
import com.draratro.csx.sagent.common.util.common.ValueHolder;
import com.draratro.csx.sagent.recipe.common.api.event.Event;
import com.draratro.csx.sagent.recipe.common.presentation.Presentation;
import com.draratro.csx.sagent.recipe.common.uidoc.UiDoc;
import com.draratro.csx.sagent.recipe.core.DialogState;
import com.draratro.csx.sagent.util.SAgentConfigLoader;
import com.draratro.csx.sagent.util.SAgentProperties;
import com.draratro.csx.sagent.util.common.ClientAppInfo;
import com.draratro.csx.sagent.util.common.ClientServiceInfo;
import com.draratro.csx.sagent.util.common.ResponseComplexity;
import com.draratro.csx.sagent.util.common.SAgentErrorCode;
import com.draratro.csx.sagent.util.common.ServiceStatus;
import com.velnenor.agent.asset.common.text_to_speech_ex.TextToSpeechEngineSelector;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import jp.co.draratro.agent.client.apps.MessageManagerHolder;
import jp.co.draratro.agent.client.audio.bt.AudioAcquireMode;
import jp.co.draratro.agent.client.audio.bt.HeadsetAudioController;
import jp.co.draratro.agent.client.dialog.api.DialogTaskManager;
import jp.co.draratro.agent.client.dialog.api.DialogTaskManagerFactory;
import jp.co.draratro.agent.client.recipe.execution.result.ExecutionRequest;
import jp.co.draratro.agent.client.recipe.execution.result.ExecutionResult;
import jp.co.draratro.agent.client.recipe.execution.result.ExecutionTask;
import jp.co.draratro.agent.client.recipe.execution.result.ExecutionTaskFactory;
import jp.co.draratro.agent.client.recipe.execution.result.RecipeResult;
import jp.co.draratro.agent.client.recipe.execution.result.ServiceRequest;
import jp.co.draratro.agent.client.recipe.execution.result.ServiceState;
import jp.co.draratro.agent.client.recipe.execution.result.ExecutionResultFactory;
import jp.co.draratro.agent.client.dialog.api.listener.DialogTaskListener;
import jp.co.draratro.agent.client.dialog.api.listener.DialogTaskStatus;
import jp.co.draratro.agent.client.dialog.api.listener.task.DialogTask;
import jp.co.draratro.agent.client.recipe.execution.presentation.PresentationRequest2;
import jp.co.draratro.agent.client.recipe.execution.presentation.PresentationResult;
import jp.co.draratro.agent.client.recipe.execution.presentation.PresentationTask;
import jp.co.draratro.agent.client.recipe.execution.presentation.PresentationTaskFactory;
import jp.co.draratro.agent.client.speech.recognition.SpeechRecognitionConfig;
import jp.co.draratro.agent.client.speech.recognition.SpeechRecognitionEngineType;
import jp.co.draratro.agent.client.speech.recognition.SpeechRecognitionListener;
import jp.co.draratro.agent.client.speech.recognition.SpeechRecognitionOutcome;
import jp.co.draratro.agent.client.speech.recognition.SpeechRecognitionResult;
import jp.co.draratro.agent.client.speech.recognition.SpeechRecognitionSession;
import jp.co.draratro.agent.client.speech.recognition.SpeechRecognitionSessionFactory;
import jp.co.draratro.agent.client.model.ModelProvider;
import jp.co.draratro.agent.client.model.ModelType;
import jp.co.draratro.agent.client.model.common.PresenterImpl;
import jp.co.draratro.agent.client.model.config.ConfigModel;
import jp.co.draratro.agent.client.model.debug.DebugSettingModel;
import jp.co.draratro.agent.client.model.dialog.PresenterParam;
import jp.co.draratro.agent.client.model.dialog.SummaryInfoEvent;
import jp.co.draratro.agent.client.model.dialog.reverse_invoking.ReverseInvokerListenerAnalysis;
import jp.co.draratro.agent.client.model.event.ModelEventBus;
import jp.co.draratro.agent.client.model.event.ModelEventObserver;
import jp.co.draratro.agent.client.model.media_player.SpeechPresentationCreator;
import jp.co.draratro.agent.client.model.media_player.SpeechPresentationPlayer;
import jp.co.draratro.agent.client.model.voice.VoiceModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PassiveDialogConductorImpl implements DialogConductor, ModelEventObserver {
    private static final String CONFIG_TTS_ENGINE_PROPERTY_PASS = "TTS_ENGINE_PROPERTY_PASS";
    private static final String CONFIG_TTS_FACTORY_PROPERTY_PASS = "TTS_FACTORY_PROPERTY_PASS";
    /**
     * Null until setClientAppInfo supplies it; every start method skips while it is null, and its
     * device type and agent-speech locale choose the sound cues.
     */
    private ClientAppInfo mClientAppInfo;
    private ClientServiceInfo mClientServiceInfo;
    private boolean mIsDeveloper;
    /**
     * Wall-clock milliseconds of the last cancelDialogTasks call with cancelAll set; stays 0 until
     * then and is clamped to the current time in isCancelledAfterRecipeStarted.
     */
    private long mLastAllCanceledTime;
    private ReverseInvokerHelper mReverseInvokerHelper;
    private ServerUrlProvider mServerAccessInfo;
    /**
     * Null until both a device type and an agent-speech locale are known; replaced whenever either
     * of them changes, and set back to null on dispose.
     */
    private SoundScheduler mSoundPlayManager;
    /**
     * Set only after a summary presentation has acquired ducked audio and played its sound step
     * without being cancelled; cleared by the SUMMARY_INFO_FINISHED event, so that step runs once
     * per summary sequence.
     */
    private boolean mSummaryInfoSoundPlayed;
    private final HeadsetAudioController mBtManager;
    private final Context mContext;
    private final DialogConductListener mDialogConductListener;
    private final DialogTaskManager mDialogTaskManager;
    private boolean mIsSpeechRecognitionStartingVoiceEnabled = true;
    private final Logger mLogger = LoggerFactory.getLogger(PassiveDialogConductorImpl.class.getSimpleName());
    private final MessageManagerHolder mAppWidgetProvider;
    private final ModelProvider mModelProvider;
    /**
     * Copied into every recipe request built by the start methods.
     */
    private int mLogLevel = 0;

    /**
     * Entries are added when a background recipe starts and removed in its listener's onEnd;
     * copy-on-write iteration works on a snapshot, so a removal during the cancel loop cannot
     * throw ConcurrentModificationException.
     */
    private final List<RunningBackgroundDialogTask> mRunningBackgroundDialogTaskList = new CopyOnWriteArrayList<>();

    /**
     * Shared with the speech-recognition runner; stopSoundEffects stops its speech, so any task
     * start or cancel cuts off current TTS output.
     */
    private final SpeechPresentationPlayer mSpeechPresentationPlayer;

    /**
     * One selector shared by the speech player and every presenter; the engine it uses is chosen
     * again on each setClientAppInfo call.
     */
    private final TextToSpeechEngineSelector mTextToSpeechExManager;

    /**
     * Listener for summary-info presentations: besides forwarding start and end, it acquires audio
     * in duck mode and runs the summary sound step once per summary sequence, checking for an
     * all-cancel before and after each blocking step.
     */
    private final class PresentationForegroundDialogTaskListenerForSummaryInfoImpl implements DialogTaskListener<PresentationResult> {
        private final SAgentErrorCode mSAgentErrorCode;
        private final RecipeResult mRecipeResult;

        PresentationForegroundDialogTaskListenerForSummaryInfoImpl(SAgentErrorCode errorCode, RecipeResult recipeResult) {
            PassiveDialogConductorImpl.this.mLogger.debug("PresentationForegroundDialogTaskListenerForSummaryInfoImpl#ctor() enter");
            // The code is kept only so the start callback can forward it; the end callback reports
            // the result's own code instead.
            this.mSAgentErrorCode = Preconditions.checkNotNull(errorCode);
            this.mRecipeResult = Preconditions.checkNotNull(recipeResult);
            PassiveDialogConductorImpl.this.mLogger.debug("PresentationForegroundDialogTaskListenerForSummaryInfoImpl#ctor() leave");
        }

        @Override
        public void onStart(DialogTaskStatus status) {
            // Starts from the task's current code and is replaced by an audio failure code; it is
            // written back to the status only inside the summary-sound branch.
            SAgentErrorCode updatedErrorCode = status.getErrorCode();
            try {
                PassiveDialogConductorImpl.this.mLogger.debug("PresentationForegroundDialogTaskListenerForSummaryInfoImpl#onStart() enter");
                // When an all-cancel came after this recipe started, the check has already marked
                // the status interrupted, and the listener neither stops sounds nor forwards the
                // start.
                if (PassiveDialogConductorImpl.this.isCancelledAfterRecipeStarted(this.mRecipeResult, status)) {
                    PassiveDialogConductorImpl.this.mLogger.debug("PresentationForegroundDialogTaskListenerForSummaryInfoImpl#onStart() cancelled after recipe started case 1 then break");
                } else {
                    PassiveDialogConductorImpl.this.stopSoundEffects();
                    PassiveDialogConductorImpl.this.onPresentationForegroundDialogTaskStartForSummaryInfo(this.mSAgentErrorCode, this.mRecipeResult);
                    // Runs only on a clean start and only for the first summary presentation since
                    // the last SUMMARY_INFO_FINISHED event.
                    if (updatedErrorCode == SAgentErrorCode.NO_ERROR && !PassiveDialogConductorImpl.this.mSummaryInfoSoundPlayed) {
                        try {
                            // acquireAudio can block and throw InterruptedException, so a cancel
                            // may arrive while it waits; each later step re-checks before going
                            // on.
                            if (PassiveDialogConductorImpl.this.mBtManager.acquireAudio(AudioAcquireMode.OUT_MUSIC_DUCK)) {
                                if (PassiveDialogConductorImpl.this.isCancelledAfterRecipeStarted(this.mRecipeResult, status)) {
                                    PassiveDialogConductorImpl.this.mLogger.debug("PresentationForegroundDialogTaskListenerForSummaryInfoImpl#onStart() cancelled after recipe started case 2 then break");
                                    // Returning here leaves updatedErrorCode untouched, and the
                                    // cancel check has already stored the interrupted code in the
                                    // status.
                                    return;
                                }
                                PassiveDialogConductorImpl.this.playSummaryInfoSoundEffects();
                                if (PassiveDialogConductorImpl.this.isCancelledAfterRecipeStarted(this.mRecipeResult, status)) {
                                    PassiveDialogConductorImpl.this.mLogger.debug("PresentationForegroundDialogTaskListenerForSummaryInfoImpl#onStart() cancelled after recipe started case 3 then break");
                                    return;
                                }
                                // Set only after the sound step and a final cancel check, so a
                                // cancelled or failed attempt lets the next summary presentation
                                // try again.
                                PassiveDialogConductorImpl.this.mSummaryInfoSoundPlayed = true;
                            } else {
                                PassiveDialogConductorImpl.this.mLogger.debug("PresentationForegroundDialogTaskListenerForSummaryInfoImpl#onStart() mBtManager.acquireAudio() failed");
                                // Audio could not be acquired, so the presentation is reported as
                                // a headset disconnect and the flag stays false.
                                updatedErrorCode = SAgentErrorCode.SERVICE_BLUETOOTH_HEADSET_AUDIO_DISCONNECTED;
                            }
                        } catch (InterruptedException e) {
                            PassiveDialogConductorImpl.this.mLogger.debug("PresentationForegroundDialogTaskListenerForSummaryInfoImpl#onStart() interrupted");
                            updatedErrorCode = SAgentErrorCode.SERVICE_INTERRUPTED_EXCEPTION;
                        }
                        // Writes back NO_ERROR, the headset disconnect code or the interrupted
                        // code, whichever the branch above produced.
                        status.setErrorCode(updatedErrorCode);
                    }
                    // The result is only logged here, but the call itself still sets the
                    // interrupted code when a cancel arrived during the forwarded start.
                    if (PassiveDialogConductorImpl.this.isCancelledAfterRecipeStarted(this.mRecipeResult, status)) {
                        PassiveDialogConductorImpl.this.mLogger.debug("PresentationForegroundDialogTaskListenerForSummaryInfoImpl#onStart() cancelled after recipe started case 4 then break");
                    }
                }
            } finally {
                PassiveDialogConductorImpl.this.mLogger.debug("PresentationForegroundDialogTaskListenerForSummaryInfoImpl#onStart() errorCode:{} leave", updatedErrorCode);
            }
        }

        @Override
        public void onEnd(PresentationResult result) {
            SAgentErrorCode updatedErrorCode = result.getErrorCode();
            PassiveDialogConductorImpl.this.mLogger.debug("PresentationForegroundDialogTaskListenerForSummaryInfoImpl#onEnd({}) enter", updatedErrorCode);
            RecipeResult updatedRecipeResult = result.getRecipeResult();
            // Forwards the result's own error code and recipe result, which may differ from the
            // values given to the constructor.
            PassiveDialogConductorImpl.this.onPresentationForegroundDialogTaskEndForSummaryInfo(updatedErrorCode, updatedRecipeResult);
            PassiveDialogConductorImpl.this.mLogger.debug("PresentationForegroundDialogTaskListenerForSummaryInfoImpl#onEnd() leave");
        }
    }

    /**
     * Listener for normal and error presentations: it stops sounds and forwards the start unless
     * an all-cancel came after the recipe started, and always forwards the end.
     */
    private final class PresentationForegroundDialogTaskListenerImpl implements DialogTaskListener<PresentationResult> {
        private final SAgentErrorCode mSAgentErrorCode;
        private final RecipeResult mRecipeResult;

        PresentationForegroundDialogTaskListenerImpl(SAgentErrorCode errorCode, RecipeResult recipeResult) {
            PassiveDialogConductorImpl.this.mLogger.debug("PresentationForegroundDialogTaskListenerImpl#ctor() enter");
            // Stopping here, when the task is created, and again in onStart means output queued in
            // between is also silenced.
            PassiveDialogConductorImpl.this.stopSoundEffects();
            // For error presentations this is the error being spoken; for normal ones it is
            // NO_ERROR.
            this.mSAgentErrorCode = Preconditions.checkNotNull(errorCode);
            this.mRecipeResult = Preconditions.checkNotNull(recipeResult);
            PassiveDialogConductorImpl.this.mLogger.debug("PresentationForegroundDialogTaskListenerImpl#ctor() leave");
        }

        @Override
        public void onStart(DialogTaskStatus status) {
            SAgentErrorCode updatedErrorCode = status.getErrorCode();
            try {
                PassiveDialogConductorImpl.this.mLogger.debug("PresentationForegroundDialogTaskListenerImpl#onStart() enter");
                // A true result already set the interrupted code, so the caller sees the task as
                // interrupted and no start is forwarded.
                if (PassiveDialogConductorImpl.this.isCancelledAfterRecipeStarted(this.mRecipeResult, status)) {
                    PassiveDialogConductorImpl.this.mLogger.debug("PresentationForegroundDialogTaskListenerImpl#onStart() cancelled after recipe started then break");
                } else {
                    PassiveDialogConductorImpl.this.stopSoundEffects();
                    PassiveDialogConductorImpl.this.onPresentationForegroundDialogTaskStart(this.mSAgentErrorCode, this.mRecipeResult);
                }
            } finally {
                PassiveDialogConductorImpl.this.mLogger.debug("PresentationForegroundDialogTaskListenerImpl#onStart() errorCode:{} leave", updatedErrorCode);
            }
        }

        @Override
        public void onEnd(PresentationResult result) {
            SAgentErrorCode updatedErrorCode = result.getErrorCode();
            PassiveDialogConductorImpl.this.mLogger.debug("PresentationForegroundDialogTaskListenerImpl#onEnd({}) enter", updatedErrorCode);
            RecipeResult updatedRecipeResult = result.getRecipeResult();
            // Sent through the protected hook so a subclass can intercept it before the shared
            // listener receives it.
            PassiveDialogConductorImpl.this.onPresentationForegroundDialogTaskEnd(updatedErrorCode, updatedRecipeResult);
            PassiveDialogConductorImpl.this.mLogger.debug("PresentationForegroundDialogTaskListenerImpl#onEnd() leave");
        }
    }

    /**
     * Listener for background recipe executions: it reports to the caller's own
     * DialogConductBgListener and takes its registry entry out of the running list when the task
     * ends.
     */
    private final class RecipeBackgroundDialogTaskListenerImpl implements DialogTaskListener<jp.co.draratro.agent.client.recipe.execution.result.ExecutionState> {
        private final DialogConductBgListener mDialogConductBgListener;
        /**
         * Assigned by startRecipeBackgroundDialogTask after the task is built, because the task is
         * created from a request that already holds this listener.
         */
        private RunningBackgroundDialogTask mRunningTask;

        RecipeBackgroundDialogTaskListenerImpl(DialogConductBgListener dialogConductBgListener) {
            this.mDialogConductBgListener = dialogConductBgListener;
        }

        @Override
        public void onStart(DialogTaskStatus status) {
            PassiveDialogConductorImpl.this.mLogger.debug("RecipeBackgroundDialogTaskListenerImpl#onStart()");
            PassiveDialogConductorImpl.this.onRecipeBackgroundDialogTaskStart(this.mDialogConductBgListener);
        }

        @Override
        public void onEnd(jp.co.draratro.agent.client.recipe.execution.result.ExecutionState result) {
            SAgentErrorCode updatedErrorCode = result.getErrorCode();
            PassiveDialogConductorImpl.this.mLogger.debug("RecipeBackgroundDialogTaskListenerImpl#onEnd({})", updatedErrorCode);
            RecipeResult updatedRecipeResult = result.getRecipeResult();
            ServiceStatus updatedServiceStatus = result.getServiceStatus();
            // Forwards error code, service status and recipe result to the per-call listener
            // rather than to mDialogConductListener.
            PassiveDialogConductorImpl.this.onRecipeBackgroundDialogTaskEnd(updatedErrorCode, updatedServiceStatus, updatedRecipeResult, this.mDialogConductBgListener);
            // RunningBackgroundDialogTask does not override equals, so this removes exactly the
            // entry created for this task; removing null, if onEnd came before assignment, removes
            // nothing.
            PassiveDialogConductorImpl.this.mRunningBackgroundDialogTaskList.remove(this.mRunningTask);
            PassiveDialogConductorImpl.this.mLogger.trace("RecipeBackgroundDialogTaskListenerImpl#onEnd() : remove mRunningTask={}", this.mRunningTask);
        }
    }

    /**
     * Listener for foreground recipe executions: it takes default output audio on start and gives
     * it back, with delay, on end.
     */
    private final class RecipeForegroundDialogTaskListenerImpl implements DialogTaskListener<ServiceState> {
        RecipeForegroundDialogTaskListenerImpl() {
        }

        @Override
        public void onStart(DialogTaskStatus status) {
            PassiveDialogConductorImpl.this.mLogger.debug("RecipeForegroundDialogTaskListenerImpl#onStart()");
            PassiveDialogConductorImpl.this.stopSoundEffects();
            try {
                // A failed acquire or an interrupt only changes the status code; the start is
                // still forwarded below.
                if (!PassiveDialogConductorImpl.this.mBtManager.acquireAudio(AudioAcquireMode.OUT_DEFAULT)) {
                    status.setErrorCode(SAgentErrorCode.SERVICE_BLUETOOTH_HEADSET_AUDIO_DISCONNECTED);
                }
            } catch (InterruptedException e) {
                status.setErrorCode(SAgentErrorCode.SERVICE_INTERRUPTED_EXCEPTION);
            }
            PassiveDialogConductorImpl.this.onRecipeForegroundDialogTaskStart();
        }

        @Override
        public void onEnd(ServiceState result) {
            SAgentErrorCode updatedErrorCode = result.getErrorCode();
            PassiveDialogConductorImpl.this.mLogger.debug("RecipeForegroundDialogTaskListenerImpl#onEnd({})", updatedErrorCode);
            // Audio is released before the end is forwarded, so the listener runs after the
            // release has been requested.
            PassiveDialogConductorImpl.this.mBtManager.releaseAudioDelayed(true);
            RecipeResult updatedRecipeResult = result.getRecipeResult();
            ServiceStatus updatedServiceStatus = result.getServiceStatus();
            PassiveDialogConductorImpl.this.onRecipeForegroundDialogTaskEnd(updatedErrorCode, updatedServiceStatus, updatedRecipeResult);
        }
    }

    /**
     * Pairs a background task with the execution state it was started under; that state is the key
     * cancelRecipeBackgroundDialogTask matches on.
     */
    private final class RunningBackgroundDialogTask {
        private final ExecutionState mContextExecState;
        private final ExecutionTask mDialogTask;

        private RunningBackgroundDialogTask(ExecutionTask task, ExecutionState contextExecState) {
            this.mDialogTask = Preconditions.checkNotNull(task);
            this.mContextExecState = Preconditions.checkNotNull(contextExecState);
        }

        @Override
        public String toString() {
            return MoreObjects.toStringHelper(RunningBackgroundDialogTask.class).add("mDialogTask", this.mDialogTask).add("mContextExecState", this.mContextExecState).toString();
        }
    }

    /**
     * Listener for speech-recognition sessions: it acquires input audio on start and, on end,
     * either starts the waiting sound or releases audio.
     */
    private final class SpeechRecognitionForegroundDialogTaskListenerImpl implements DialogTaskListener<SpeechRecognitionOutcome> {
        SpeechRecognitionForegroundDialogTaskListenerImpl() {
        }

        @Override
        public void onStart(DialogTaskStatus status) {
            PassiveDialogConductorImpl.this.mLogger.debug("SpeechRecognitionForegroundDialogTaskListenerImpl#onStart()");
            // The start is forwarded before sounds are stopped and input audio is acquired, so the
            // shared listener hears of it even if the acquire fails.
            PassiveDialogConductorImpl.this.onSpeechRecognitionForegroundDialogTaskStart();
            PassiveDialogConductorImpl.this.stopSoundEffects();
            try {
                // Input audio is needed for recognition; failure marks the session as a headset
                // disconnect.
                if (!PassiveDialogConductorImpl.this.mBtManager.acquireAudio(AudioAcquireMode.IN)) {
                    status.setErrorCode(SAgentErrorCode.SERVICE_BLUETOOTH_HEADSET_AUDIO_DISCONNECTED);
                }
            } catch (InterruptedException e) {
                status.setErrorCode(SAgentErrorCode.SERVICE_INTERRUPTED_EXCEPTION);
            }
        }

        @Override
        public void onEnd(SpeechRecognitionOutcome result) {
            SAgentErrorCode updatedErrorCode = result.getErrorCode();
            PassiveDialogConductorImpl.this.mLogger.debug("SpeechRecognitionForegroundDialogTaskListenerImpl#onEnd({})", updatedErrorCode);
            RecipeResult updatedRecipeResult = result.getPreviousRecipeResult();
            SpeechRecognitionResult updatedRecognitionResult = result.getSpeechRecognitionResult();
            // A clean result keeps the headset audio and starts the waiting sound; an error or a
            // missing recognition result releases audio instead.
            if (updatedErrorCode == SAgentErrorCode.NO_ERROR && updatedRecognitionResult != null) {
                try {
                    PassiveDialogConductorImpl.this.playWaitingSoundEffects();
                } catch (InterruptedException e) {
                    PassiveDialogConductorImpl.this.mLogger.debug("onEnd() {}", e.getClass().getSimpleName());
                    // The interrupt flag is restored because this callback cannot throw
                    // InterruptedException.
                    Thread.currentThread().interrupt();
                }
            } else {
                PassiveDialogConductorImpl.this.mBtManager.releaseAudioDelayed(true);
            }
            // Passes the previous recipe result from the session, not a new one, together with the
            // recognized speech.
            PassiveDialogConductorImpl.this.onSpeechRecognitionForegroundDialogTaskEnd(updatedErrorCode, updatedRecipeResult, updatedRecognitionResult);
        }
    }

    /**
     * Each protected hook forwards one task event to a listener; subclasses may override them to
     * observe or change those events.
     */
    protected void onPresentationForegroundDialogTaskStart(SAgentErrorCode errorCode, RecipeResult recipeResult) {
        this.mDialogConductListener.onPresentationForegroundDialogTaskStart(errorCode, recipeResult);
    }

    protected void onPresentationForegroundDialogTaskEnd(SAgentErrorCode errorCode, RecipeResult recipeResult) {
        this.mDialogConductListener.onPresentationForegroundDialogTaskEnd(errorCode, recipeResult);
    }

    protected void onPresentationForegroundDialogTaskStartForSummaryInfo(SAgentErrorCode errorCode, RecipeResult recipeResult) {
        this.mDialogConductListener.onPresentationForegroundDialogTaskStartForSummaryInfo(errorCode, recipeResult);
    }

    protected void onPresentationForegroundDialogTaskEndForSummaryInfo(SAgentErrorCode errorCode, RecipeResult recipeResult) {
        this.mDialogConductListener.onPresentationForegroundDialogTaskEndForSummaryInfo(errorCode, recipeResult);
    }

    protected void onRecipeForegroundDialogTaskStart() {
        this.mDialogConductListener.onRecipeForegroundDialogTaskStart();
    }

    protected void onRecipeForegroundDialogTaskEnd(SAgentErrorCode errorCode, ServiceStatus serviceStatus, RecipeResult recipeResult) {
        this.mDialogConductListener.onRecipeForegroundDialogTaskEnd(errorCode, serviceStatus, recipeResult);
    }

    /**
     * Background hooks take the per-call listener as a parameter because background recipes do not
     * report to mDialogConductListener.
     */
    protected void onRecipeBackgroundDialogTaskStart(DialogConductBgListener dialogConductBgListener) {
        dialogConductBgListener.onRecipeBackgroundDialogTaskStart();
    }

    protected void onRecipeBackgroundDialogTaskEnd(SAgentErrorCode errorCode, ServiceStatus serviceStatus, RecipeResult recipeResult, DialogConductBgListener dialogConductBgListener) {
        dialogConductBgListener.onRecipeBackgroundDialogTaskEnd(errorCode, serviceStatus, recipeResult);
    }

    protected void onSpeechRecognitionForegroundDialogTaskStart() {
        this.mDialogConductListener.onSpeechRecognitionForegroundDialogTaskStart();
    }

    protected void onSpeechRecognitionForegroundDialogTaskEnd(SAgentErrorCode errorCode, RecipeResult recipeResult, SpeechRecognitionResult recognitionResult) {
        this.mDialogConductListener.onSpeechRecognitionForegroundDialogTaskEnd(errorCode, recipeResult, recognitionResult);
    }

    /**
     * The TTS selector is built before the speech player, which takes it as a constructor
     * argument; model events reach onEvent only after the final register call.
     */
    public PassiveDialogConductorImpl(Context context, MessageManagerHolder appWidgetProvider, ModelProvider modelProvider, HeadsetAudioController btManager, DialogConductListener dialogConductListener) {
        this.mContext = context;
        this.mAppWidgetProvider = appWidgetProvider;
        this.mModelProvider = modelProvider;
        this.mTextToSpeechExManager = new TextToSpeechEngineSelector(this.mContext, "eg", true);
        this.mBtManager = btManager;
        // The CONFIG model is cast to ConfigModel and handed to the speech player.
        ConfigModel modelConfig = (ConfigModel) this.mModelProvider.getModel(ModelType.CONFIG);
        this.mSpeechPresentationPlayer = new SpeechPresentationPlayer(this.mContext, modelConfig, this.mTextToSpeechExManager, this.mBtManager);
        this.mSpeechPresentationPlayer.setDoPresentationMessageCallbacks(new SpeechPresentationPlayer.DoPresentationCallbacks() {
            @Override
            public void notifyDoPresentationComplete() {
            }
        });
        this.mDialogConductListener = dialogConductListener;
        this.mDialogTaskManager = DialogTaskManagerFactory.create();
        // The listener is notified before this object subscribes to model events.
        this.mDialogConductListener.onDialogConductorInitialized();
        ModelEventBus.register(this);
    }

    @Override
    public void close() {
        // Sound effects are released first, then the TTS selector, then the task manager; an
        // IOException from the manager is printed and not rethrown.
        disposeSoundEffects();
        this.mTextToSpeechExManager.close();
        try {
            this.mDialogTaskManager.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setReverseInvokerHelper(ReverseInvokerHelper reverseInvokerHelper) {
        this.mReverseInvokerHelper = reverseInvokerHelper;
    }

    @Override
    public void setServerAccessInfo(ServerUrlProvider serverAccessInfo) {
        this.mServerAccessInfo = serverAccessInfo;
    }

    @Override
    public void setLogLevel(int logLevel) {
        this.mLogLevel = logLevel;
    }

    @Override
    public void setClientAppInfo(ClientAppInfo clientAppInfo) {
        // The previous value is kept so the sound cues are rebuilt only when the device type or
        // agent locale really changed.
        ClientAppInfo nullable = this.mClientAppInfo;
        this.mClientAppInfo = clientAppInfo;
        prepareOrDisposeSoundEffectsIfNecessary(nullable, this.mClientAppInfo);
        VoiceModel modelVoice = (VoiceModel) this.mModelProvider.getModel(ModelType.VOICE);
        // Clearing the client app info passes a null archive name; otherwise the voice model
        // supplies the current archive.
        String archiveBaseName = this.mClientAppInfo == null ? null : modelVoice.getCurrentArchiveBaseName();
        // This call blocks until engine selection reports back or 60 seconds pass.
        prepareTextToSpeechExManager(archiveBaseName);
    }

    @Override
    public void setClientServiceInfo(ClientServiceInfo clientServiceInfo) {
        this.mClientServiceInfo = clientServiceInfo;
    }

    @Override
    public void setIsDeveloper(boolean isDeveloper) {
        this.mIsDeveloper = isDeveloper;
    }

    @Override
    public void startSpeechRecognitionForegroundDialogTask(RecipeResult previousRecipeResult, ResponseComplexity responseComplexity, boolean connectedToAcc, SpeechRecognitionListener sessionListener) {
        if (this.mClientAppInfo == null) {
            this.mLogger.debug("startSpeechRecognitionForegroundDialogTask() mClientAppInfo is null then skip");
            return;
        }
        // Uses the GOOGLE engine with retry off; the user-speech locale drives recognition, while
        // the runner gets the agent-speech locale for its spoken output.
        SpeechRecognitionSession foregroundTask = SpeechRecognitionSessionFactory.createSession(new SpeechRecognitionConfig.SpeechRecognitionConfigBuilder().setContext(this.mContext).setOutcomeCallback(new SpeechRecognitionForegroundDialogTaskListenerImpl()).setPreviousRecipeResult(previousRecipeResult).setEngineType(SpeechRecognitionEngineType.GOOGLE).setRetryEnabled(false).setLocale(this.mClientAppInfo.getLocaleForUserSpeech()).setResponseComplexity(responseComplexity).setController(new LoudSpeechRecognitionRunnerImpl(this.mContext, 2, 30000L, this.mBtManager, this.mSpeechPresentationPlayer, connectedToAcc, this.mClientAppInfo.getLocaleForAgentSpeech())).setListener(sessionListener).build());
        // Started as a foreground task, with SpeechRecognitionForegroundDialogTaskListenerImpl
        // receiving its start and end.
        this.mDialogTaskManager.startForegroundTask(foregroundTask);
    }

    @Override
    public void startRecipeForegroundDialogTask(InteractionRecipeParams recipeParams, RecipeResult previousRecipeResult, Event event) {
        // Each public overload fills exactly one of event, UI document or recognition result and
        // passes null for the other two.
        startRecipeForegroundDialogTask(recipeParams, previousRecipeResult, null, event, null);
    }

    @Override
    public void startRecipeForegroundDialogTask(InteractionRecipeParams recipeParams, RecipeResult previousRecipeResult, UiDoc uiDoc) {
        startRecipeForegroundDialogTask(recipeParams, previousRecipeResult, null, null, uiDoc);
    }

    @Override
    public void startRecipeForegroundDialogTask(InteractionRecipeParams recipeParams, RecipeResult previousRecipeResult, SpeechRecognitionResult recognitionResult) {
        startRecipeForegroundDialogTask(recipeParams, previousRecipeResult, recognitionResult, null, null);
    }

    /**
     * Foreground recipes always use ExecutionState.getDecided() as their context state;
     * mClientServiceInfo must be set, since its user id feeds the sentence id.
     */
    private void startRecipeForegroundDialogTask(InteractionRecipeParams recipeParams, RecipeResult previousRecipeResult, SpeechRecognitionResult recognitionResult, Event event, UiDoc uiDoc) {
        if (this.mClientAppInfo == null) {
            this.mLogger.debug("startRecipeForegroundDialogTask() mClientAppInfo is null then skip");
            return;
        }
        // A new ReverseInvokerListenerAnalysis is created per request from the current
        // reverse-invoker helper, so a helper set later affects only later requests.
        ServiceRequest request = new ServiceRequest.Builder().setContext(this.mContext).setDialogTask(new RecipeForegroundDialogTaskListenerImpl()).setContextExecState(ExecutionState.getDecided()).setPreviousRecipeResult(previousRecipeResult).setSpeechRecognitionResult(recognitionResult).setEvent(event).setUiDoc(uiDoc).setClientAppInfo(this.mClientAppInfo).setClientServiceInfo(this.mClientServiceInfo).setServerAccessInfo(this.mServerAccessInfo).setCoreContext(new ReverseInvokerListenerAnalysis(this.mContext, this.mReverseInvokerHelper)).setSentenceUniqueId(ClientManagerUtils.formatTimestamp(this.mClientServiceInfo.getUserId())).setInteractionId(recipeParams.getInteractionId()).setLogLevel(this.mLogLevel).setDeveloper(this.mIsDeveloper).build();
        ExecutionResult runningTask = ExecutionResultFactory.create(request);
        this.mDialogTaskManager.startForegroundTask(runningTask);
    }

    @Override
    public void startErrorPresentationForegroundDialogTask(SAgentErrorCode errorCode) {
        this.mLogger.debug("startErrorPresentationForegroundDialogTask({})", errorCode);
        PresentationTask runningTask = createErrorPresentationForegroundDialogTask(errorCode);
        // Null means no client app info is set, and the call then starts nothing.
        if (runningTask != null) {
            this.mDialogTaskManager.startForegroundTask(runningTask);
        }
    }

    @Override
    public void startPresentationForegroundDialogTask(RecipeResult recipeResult) {
        this.mLogger.debug("startPresentationForegroundDialogTask()");
        PresentationTask runningTask = createPresentationForegroundDialogTask(recipeResult);
        if (runningTask != null) {
            this.mDialogTaskManager.startForegroundTask(runningTask);
        }
    }

    @Override
    public void startPresentationForegroundDialogTaskForSummaryInfo(RecipeResult recipeResult) {
        this.mLogger.debug("startPresentationForegroundDialogTaskForSummaryInfo()");
        PresentationTask runningTask = createPresentationForegroundDialogTaskForSummaryInfo(recipeResult);
        if (runningTask != null) {
            this.mDialogTaskManager.startForegroundTask(runningTask);
        }
    }

    /**
     * These overloads mirror the foreground ones but also take a context state and a per-call
     * listener.
     */
    @Override
    public void startRecipeBackgroundDialogTask(ExecutionState contextExecState, InteractionRecipeParams recipeParams, RecipeResult previousRecipeResult, Event event, DialogConductBgListener dialogConductBgListener) {
        startRecipeBackgroundDialogTask(contextExecState, recipeParams, previousRecipeResult, null, event, null, dialogConductBgListener);
    }

    @Override
    public void startRecipeBackgroundDialogTask(ExecutionState contextExecState, InteractionRecipeParams recipeParams, RecipeResult previousRecipeResult, UiDoc uiDoc, DialogConductBgListener dialogConductBgListener) {
        startRecipeBackgroundDialogTask(contextExecState, recipeParams, previousRecipeResult, null, null, uiDoc, dialogConductBgListener);
    }

    @Override
    public void startRecipeBackgroundDialogTask(ExecutionState contextExecState, InteractionRecipeParams recipeParams, RecipeResult previousRecipeResult, SpeechRecognitionResult recognitionResult, DialogConductBgListener dialogConductBgListener) {
        startRecipeBackgroundDialogTask(contextExecState, recipeParams, previousRecipeResult, recognitionResult, null, null, dialogConductBgListener);
    }

    /**
     * Order matters: the listener gets its registry entry, and the entry joins the list, before
     * the task starts, so an early onEnd can find and remove it.
     */
    private void startRecipeBackgroundDialogTask(ExecutionState contextExecState, InteractionRecipeParams recipeParams, RecipeResult previousRecipeResult, SpeechRecognitionResult recognitionResult, Event event, UiDoc uiDoc, DialogConductBgListener dialogConductBgListener) {
        if (this.mClientAppInfo == null) {
            this.mLogger.debug("startRecipeBackgroundDialogTask() mClientAppInfo is null then skip");
        } else {
            RecipeBackgroundDialogTaskListenerImpl listener = new RecipeBackgroundDialogTaskListenerImpl(dialogConductBgListener);
            ExecutionRequest request = new ExecutionRequest.Builder().setContext(this.mContext).setDialogTask(listener).setContextExecState(contextExecState).setPreviousRecipeResult(previousRecipeResult).setSpeechRecognitionResult(recognitionResult).setEvent(event).setUiDoc(uiDoc).setClientAppInfo(this.mClientAppInfo).setClientServiceInfo(this.mClientServiceInfo).setServerAccessInfo(this.mServerAccessInfo).setCoreContext(new ReverseInvokerListenerAnalysis(this.mContext, this.mReverseInvokerHelper)).setSentenceUniqueId(ClientManagerUtils.formatTimestamp(this.mClientServiceInfo.getUserId())).setInteractionId(recipeParams.getInteractionId()).setLogLevel(this.mLogLevel).setDeveloper(this.mIsDeveloper).build();
            ExecutionTask runningTask = ExecutionTaskFactory.create(request);
            RunningBackgroundDialogTask runningBackgroundDialogTask = new RunningBackgroundDialogTask(runningTask, contextExecState);
            // Links the entry back to the listener so onEnd can remove it from the running list.
            listener.mRunningTask = runningBackgroundDialogTask;
            this.mLogger.trace("startRecipeBackgroundDialogTask() : add runningTask={}", runningBackgroundDialogTask);
            this.mRunningBackgroundDialogTaskList.add(runningBackgroundDialogTask);
            this.mDialogTaskManager.startBackgroundTask(runningTask);
        }
    }

    @Override
    public void cancelRecipeBackgroundDialogTask(ExecutionState contextExecState) {
        // Every entry whose state is the same object is cancelled, so several tasks started with
        // one state all stop; entries leave the list only in their listener's onEnd.
        for (RunningBackgroundDialogTask runningTask : this.mRunningBackgroundDialogTaskList) {
            if (runningTask.mContextExecState == contextExecState) {
                this.mLogger.trace("cancelRecipeBackgroundDialogTask() : cancel runningTask={}", runningTask);
                // The cancel goes to the task manager; the list entry stays until that task's
                // listener reports its end.
                this.mDialogTaskManager.cancelBackgroundTask((DialogTask) runningTask.mDialogTask);
            }
        }
    }

    @Override
    public void cancelDialogTasks(boolean cancelAll, boolean playSoundEffects, boolean releaseAudioMayDelay, boolean keepHeadsetAudioConnection) {
        this.mLogger.debug("cancelDialogTasks(all:{} soundEffects:{}, releaseAudioMayDelay:{} keepHeadsetAudioConnection:{}) enter", Boolean.valueOf(cancelAll), Boolean.valueOf(playSoundEffects), Boolean.valueOf(releaseAudioMayDelay), Boolean.valueOf(keepHeadsetAudioConnection));
        // The first release always asks for delay; its returned delay decides below whether sound
        // effects are touched.
        long releaseAudioDelay = this.mBtManager.releaseAudio(true, keepHeadsetAudioConnection);
        // For example, a returned delay of 0 skips both the cancel sound and the stop; any
        // positive delay plays or stops depending on playSoundEffects.
        if (0L < releaseAudioDelay) {
            if (playSoundEffects) {
                playCancelSoundEffects();
            } else {
                stopSoundEffects();
            }
        } else {
            this.mLogger.debug("cancelDialogTasks() releaseAudioDelay:{} then skip sound effects control", Long.valueOf(releaseAudioDelay));
        }
        // With cancelAll only background tasks are cancelled, through cancelAllBackground;
        // otherwise only the foreground task is cancelled.
        if (cancelAll) {
            // Presentation listeners compare this with their recipe start: a recipe started at
            // 1000 and cancelled at 1500 gives 500, which is positive, so its output is dropped.
            this.mLastAllCanceledTime = System.currentTimeMillis();
            this.mDialogTaskManager.cancelAllBackground();
        } else {
            this.mDialogTaskManager.cancelForeground();
        }
        // The second release honours the caller's delay choice after the tasks have been
        // cancelled.
        this.mBtManager.releaseAudio(releaseAudioMayDelay, keepHeadsetAudioConnection);
        this.mLogger.debug("cancelDialogTasks() leave");
    }

    private void prepareSoundEffects(String deviceType, Locale locale) {
        // A fresh scheduler is built each time; the caller disposes of the old one first.
        this.mSoundPlayManager = new SoundScheduler(this.mContext);
        for (SoundCue cue : CueListFactory.create(deviceType, locale)) {
            this.mSoundPlayManager.addCue(cue);
        }
    }

    private void disposeSoundEffects() {
        if (this.mSoundPlayManager != null) {
            this.mSoundPlayManager.close();
            // Cleared after close so later plays, stops and presenters see that no effects are
            // loaded.
            this.mSoundPlayManager = null;
        }
    }

    private void playWaitingSoundEffects() throws InterruptedException {
        try {
            this.mLogger.debug("playWaitingSoundEffects() enter");
            // With no scheduler loaded, no waiting sound plays; an InterruptedException from
            // scheduling is logged and rethrown to the caller.
            if (this.mSoundPlayManager != null) {
                this.mSoundPlayManager.schedule("Waiting", this.mBtManager.getDeviceState(), 0, 0L, 500L, 0L);
                this.mSoundPlayManager.schedule("Waiting", this.mBtManager.getDeviceState(), -1, 1750L, 0L, 1750L);
            }
        } catch (InterruptedException e) {
            this.mLogger.debug("playWaitingSoundEffects() {}", e.getClass().getSimpleName());
            throw e;
        } finally {
            this.mLogger.debug("playWaitingSoundEffects() leave");
        }
    }

    /**
     * Plays nothing of its own: it only stops current speech and sound effects.
     */
    private void playSummaryInfoSoundEffects() {
        stopSoundEffects();
    }

    /**
     * Like the summary variant, it only stops current speech and sound effects.
     */
    private void playCancelSoundEffects() {
        stopSoundEffects();
    }

    private void stopSoundEffects() {
        this.mLogger.debug("stopSoundEffects() enter");
        // Speech is stopped even when no sound scheduler is loaded.
        this.mSpeechPresentationPlayer.stopSpeak();
        if (this.mSoundPlayManager != null) {
            this.mSoundPlayManager.stopPlay();
        }
        this.mLogger.debug("stopSoundEffects() leave");
    }

    /**
     * Receives model-bus events after registration in the constructor; only SUMMARY_INFO_FINISHED
     * has an effect, clearing the flag so the next summary presentation runs its sound step again.
     */
    public void onEvent(SummaryInfoEvent event) {
        switch (event) {
            case SUMMARY_INFO_FINISHED:
                this.mSummaryInfoSoundPlayed = false;
                return;
            default:
                return;
        }
    }

    private PresentationTask createPresentationForegroundDialogTask(RecipeResult recipeResult) {
        // The parameters are built before the null check; they share the current scheduler, which
        // may be null when no cues are loaded.
        PresenterParam presenterParam = new PresenterParam(this.mContext, this.mSoundPlayManager, this.mAppWidgetProvider, this.mModelProvider, this.mBtManager, this.mTextToSpeechExManager);
        if (this.mClientAppInfo == null) {
            this.mLogger.debug("createPresentationForegroundDialogTask() mClientAppInfo is null return null");
            return null;
        }
        PresenterImpl presentationController = new PresenterImpl(presenterParam);
        // Normal presentations start their listener with NO_ERROR and speak in the agent-speech
        // locale.
        PresentationTask runningTask = PresentationTaskFactory.create(new PresentationRequest2.Builder().setContext(this.mContext).setTaskListener(new PresentationForegroundDialogTaskListenerImpl(SAgentErrorCode.NO_ERROR, recipeResult)).setRecipeResult(recipeResult).setLocale(this.mClientAppInfo.getLocaleForAgentSpeech()).setPresentationController(presentationController).build());
        return runningTask;
    }

    private PresentationTask createPresentationForegroundDialogTaskForSummaryInfo(RecipeResult recipeResult) {
        PresenterParam presenterParam = new PresenterParam(this.mContext, this.mSoundPlayManager, this.mAppWidgetProvider, this.mModelProvider, this.mBtManager, this.mTextToSpeechExManager);
        if (this.mClientAppInfo == null) {
            this.mLogger.debug("createPresentationForegroundDialogTaskForSummaryInfo() mClientAppInfo is null return null");
            return null;
        }
        PresenterImpl presentationController = new PresenterImpl(presenterParam);
        // Same as the normal presentation task, but with the summary listener that handles ducked
        // audio and the one-time sound step.
        PresentationTask runningTask = PresentationTaskFactory.create(new PresentationRequest2.Builder().setContext(this.mContext).setTaskListener(new PresentationForegroundDialogTaskListenerForSummaryInfoImpl(SAgentErrorCode.NO_ERROR, recipeResult)).setRecipeResult(recipeResult).setLocale(this.mClientAppInfo.getLocaleForAgentSpeech()).setPresentationController(presentationController).build());
        return runningTask;
    }

    private PresentationTask createErrorPresentationForegroundDialogTask(SAgentErrorCode errorCode) {
        PresenterParam presenterParam = new PresenterParam(this.mContext, this.mSoundPlayManager, this.mAppWidgetProvider, this.mModelProvider, this.mBtManager, this.mTextToSpeechExManager);
        if (this.mClientAppInfo == null) {
            this.mLogger.debug("createErrorPresentationForegroundDialogTask() mClientAppInfo is null return null");
            return null;
        }
        PresenterImpl presentationController = new PresenterImpl(presenterParam);
        // The error text is built in the user-speech locale, while the task itself is given the
        // agent-speech locale.
        Locale speechLocale = this.mClientAppInfo.getLocaleForUserSpeech();
        DebugSettingModel debugSetting = (DebugSettingModel) this.mModelProvider.getModel(ModelType.DEBUG_SETTING);
        Presentation presentation = SpeechPresentationCreator.createSAgentErrorPresentation(this.mContext, errorCode, speechLocale, debugSetting);
        // Wraps the single error presentation in a recipe result marked DialogState.ERROR so it
        // runs through the normal presentation path.
        final RecipeResultWithSentence recipeResult = new RecipeResultWithSentence.Builder().appendPresentation(presentation).appendDialogState(DialogState.ERROR).build();
        // The listener receives the real error code, which its start callback forwards instead of
        // NO_ERROR.
        PresentationTask runningTask = PresentationTaskFactory.create(new PresentationRequest2.Builder().setContext(this.mContext).setTaskListener(new PresentationForegroundDialogTaskListenerImpl(errorCode, recipeResult)).setRecipeResult(recipeResult).setLocale(this.mClientAppInfo.getLocaleForAgentSpeech()).setPresentationController(presentationController).build());
        return runningTask;
    }

    private void prepareOrDisposeSoundEffectsIfNecessary(final ClientAppInfo previousClientAppInfo, final ClientAppInfo currentClientAppInfo) {
        String previousDeviceType = previousClientAppInfo == null ? null : previousClientAppInfo.getDeviceType();
        String currentDeviceType = currentClientAppInfo == null ? null : currentClientAppInfo.getDeviceType();
        Locale previousLocale = previousClientAppInfo == null ? null : previousClientAppInfo.getLocaleForAgentSpeech();
        Locale currentLocale = currentClientAppInfo != null ? currentClientAppInfo.getLocaleForAgentSpeech() : null;
        // Without a device type or agent locale no cues can be chosen, so any loaded scheduler is
        // released and none is built.
        if (currentDeviceType == null || currentLocale == null) {
            disposeSoundEffects();
        } else if (!currentDeviceType.equals(previousDeviceType) || !currentLocale.equals(previousLocale)) {
            disposeSoundEffects();
            prepareSoundEffects(currentDeviceType, currentLocale);
        }
    }

    private void prepareTextToSpeechExManager(final String rawArchiveBaseName) {
        this.mLogger.debug("prepareTextToSpeechExManager({})", rawArchiveBaseName);
        final ValueHolder<Boolean> reIsSucceeded = new ValueHolder<>(false);
        SAgentProperties config = SAgentConfigLoader.loadProperties2(this.mContext);
        // Both property keys must be present in the loaded config, or checkState throws
        // IllegalStateException before any engine selection starts.
        Preconditions.checkState(config.containsKey("TTS_FACTORY_PROPERTY_PASS"), "Must have areForTtsFactory property.");
        String areForTtsFactoryPropertyName = config.get("TTS_FACTORY_PROPERTY_PASS");
        Preconditions.checkState(config.containsKey("TTS_ENGINE_PROPERTY_PASS"), "Must have areForTtsEngine property.");
        String areForTtsEnginePropertyName = config.get("TTS_ENGINE_PROPERTY_PASS");
        // Count of one: completion, failure or abort each releases the wait, whichever comes
        // first.
        final CountDownLatch latchForEngineSelected = new CountDownLatch(1);
        // Selection reports back through the listener below; this method waits on the latch
        // instead of returning at once.
        this.mTextToSpeechExManager.selectEngine(rawArchiveBaseName, areForTtsFactoryPropertyName, areForTtsEnginePropertyName, false, new TextToSpeechEngineSelector.EngineSelectionListener() {
            @Override
            public void onSelectEngineCompleted(boolean avairableTtsEx) {
                reIsSucceeded.setValue(true);
                latchForEngineSelected.countDown();
            }

            @Override
            public void onSelectEngineFailed() {
                latchForEngineSelected.countDown();
            }

            public void onSelectEngineAborted() {
                latchForEngineSelected.countDown();
            }
        });
        try {
            // Returns once any callback counts down or 60 seconds pass; the return value of await
            // is not checked.
            latchForEngineSelected.await(60L, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            // An interrupt is printed and the method returns without waiting further.
            e.printStackTrace();
        }
    }

    // True when all tasks were cancelled after the recipe started; the task is then marked as interrupted.
    private boolean isCancelledAfterRecipeStarted(RecipeResult recipeResult, DialogTaskStatus status) {
        boolean isCancelledAfterRecipeStarted;
        long now = System.currentTimeMillis();
        // Both times are clamped to now, so a timestamp in the future counts as the present; the
        // clamped cancel time is also stored back in the field.
        long recipeStartedTime = Math.min(recipeResult.getStartedTime(), now);
        this.mLastAllCanceledTime = Math.min(this.mLastAllCanceledTime, now);
        // For example, a start of 1000 with a cancel at 1500 gives 500, which is true; a cancel at
        // 800 gives -200 and equal times give 0, both false; the initial cancel time of 0 gives
        // false for any positive start time.
        long duration = this.mLastAllCanceledTime - recipeStartedTime;
        if (0L < duration) {
            isCancelledAfterRecipeStarted = true;
        } else {
            isCancelledAfterRecipeStarted = false;
        }
        this.mLogger.debug("isCancelledAfterRecipeStarted() recipeStartedTime:{} lastAllCanceledTime:{} duration:{} result:{}", Long.valueOf(recipeStartedTime), Long.valueOf(this.mLastAllCanceledTime), Long.valueOf(duration), Boolean.valueOf(isCancelledAfterRecipeStarted));
        if (isCancelledAfterRecipeStarted) {
            status.setErrorCode(SAgentErrorCode.SERVICE_INTERRUPTED_EXCEPTION);
            return true;
        }
        return false;
    }
}
