/*
 * Runs text-to-speech requests on the RensaVio native engine, one at a time, on a private
 * background thread. Speak, synthesize-to-file and silence requests become runnables that are
 * recorded in a shared list and posted to the thread's handler. Each runnable stores its current
 * abortable task in mFunction while it runs, reports the result to the caller's UtteranceCallback,
 * then clears mFunction and removes itself from the list. stop() uses that shared state: it
 * cancels runnables that have not started and aborts the task that is running.
 */
package com.velnenor.agent.asset.common.text_to_speech_ex.rensavio;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.rensavio.cerevoice_eng.SWIGTYPE_p_CPRCEN_engine;
import com.google.common.base.Preconditions;
import com.velnenor.agent.asset.common.text_to_speech_ex.EngineType;
import com.velnenor.agent.asset.common.text_to_speech_ex.AbortableTask;
import com.velnenor.agent.asset.common.text_to_speech_ex.AudioPlaybackTask;
import com.velnenor.agent.asset.common.text_to_speech_ex.LocaleRatioMapper;
import com.velnenor.agent.asset.common.text_to_speech_ex.SleepTask;
import com.velnenor.agent.asset.common.text_to_speech_ex.TextToSpeechExEngine;
import com.velnenor.agent.asset.common.text_to_speech_ex.TextToSpeechExEngineBase;
import com.velnenor.agent.asset.common.text_to_speech_ex.TextToSpeechExErrorCode;
import com.velnenor.agent.asset.common.text_to_speech_ex.TextToSpeechExLanguageDataMissingException;
import com.velnenor.agent.asset.common.text_to_speech_ex.TextToSpeechExSpeakParam;
import com.velnenor.agent.asset.common.text_to_speech_ex.UtteranceCallback;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutionException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A text to speech inner engine for the RensaVio.
 */
public final class RensavioTextToSpeechExEngine extends TextToSpeechExEngineBase {

    private static final Logger LOGGER = LoggerFactory.getLogger(RensavioTextToSpeechExEngine.class.getSimpleName());
    private final Context mContext;
    private final Locale mLocale;
    /**
     * Gives the playback volume for the engine's locale; SpeakRunnable reads it each time it
     * starts playback.
     */
    private final LocaleRatioMapper mMediaPlayerVolumes = new RensavioTextToSpeechExEngineMediaPlayerVolumes();
    /**
     * The single worker thread that runs every queued request, so requests run one after another
     * in the order they were posted.
     */
    private final HandlerThread mHandlerThreadForQueueing = new HandlerThread(getClass().getName());
    /**
     * Bound to the worker thread's looper in the constructor, so that thread must be started
     * first.
     */
    private final Handler mHandlerForQueueing;
    /**
     * Holds runnables that are posted but not yet finished, so stop() can take back the pending
     * ones; guarded by synchronizing on the list itself.
     */
    private final List<Runnable> mQueueingRunnables = new ArrayList<Runnable>();
    /**
     * Lock that guards writes to mFunction, and stop()'s read of it, between the worker thread and
     * callers of stop().
     */
    private final Object mFunctionSync = new Object();
    /**
     * The task the worker thread is running now, or null between tasks; a runnable sets it before
     * each execute() and clears it in its finally block.
     */
    private AbortableTask mFunction;

    static {
        LOGGER.debug("static ctor() enter");
        // The native RensaVio library is loaded once, when the class loads, before any instance
        // can call into it.
        System.loadLibrary("cerevoice_eng");
        LOGGER.debug("static ctor() leave");
    }

    /**
     * The network flag is not read here; the listener is told the engine is available without any
     * check of voice data.
     */
    public RensavioTextToSpeechExEngine(Context context, String voice, String language, String country, String variant, final boolean bNetworkConnectionRequired, final TextToSpeechExEngine.StateListener onInitListener) throws TextToSpeechExLanguageDataMissingException {
        super(context, voice, language, country, variant);
        try {
            LOGGER.debug("<{}>ctor() enter", Integer.toHexString(hashCode()));

            mContext = context;
            // Fixed at construction and used later as the key for the playback volume.
            mLocale = getLocaleFromVoiceProperties();

            // The thread has to be started before getLooper() is called on the next line, or no
            // looper is ready to bind the handler to.
            mHandlerThreadForQueueing.start();
            mHandlerForQueueing = new Handler(mHandlerThreadForQueueing.getLooper());

            // The engine package name is taken from the package of the generated RensaVio binding
            // class.
            setEnginePackageName(SWIGTYPE_p_CPRCEN_engine.class.getPackage().getName());

            // Posting to the main looper means the listener is called on the main thread, some
            // time after construction, and never from inside this constructor.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    onInitListener.onAvailabilityChanged(true);
                }
            });
        } finally {
            LOGGER.debug("<{}>ctor() leave", Integer.toHexString(hashCode()));
        }
    }

    @Override
    public EngineType getEngineType() {
        return EngineType.RENSAVIO;
    }

    /**
     * Stops current and pending work, then ends the worker thread. quit() drops any messages still
     * queued, and join() blocks until the running runnable, if any, has finished its finally
     * block. If the join is interrupted, only a log line is written and shutdown returns without
     * waiting.
     */
    @Override
    public void shutdown() {
        LOGGER.debug("<{}>shutdown() enter", Integer.toHexString(hashCode()));
        stop();
        mHandlerThreadForQueueing.quit();
        try {
            mHandlerThreadForQueueing.join();
        } catch (InterruptedException e) {
            LOGGER.info("<{}>shutdown() HandlerThread join interrupted", Integer.toHexString(hashCode()));
        }
        LOGGER.debug("<{}>shutdown() leave", Integer.toHexString(hashCode()));
    }

    public void startPlaySilence(long durationInMs, String utteranceUniqueId, UtteranceCallback utteranceProgressListener) {
        LOGGER.debug("<{}>startPlaySilence(duration:{}, utteranceId:\"{}\") leave", Integer.toHexString(hashCode()), durationInMs, utteranceUniqueId);
        // A zero duration is allowed; a negative one throws IllegalArgumentException before
        // anything is queued.
        Preconditions.checkArgument(0 <= durationInMs);

        // Silence joins the same queue as speech, so it keeps its place between the utterances
        // around it.
        queueRunnable(new PlaySilenceRunnable(durationInMs, utteranceUniqueId, utteranceProgressListener));
        LOGGER.debug("<{}>startPlaySilence() leave", Integer.toHexString(hashCode()));
    }

    /**
     * The param argument is not used; only the sentence, stream type and callback reach the
     * runnable.
     */
    @Override
    public void startSpeak(String sentence, TextToSpeechExSpeakParam param, int streamType, String utteranceUniqueId, UtteranceCallback utteranceProgressListener) {
        LOGGER.debug("<{}>startSpeak(sentence:\"{}\", streamType:{}, utteranceId:\"{}\") enter", Integer.toHexString(hashCode()), sentence, streamType, utteranceUniqueId);

        queueRunnable(new SpeakRunnable(sentence, streamType, utteranceUniqueId, utteranceProgressListener));
        LOGGER.debug("<{}>startSpeak() leave", Integer.toHexString(hashCode()));
    }

    /**
     * Writes the audio to filePathName without playing it. The file is not removed afterwards,
     * unlike the temporary file used for speaking.
     */
    @Override
    public void startSynthesizeToFile(String sentence, TextToSpeechExSpeakParam param, String filePathName, String utteranceUniqueId, UtteranceCallback utteranceProgressListener) {
        LOGGER.debug("<{}>startSynthesizeToFile(sentence:\"{}\", filePathName:\"{}\", utteranceId:\"{}\") enter", Integer.toHexString(hashCode()), sentence, filePathName, utteranceUniqueId);

        queueRunnable(new SynthesizeToFileRunnable(sentence, filePathName, utteranceUniqueId, utteranceProgressListener));
        LOGGER.debug("<{}>startSynthesizeToFile() leave", Integer.toHexString(hashCode()));
    }

    /**
     * Cancels in two steps. First, every runnable that has not started is taken off the handler
     * and the list is emptied, so none of them runs or sends a callback. Then the running task, if
     * any, is aborted. Example: if A is running and B and C are queued, B and C are dropped, A is
     * aborted, and A's own catch blocks report the stop.
     */
    @Override
    public void stop() {
        LOGGER.debug("<{}>stop() enter", Integer.toHexString(hashCode()));

        synchronized (mQueueingRunnables) {
            for (final Runnable queueingRunnable : mQueueingRunnables) {
                LOGGER.debug("<{}>stop() removeCallbacks()", Integer.toHexString(hashCode()));
                // For the runnable that is running now this call has no effect, because the
                // handler only removes messages that have not been delivered.
                mHandlerForQueueing.removeCallbacks(queueingRunnable);
            }
            mQueueingRunnables.clear();
        }

        // Reads mFunction under the same lock the runnables use to write it, so it sees either the
        // current task or null, never a stale value.
        synchronized (mFunctionSync) {
            if (null != mFunction) {
                LOGGER.debug("<{}>stop() mFunction.abort()", Integer.toHexString(hashCode()));
                mFunction.abort();
            }
        }
        LOGGER.debug("<{}>stop() leave", Integer.toHexString(hashCode()));
    }

    /**
     * Called from each runnable's finally block. If stop() has already emptied the list, the
     * remove finds nothing and does nothing.
     */
    private void disposeRunnable(final Runnable runnable) {
        synchronized (mQueueingRunnables) {
            mQueueingRunnables.remove(runnable);
        }
    }

    /**
     * The runnable goes into the list before it is posted, so it is already recorded when the
     * worker thread runs it.
     */
    private void queueRunnable(Runnable runnable) {
        synchronized (mQueueingRunnables) {
            mQueueingRunnables.add(runnable);
        }
        mHandlerForQueueing.post(runnable);
    }

    /**
     * Speaks by first synthesizing into a temporary WAV file and then playing that file. mFunction
     * moves from the synthesis task to the playback task, so stop() aborts whichever stage is
     * running.
     */
    private final class SpeakRunnable implements Runnable {
        private final String mSentence;
        private final int mStreamType;
        private final String mUtteranceId;
        private final UtteranceCallback mUtteranceProgressListener;

        SpeakRunnable(String sentence, int streamType, String utteranceId, UtteranceCallback utteranceProgressListener) {
            LOGGER.debug("<{}>SpeakRunnable#ctor(sentence:\"{}\", streamType:{}, utteranceId:\"{}\") enter", Integer.toHexString(hashCode()), sentence, streamType, utteranceId);

            mSentence = sentence;
            mStreamType = streamType;
            mUtteranceId = utteranceId;
            mUtteranceProgressListener = utteranceProgressListener;
            LOGGER.debug("<{}>SpeakRunnable#ctor() leave", Integer.toHexString(hashCode()));
        }

        /**
         * Every exit path ends in exactly one callback: onDone after playback, onStop for an
         * interrupt, or onError with a code chosen by the kind of failure.
         */
        @Override
        public void run() {
            File cacheFile = null;
            try {
                LOGGER.debug("<{}>SpeakRunnable#run() enter", Integer.toHexString(RensavioTextToSpeechExEngine.this.hashCode()));

                // The temporary file is made in the app's cache directory and deleted in the
                // finally block, whether the run succeeds or fails.
                cacheFile = File.createTempFile(RensavioTextToSpeechExEngine.class.getSimpleName(), ".wav", mContext.getCacheDir());

                synchronized (mFunctionSync) {
                    mFunction = new RensavioTextToSpeechExEngineFunctionSynthesizeToFile(getDataDir(), mSentence, cacheFile.getAbsolutePath());
                }
                // execute() is called on the field outside the lock; only this worker thread
                // writes the field, so it is still the task assigned just above.
                mFunction.execute();

                synchronized (mFunctionSync) {
                    // The same locale-based volume value is passed for both volume arguments.
                    mFunction = new AudioPlaybackTask(mContext, cacheFile.getAbsolutePath(), mStreamType, mMediaPlayerVolumes.get(mLocale), mMediaPlayerVolumes.get(mLocale));
                }
                mFunction.execute();

                // Reached only after both synthesis and playback return without throwing.
                mUtteranceProgressListener.onDone(mUtteranceId);

            } catch (InterruptedException e) {
                LOGGER.info("<{}>SpeakRunnable#run() InterruptedException", Integer.toHexString(RensavioTextToSpeechExEngine.this.hashCode()));
                // true is passed as the second argument for an interrupt here, just as for an
                // interrupt that arrives wrapped in an ExecutionException.
                mUtteranceProgressListener.onStop(mUtteranceId, true);
            } catch (ExecutionException e) {
                // The task's real failure is its cause. An interrupt counts as a stop, missing
                // language data maps to NOT_INSTALLED_YET, and any other cause, including null,
                // maps to GENERIC_OPERATION.
                final Throwable detail = e.getCause();
                if (detail instanceof InterruptedException) {
                    LOGGER.info("<{}>SpeakRunnable#run() ExecutionException(InterruptedException)", Integer.toHexString(RensavioTextToSpeechExEngine.this.hashCode()));
                    mUtteranceProgressListener.onStop(mUtteranceId, true);
                } else if (detail instanceof TextToSpeechExLanguageDataMissingException) {
                    LOGGER.info("<{}>SpeakRunnable#run() ExecutionException(TextToSpeechExLanguageDataMissingException)", Integer.toHexString(RensavioTextToSpeechExEngine.this.hashCode()));
                    mUtteranceProgressListener.onError(mUtteranceId, TextToSpeechExErrorCode.NOT_INSTALLED_YET);
                } else {
                    LOGGER.warn("<{}>SpeakRunnable#run() ExecutionException({})", Integer.toHexString(RensavioTextToSpeechExEngine.this.hashCode()), (null == detail) ? null : detail.getClass().getSimpleName());
                    mUtteranceProgressListener.onError(mUtteranceId, TextToSpeechExErrorCode.GENERIC_OPERATION);
                }
            } catch (IOException e) {
                LOGGER.info("<{}>SpeakRunnable#run() IOException", Integer.toHexString(RensavioTextToSpeechExEngine.this.hashCode()));
                // Covers failure to create the temporary file, reported as an OUTPUT error.
                mUtteranceProgressListener.onError(mUtteranceId, TextToSpeechExErrorCode.OUTPUT);
            } finally {
                // mFunction is cleared first, so a stop() that comes after this point has no
                // finished task to abort.
                synchronized (mFunctionSync) {
                    mFunction = null;
                }
                // A failed delete only logs a warning; the utterance result has already been
                // reported.
                if ((null != cacheFile) && !cacheFile.delete()) {
                    LOGGER.warn("<{}>SpeakRunnable#run() cacheFile.delete() failed", Integer.toHexString(RensavioTextToSpeechExEngine.this.hashCode()), getClass().getSimpleName());
                }
                // Runs last on every path, so the list only holds runnables that have not
                // finished.
                disposeRunnable(this);
                LOGGER.debug("<{}>SpeakRunnable#run() leave", Integer.toHexString(RensavioTextToSpeechExEngine.this.hashCode()));
            }
        }
    }

    /**
     * Synthesizes straight into the file path the caller gave, with a single task stage and no
     * playback step.
     */
    private final class SynthesizeToFileRunnable implements Runnable {
        private final String mSentence;
        private final String mFilePathName;
        private final String mUtteranceId;
        private final UtteranceCallback mUtteranceProgressListener;

        SynthesizeToFileRunnable(String sentence, String filePathName, String utteranceId, UtteranceCallback utteranceProgressListener) {
            LOGGER.debug("<{}>SynthesizeToFileRunnable#ctor(sentence:\"{}\", filePathName:\"{}\", utteranceId:\"{}\") enter", Integer.toHexString(hashCode()), sentence, filePathName, utteranceId);

            mSentence = sentence;
            mFilePathName = filePathName;
            mUtteranceId = utteranceId;
            mUtteranceProgressListener = utteranceProgressListener;
            LOGGER.debug("<{}>SynthesizeToFileRunnable#ctor() leave", Integer.toHexString(hashCode()));
        }

        /**
         * Uses the same cause-to-callback mapping as SpeakRunnable, but has no IOException branch
         * and no temporary file to clean up.
         */
        @Override
        public void run() {
            try {
                LOGGER.debug("<{}>SynthesizeToFileRunnable#run() enter", Integer.toHexString(RensavioTextToSpeechExEngine.this.hashCode()));

                synchronized (mFunctionSync) {
                    // Synthesis reads from getDataDir(), the same data directory that
                    // SpeakRunnable uses.
                    mFunction = new RensavioTextToSpeechExEngineFunctionSynthesizeToFile(getDataDir(), mSentence, mFilePathName);
                }
                mFunction.execute();

                // Reached only after synthesis returns without throwing; the output file is left
                // in place for the caller.
                mUtteranceProgressListener.onDone(mUtteranceId);

            } catch (InterruptedException e) {
                LOGGER.info("<{}>SynthesizeToFileRunnable#run() InterruptedException", Integer.toHexString(RensavioTextToSpeechExEngine.this.hashCode()));
                mUtteranceProgressListener.onStop(mUtteranceId, true);
            } catch (ExecutionException e) {
                final Throwable detail = e.getCause();
                if (detail instanceof InterruptedException) {
                    LOGGER.info("<{}>SynthesizeToFileRunnable#run() ExecutionException(InterruptedException)", Integer.toHexString(RensavioTextToSpeechExEngine.this.hashCode()));
                    mUtteranceProgressListener.onStop(mUtteranceId, true);
                } else if (detail instanceof TextToSpeechExLanguageDataMissingException) {
                    LOGGER.info("<{}>SynthesizeToFileRunnable#run() ExecutionException(TextToSpeechExLanguageDataMissingException)", Integer.toHexString(RensavioTextToSpeechExEngine.this.hashCode()));
                    mUtteranceProgressListener.onError(mUtteranceId, TextToSpeechExErrorCode.NOT_INSTALLED_YET);
                } else {
                    LOGGER.warn("<{}>SynthesizeToFileRunnable#run() ExecutionException({})", Integer.toHexString(RensavioTextToSpeechExEngine.this.hashCode()), (null == detail) ? null : detail.getClass().getSimpleName());
                    mUtteranceProgressListener.onError(mUtteranceId, TextToSpeechExErrorCode.GENERIC_OPERATION);
                }
            } finally {
                // Cleared before disposal so that stop() never aborts a task that has already
                // finished.
                synchronized (mFunctionSync) {
                    mFunction = null;
                }

                disposeRunnable(this);
                LOGGER.debug("<{}>SynthesizeToFileRunnable#run() leave", Integer.toHexString(RensavioTextToSpeechExEngine.this.hashCode()));
            }
        }
    }

    /**
     * Fills a gap of a set length by sleeping on the worker thread. This holds back the next
     * queued request without producing any audio.
     */
    private final class PlaySilenceRunnable implements Runnable {

        private final long mDuration;
        private final String mUtteranceId;
        private final UtteranceCallback mUtteranceProgressListener;

        PlaySilenceRunnable(long duration, String utteranceId, UtteranceCallback utteranceProgressListener) {
            LOGGER.debug("<{}>PlaySilenceRunnable#ctor(duration:{}, utteranceId:\"{}\") leave", Integer.toHexString(hashCode()), duration, utteranceId);

            mDuration = duration;
            mUtteranceId = utteranceId;
            mUtteranceProgressListener = utteranceProgressListener;
            LOGGER.debug("<{}>PlaySilenceRunnable#ctor() leave", Integer.toHexString(hashCode()));
        }

        @Override
        public void run() {
            try {
                LOGGER.debug("<{}>PlaySilenceRunnable#run() enter", Integer.toHexString(RensavioTextToSpeechExEngine.this.hashCode()));
                synchronized (mFunctionSync) {
                    // Storing the sleep in mFunction lets stop() end the silence early, in the
                    // same way it aborts speech.
                    mFunction = new SleepTask(mDuration);
                }
                // Blocks the worker thread for about mDuration milliseconds unless the task is
                // aborted first.
                mFunction.execute();

                mUtteranceProgressListener.onDone(mUtteranceId);

            } catch (InterruptedException e) {
                LOGGER.info("<{}>PlaySilenceRunnable#run() InterruptedException", Integer.toHexString(RensavioTextToSpeechExEngine.this.hashCode()));
                mUtteranceProgressListener.onStop(mUtteranceId, true);
            } catch (ExecutionException e) {
                final Throwable detail = e.getCause();
                if (detail instanceof InterruptedException) {
                    LOGGER.info("<{}>PlaySilenceRunnable#run() ExecutionException(InterruptedException)", Integer.toHexString(RensavioTextToSpeechExEngine.this.hashCode()));
                    mUtteranceProgressListener.onStop(mUtteranceId, true);
                } else {
                    LOGGER.warn("<{}>PlaySilenceRunnable#run() ExecutionException({})", Integer.toHexString(RensavioTextToSpeechExEngine.this.hashCode()), (null == detail) ? null : detail.getClass().getSimpleName());
                    // Silence loads no language data, so there is no NOT_INSTALLED_YET branch
                    // here; any failure other than an interrupt is reported as GENERIC_OPERATION.
                    mUtteranceProgressListener.onError(mUtteranceId, TextToSpeechExErrorCode.GENERIC_OPERATION);
                }
            } finally {
                synchronized (mFunctionSync) {
                    mFunction = null;
                }
                disposeRunnable(this);
                LOGGER.debug("<{}>PlaySilenceRunnable#run() leave", Integer.toHexString(RensavioTextToSpeechExEngine.this.hashCode()));
            }
        }
    }
}
