/*
 * Before speech recognition starts or restarts, plays a starting prompt and opens recognition
 * after a delay worked out from that prompt's last action. startSpeechRecognition and
 * restartSpeechRecognition both go to startOrRestartSpeechRecognition, which runs on the
 * DialogTaskExecutor and submits playback to a single-thread executor. It then waits on a latch,
 * released either by the action listener or by playback ending, sleeps the computed delay, and
 * calls the superclass start or restart. The pending Future is shared under mFutureSync so that
 * stopSpeechRecognition can cancel it. After stop the executor is shut down, and a rejected
 * submission ends the run without calling the superclass.
 */
package jp.co.draratro.agent.client.model.dialog.dialog_conduct;

import android.content.Context;

import com.draratro.csx.sagent.recipe.common.presentation.implement.MessageKey;
import com.draratro.csx.sagent.speech_recognizer_ex.SpeechRecognizerEx;
import com.draratro.csx.sagent.util.common.SAgentErrorCode;
import com.velnenor.agent.asset.common.text_to_speech_ex.TextToSpeechExEngine;
import com.velnenor.agent.asset.common.text_to_speech_ex.TextToSpeechExEngineNotSelectedException;
import com.velnenor.agent.asset.common.text_to_speech_ex.TextToSpeechExLanguageDataMissingException;
import com.velnenor.agent.asset.common.text_to_speech_ex.TextToSpeechExSelectEngineInProgessException;
import com.velnenor.agent.asset.common.text_to_speech_ex.TextToSpeechExSynthesisException;
import com.velnenor.agent.asset.common.text_to_speech_ex.TextToSpeechExUnsupportedLocaleException;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import jp.co.draratro.agent.client.audio.bt.HeadsetAudioController;
import jp.co.draratro.agent.client.dialog.api.listener.DialogTaskExecutor;
import jp.co.draratro.agent.client.recipe.execution.presentation.PresentationContext;
import jp.co.draratro.agent.client.recipe.execution.presentation.PresentationSet;
import jp.co.draratro.agent.client.model.dialog.presenter.work_item.PresenterTtsWorkItem;
import jp.co.draratro.agent.client.model.media_player.MultiFilePlayer;
import jp.co.draratro.agent.client.model.media_player.SpeechPresentationPlayer;
import jp.co.draratro.agent.client.model.media_player.actionInfo.ActionInfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Loud SpeechRecognitionRunnerImpl
 */
public class LoudSpeechRecognitionRunnerImpl extends TimeLimitedSpeechRecognitionRunnerImpl {

    /**
     * Starting sound effects timeout.
     */
    private static final long STARTING_SOUND_EFFECTS_TIMEOUT = 10000L;

    /**
     * Start timing default value.
     */
    public static final long START_TIMING_DEFAULT = -1000L;

    /**
     * The {@link SpeechPresentationPlayer}.
     */
    private final SpeechPresentationPlayer mSpeechPresentationPlayer;

    /**
     * Checked once per start or restart: a connected headset is what allows barge-in in the delay
     * calculation.
     */
    private final HeadsetAudioController mBtManager;

    /**
     * Expected start timing of speech recognition.
     */
    private final long mStartTiming;

    /**
     * Flag of barge-in enabled.
     */
    private final boolean mIsBargeInEnabled;

    /**
     * Chooses between the default and silent first-utterance prompt keys, but only for a fresh
     * start; a restart always passes false.
     */
    private final boolean mIsStartingVoiceEnabled;

    /**
     * The Locale for Agent Speech.
     */
    private final Locale mLocaleForAgentSpeech;

    /**
     * Runs one prompt task at a time. stopSpeechRecognition shuts it down, and nothing here
     * recreates it.
     */
    private final ExecutorService mExecutorService;

    /**
     * Future of the prompt task in flight. It is non-null only from submission until the dialog
     * runnable finishes waiting, and is read and written only while holding mFutureSync.
     */
    private Future<Void> mFuture;

    /**
     * Lock that orders the setting, clearing and cancelling of mFuture across the dialog thread
     * and the thread that calls stopSpeechRecognition.
     */
    private final Object mFutureSync = new Object();

    /**
     * Logger
     */
    private final Logger mLogger = LoggerFactory.getLogger(LoudSpeechRecognitionRunnerImpl.class.getSimpleName());

    /**
     * Both tuning values come from the private "speech_recognition_runner" preferences, defaulting
     * to START_TIMING_DEFAULT (-1000 ms) and to barge-in enabled.
     */
    public LoudSpeechRecognitionRunnerImpl(Context context,
                                           int recognitionCount,
                                           long timeoutSpeechRecognition,
                                           HeadsetAudioController btManager,
                                           SpeechPresentationPlayer speechPresentationPlayer,
                                           boolean isStartingVoiceEnabled,
                                           Locale localeForAgentSpeech) {
        super(context, recognitionCount, timeoutSpeechRecognition);
        mLogger.trace("ctor() enter");
        mBtManager = btManager;
        mSpeechPresentationPlayer = speechPresentationPlayer;
        mIsStartingVoiceEnabled = isStartingVoiceEnabled;
        mLocaleForAgentSpeech = localeForAgentSpeech;
        // Offset in milliseconds added to the last action's duration. With the default of -1000,
        // recognition may open one second before that action ends, but only when barge-in is
        // allowed.
        mStartTiming = context.getSharedPreferences("speech_recognition_runner", Context.MODE_PRIVATE).getLong("start_timing", START_TIMING_DEFAULT);
        mIsBargeInEnabled = context.getSharedPreferences("speech_recognition_runner", Context.MODE_PRIVATE).getBoolean("barge_in", true);
        mExecutorService = Executors.newSingleThreadExecutor();
        mLogger.trace("ctor() leave");
    }

    /**
     * Returns -1 to mean "no decision yet" unless the duration is known (non-negative) and the
     * action is the last in the list; the caller ignores negative results.
     */
    private long getDelayForStartSpeechRecognition(long startTiming,
                                                   boolean canBargeIn,
                                                   boolean isBargeInEnabled,
                                                   List<ActionInfo> actionInfoList,
                                                   int actionIndex,
                                                   long actionDuration) {
        mLogger.trace("getDelayForStartSpeechRecognition(expectedStartTiming:{} canBargeIn:{} isBargeInEnabled:{} actionIndex:{}, actionType:{} actionDuration:{}) enter", startTiming, canBargeIn, isBargeInEnabled, actionIndex, actionInfoList.get(actionIndex).getType(), actionDuration);
        long delay = -1L;
        try {
            if (actionDuration < 0L) {
                mLogger.trace("getDelayForStartSpeechRecognition() actionDuration is not available");
            } else if (actionIndex != actionInfoList.size() - 1) {
                mLogger.trace("getDelayForStartSpeechRecognition() actionIndex is not {}", actionInfoList.size() - 1);
            } else {
                // Without barge-in, the lower bound is the whole duration, so recognition never
                // opens before the prompt ends. For example, duration 3000 and startTiming -1000
                // give max(3000, 2000) = 3000, while with barge-in they give max(0, 2000) = 2000.
                // A positive startTiming such as 500 gives 3500 either way.
                long adjustedStartTiming = canBargeIn && isBargeInEnabled ? 0 : actionDuration;
                delay = Math.max(adjustedStartTiming, actionDuration + startTiming);
            }
            return delay;
        } finally {
            mLogger.trace("getDelayForStartSpeechRecognition() leave {}", delay);
        }
    }

    /**
     * Picks the message key from two flags: first utterance and not restarting gives the default
     * or silent start, first utterance and restarting gives retry 1st, and later utterances give
     * start 2nd or retry 2nd. The work item carries empty text plus that key.
     */
    private PresenterTtsWorkItem getStartingSoundEffectsPresenterTtsWorkItem(boolean is1stUserUtterance, boolean isRestarting, boolean isStartingVoiceEnabled) {
        String sysResKey = "";
        try {
            mLogger.trace("getStartingSoundEffectsPresenterTtsWorkItem(is1stUserUtterance:{}, isRestarting:{}, isStartingVoiceEnabled:{}) enter", is1stUserUtterance, isRestarting, isStartingVoiceEnabled);
            if (is1stUserUtterance) {
                if (!isRestarting) {
                    sysResKey = isStartingVoiceEnabled ? "SYSTEM_VR_START_1ST_DEFAULT" : "SYSTEM_VR_START_1ST_SILENT";
                } else {
                    sysResKey = "SYSTEM_VR_RETRY_1ST";
                }
            } else {
                if (!isRestarting) {
                    sysResKey = "SYSTEM_VR_START_2ND";
                } else {
                    sysResKey = "SYSTEM_VR_RETRY_2ND";
                }
            }
            MessageKey messageKey = MessageKey.builder(sysResKey).build();
            PresenterTtsWorkItem presenterTtsWorkItem = new PresenterTtsWorkItem("");
            presenterTtsWorkItem.setMessageKey(messageKey);
            return presenterTtsWorkItem;
        } finally {
            mLogger.trace("getStartingSoundEffectsPresenterTtsWorkItem() leave sysResKey:\"{}\"", sysResKey);
        }
    }

    /**
     * Blocks the caller until the prompt task on its own new single-thread executor finishes. Any
     * interruption or task failure stops speech and is rethrown as a plain InterruptedException,
     * so the cause survives only in the trace log.
     */
    private void playStartingSoundEffects(final boolean isRestarting, final boolean isStartingVoiceEnabled, final MultiFilePlayer.ActionListener actionListener) throws InterruptedException {
        mLogger.trace("playStartingSoundEffects(isRestarting:{}, isStartingVoiceEnabled:{}) enter", isRestarting, isStartingVoiceEnabled);
        Future<Void> future = Executors.newSingleThreadExecutor().submit(new Callable<Void>() {
            @Override
            public Void call() throws TextToSpeechExEngineNotSelectedException, TextToSpeechExLanguageDataMissingException, TextToSpeechExSelectEngineInProgessException, TextToSpeechExSynthesisException, TextToSpeechExUnsupportedLocaleException, InterruptedException {
                mLogger.trace("playStartingSoundEffects(isRestarting:{}, isStartingVoiceEnabled:{}) run enter", isRestarting, isStartingVoiceEnabled);

                // The context supplies only the agent-speech locale; it has no presentation set,
                // and its end callback does nothing.
                mSpeechPresentationPlayer.setPresentationContext(new PresentationContext() {

                    @Override
                    public PresentationSet getPresentationSet() {
                        return null;
                    }

                    @Override
                    public void endPresentation(SAgentErrorCode sAgentErrorCode) {
                    }

                    @Override
                    public Locale getLocale() {
                        return mLocaleForAgentSpeech;
                    }
                });
                // A null previous recipe result marks the first user utterance of the dialog,
                // which selects the 1ST keys.
                boolean is1stUserUtterance = getSpeechRecognitionContext().getPreviousRecipeResult() == null;
                PresenterTtsWorkItem presenterTtsWorkItem = getStartingSoundEffectsPresenterTtsWorkItem(is1stUserUtterance, isRestarting, isStartingVoiceEnabled);
                CountDownLatch latch = new CountDownLatch(1);
                mSpeechPresentationPlayer.speakDoPresentationWorkItem(presenterTtsWorkItem, latch, new TextToSpeechExEngine.UtteranceCompletedCallback() {
                    @Override
                    public void onUtteranceCompleted(String utteranceId) {
                        mLogger.trace("playStartingSoundEffects() onUtteranceCompleted(utteranceId:{})", utteranceId);
                    }
                }, actionListener);
                // The await result is ignored, so after 10 seconds the task returns normally even
                // if the latch was never counted down.
                latch.await(STARTING_SOUND_EFFECTS_TIMEOUT, TimeUnit.MILLISECONDS);
                mLogger.trace("playStartingSoundEffects() run leave");
                return null;
            }
        });
        try {
            // When stopSpeechRecognition cancels mFuture with interruption, the thread waiting
            // here is interrupted, which leads to stopSpeak and the rethrow.
            future.get();
        } catch (InterruptedException | ExecutionException e) {
            Throwable cause = e.getCause();
            mLogger.trace("playStartingSoundEffects() caught {} cause:{}", e.getClass().getSimpleName(), cause == null ? null : cause.getClass().getSimpleName());
            mSpeechPresentationPlayer.stopSpeak();
            throw new InterruptedException();
        } finally {
            mLogger.trace("playStartingSoundEffects() leave");
        }
    }

    /**
     * Does not block the caller: all waiting happens inside the runnable posted to
     * DialogTaskExecutor.
     */
    private void startOrRestartSpeechRecognition(final boolean isRestarting, final boolean isStartingVoiceEnabled) {
        mLogger.trace("startOrRestartSpeechRecognition(isRestarting:{} isStartingVoiceEnabled:{}) enter", isRestarting, isStartingVoiceEnabled);
        DialogTaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                mLogger.trace("startOrRestartSpeechRecognition() run enter");

                Exception exception = null;
                try {
                    final boolean canBargeIn = mBtManager.isHeadsetAudioConnected();
                    mLogger.trace("startOrRestartSpeechRecognition() run startTiming:{} canBargeIn:{}, isBargeInEnabled:{}", mStartTiming, canBargeIn, mIsBargeInEnabled);
                    // Written on the playback side and read on the dialog thread. It stays 0 if no
                    // last action with a known duration is reported, and recognition then starts
                    // as soon as the latch opens.
                    final AtomicLong delayForStartSpeechRecognition = new AtomicLong(0L);
                    final CountDownLatch latch = new CountDownLatch(1);
                    Future<Void> future;
                    synchronized (mFutureSync) {
                        mFuture = mExecutorService.submit(new Callable<Void>() {
                            @Override
                            public Void call() throws InterruptedException {
                                try {
                                    mLogger.trace("startOrRestartSpeechRecognition() run call enter");
                                    playStartingSoundEffects(isRestarting, isStartingVoiceEnabled, new MultiFilePlayer.ActionListener() {
                                        @Override
                                        public void onAction(List<ActionInfo> actionInfoList, int actionIndex, long actionDuration) {
                                            // Only the last action yields a non-negative delay, so
                                            // earlier actions neither set the delay nor release
                                            // the latch.
                                            long delay = getDelayForStartSpeechRecognition(mStartTiming, canBargeIn, mIsBargeInEnabled, actionInfoList, actionIndex, actionDuration);
                                            if (0 <= delay) {
                                                delayForStartSpeechRecognition.set(delay);
                                                latch.countDown();
                                            }
                                        }
                                    });
                                } finally {
                                    // Also releases the latch when playback ends or fails without
                                    // a qualifying action, so the dialog thread stops waiting
                                    // early; a second countDown has no effect.
                                    latch.countDown();
                                    mLogger.trace("startOrRestartSpeechRecognition() run call leave");
                                }
                                return null;
                            }
                        });
                        // Kept locally because the finally block clears mFuture, and the
                        // cancellation check below must still see this task's Future.
                        future = mFuture;
                    }
                    // Waits at most 10 seconds for the delay to be known and ignores the timeout,
                    // then sleeps from that moment. For example, a last action of 3000 ms without
                    // barge-in sleeps 3000 ms after the callback.
                    latch.await(STARTING_SOUND_EFFECTS_TIMEOUT, TimeUnit.MILLISECONDS);
                    Thread.sleep(delayForStartSpeechRecognition.get());
                    // Cancelling the future does not interrupt this thread, so a stop during the
                    // wait or the sleep is noticed only here.
                    if (future.isCancelled()) {
                        throw new CancellationException();
                    }
                } catch (CancellationException | InterruptedException | RejectedExecutionException e) {
                    exception = e;
                    mLogger.debug("startOrRestartSpeechRecognition() run {}", e);
                } finally {
                    synchronized (mFutureSync) {
                        mFuture = null;
                    }
                }

                // No exception starts or restarts recognition. Cancellation or interruption ends
                // it with SERVICE_INTERRUPTED_EXCEPTION. A rejected submission does neither.
                if (exception == null) {
                    if (!isRestarting) {
                        // The superclass method is called directly so that this class's override
                        // does not replay the prompt.
                        LoudSpeechRecognitionRunnerImpl.super.startSpeechRecognition();
                    } else {
                        LoudSpeechRecognitionRunnerImpl.super.restartSpeechRecognition();
                    }
                } else if (exception instanceof CancellationException || exception instanceof InterruptedException) {
                    endSpeechRecognition(SAgentErrorCode.SERVICE_INTERRUPTED_EXCEPTION, null);
                }
                mLogger.trace("startOrRestartSpeechRecognition() run leave");
            }
        });
        mLogger.trace("startOrRestartSpeechRecognition() leave");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onError(final SpeechRecognizerEx.Error errorReason) {
        mLogger.trace("onError({}) enter", errorReason);
        // The superclass handling is reached only after two successive submissions to
        // DialogTaskExecutor, not on the thread that reported the error.
        DialogTaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                mLogger.trace("onError({}) run enter", errorReason);
                DialogTaskExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        mLogger.trace("onError({}) run run enter", errorReason);
                        LoudSpeechRecognitionRunnerImpl.super.onError(errorReason);
                        mLogger.trace("onError() run run leave");
                    }
                });
                mLogger.trace("onError() run leave");
            }
        });
        mLogger.trace("onError() leave");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void restartSpeechRecognition() {
        mLogger.trace("restartSpeechRecognition() enter");
        // Starting voice is always off for a restart; the key choice for a restart ignores that
        // flag anyway.
        startOrRestartSpeechRecognition(true, false);
        mLogger.trace("restartSpeechRecognition() leave");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void startSpeechRecognition() {
        mLogger.trace("startSpeechRecognition() enter");
        // A fresh start uses the configured starting-voice setting, which only affects the
        // first-utterance key.
        startOrRestartSpeechRecognition(false, mIsStartingVoiceEnabled);
        mLogger.trace("startSpeechRecognition() leave");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void stopSpeechRecognition() {
        mLogger.trace("stopSpeechRecognition() enter");
        // Cancelling under the lock ensures that the Future being cancelled is the one the dialog
        // runnable will check; interrupting it also stops any prompt in progress.
        synchronized (mFutureSync) {
            if (mFuture != null) {
                mFuture.cancel(true);
            }
        }
        // Shuts down after the cancel, so a task already queued is discarded rather than started.
        // Any later start on this instance is rejected at submission.
        mExecutorService.shutdownNow();
        super.stopSpeechRecognition();
        mLogger.trace("stopSpeechRecognition() leave");
    }

}
