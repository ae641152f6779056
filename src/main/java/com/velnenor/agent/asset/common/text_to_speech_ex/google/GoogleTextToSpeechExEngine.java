/*
 * Wraps an Android TextToSpeech instance bound to the Google TTS package, and reports through the
 * given StateListener whether it became usable once the asynchronous init has finished and the
 * progress listener is installed. Speaking happens in two stages: startSpeak synthesizes the
 * sentence into a temporary wav file in the cache dir, then SpeakUtteranceProgressListener plays
 * that file through an AudioPlaybackTask and deletes it when synthesis is done. Framework progress
 * events arrive at UtteranceProgressListenerImpl, which hands them to the base class's callbacks
 * keyed by utterance id. The current playback task is shared between the callback thread and
 * stop() under mFunctionSync, so stop() can halt either stage.
 */
package com.velnenor.agent.asset.common.text_to_speech_ex.google;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import com.velnenor.agent.asset.common.text_to_speech_ex.AbortableTask;
import com.velnenor.agent.asset.common.text_to_speech_ex.AudioPlaybackTask;
import com.velnenor.agent.asset.common.text_to_speech_ex.EngineType;
import com.velnenor.agent.asset.common.text_to_speech_ex.TextToSpeechExEngine;
import com.velnenor.agent.asset.common.text_to_speech_ex.TextToSpeechExEngineBase;
import com.velnenor.agent.asset.common.text_to_speech_ex.TextToSpeechExErrorCode;
import com.velnenor.agent.asset.common.text_to_speech_ex.TextToSpeechExLanguageDataMissingException;
import com.velnenor.agent.asset.common.text_to_speech_ex.TextToSpeechExSpeakParam;
import com.velnenor.agent.asset.common.text_to_speech_ex.TextToSpeechExSynthesisException;
import com.velnenor.agent.asset.common.text_to_speech_ex.TextToSpeechExUnsupportedLocaleException;
import com.velnenor.agent.asset.common.text_to_speech_ex.UtteranceCallback;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Text-to-speech engine backed by the Google TTS engine.
 */
public final class GoogleTextToSpeechExEngine
        extends TextToSpeechExEngineBase {

    /**
     * These defaults apply when params is null or has no "speed" or "pitch" entry; 1.0 is the
     * normal rate and pitch for Android TextToSpeech.
     */
    private static final float SPEED_DEFAULT_VALUE = 1.0f;
    private static final float PITCH_DEFAULT_VALUE = 1.0f;

    /**
     * Passed to the TextToSpeech constructor to ask for this engine package rather than the
     * device's default engine.
     */
    private static final String GOOGLE_TTS_PACKAGE_NAME =
            "com.google.android.tts";

    private final Logger mLogger = LoggerFactory.getLogger(
            GoogleTextToSpeechExEngine.class.getSimpleName());

    private final Context mContext;

    private final Locale mLocale;

    /**
     * Lock for mFunction. onDone sets and clears it on the callback thread, and stop() reads it on
     * the caller's thread.
     */
    private final Object mFunctionSync = new Object();

    /**
     * Volatile so that the constructor's assignment is visible to callbacks that may run on other
     * threads.
     */
    private volatile TextToSpeech mTextToSpeech;

    /**
     * Playback task for the current utterance. It is non-null only while onDone is playing a
     * synthesized file, which is what lets stop() abort playback.
     */
    private AbortableTask mFunction;

    /**
     * Simple constructor.
     *
     * @param context the context of the service
     * @param configurationFilePath configuration file path
     * @param voiceDataPath voice data path
     * @param voiceId voice id
     * @param locale the locale for the voice to be used
     * @param checkData check data flag
     * @param onInitListener listener for engine state changes
     * @exception TextToSpeechExLanguageDataMissingException language data not found on device
     */
    public GoogleTextToSpeechExEngine(
            final Context context
            , final String configurationFilePath
            , final String voiceDataPath
            , final String voiceId
            , final String locale
            , final boolean checkData
            , final TextToSpeechExEngine.StateListener onInitListener)
            throws TextToSpeechExLanguageDataMissingException {
        super(context, configurationFilePath, voiceDataPath, voiceId, locale);

        mLogger.trace("<{}>ctor({}) enter", Integer.toHexString(hashCode()), voiceId);

        mContext = context;

        // Resolved once after the superclass has been set up, then reused for every availability
        // check and setLanguage call.
        mLocale = getLocaleFromVoiceProperties();

        mLogger.trace(
                "<{}>ctor() mLocale:{}", Integer.toHexString(hashCode()), mLocale);

        // The latch keeps onInit from using mTextToSpeech before it has been assigned.
        final CountDownLatch latch = new CountDownLatch(1);
        // The engine binds asynchronously, so onInit may fire before this assignment has finished;
        // the latch below covers that window.
        mTextToSpeech = new TextToSpeech(
                mContext
                , new TextToSpeech.OnInitListener() {
                    @Override
                    public void onInit(final int status) {
                        mLogger.trace(
                                "<{}>ctor()$onInit({}) enter"
                                , Integer.toHexString(GoogleTextToSpeechExEngine.this.hashCode()), status);

                        // Availability is reported true only if the engine status is SUCCESS and
                        // the progress listener was installed; any other path reports false.
                        boolean isSuccess = false;
                        if (status == TextToSpeech.SUCCESS) {
                            isSuccess = true;
                        }

                        if (isSuccess) {
                            try {
                                // Blocks until the constructor counts down right after assigning
                                // mTextToSpeech, so the field is non-null on the next line.
                                latch.await();

                                // The listener must be in place before the engine is reported as
                                // available; without it, no done or error events would reach the
                                // registered callbacks.
                                final int result =
                                        mTextToSpeech.setOnUtteranceProgressListener(
                                                new UtteranceProgressListenerImpl());
                                if (result != TextToSpeech.SUCCESS) {
                                    mLogger.debug(
                                            "<{}>ctor()$onInit() mTextToSpeech.setOnUtteranceProgres"
                                            + "sListener() failed"
                                            , Integer.toHexString(GoogleTextToSpeechExEngine.this.hashCode()));
                                    isSuccess = false;
                                }
                            } catch (final InterruptedException e) {
                                // An interrupted wait is treated like a failed init, so the
                                // listener is told the engine is unavailable.
                                mLogger.debug(
                                        "<{}>ctor()$onInit() mTextToSpeech.setOnUtteranceProgressLis"
                                        + "tener() interrupted"
                                        , Integer.toHexString(GoogleTextToSpeechExEngine.this.hashCode()));
                                isSuccess = false;
                            }
                        }

                        // Called once per onInit with the combined result. A non-SUCCESS status
                        // skips the listener setup and reports false directly.
                        onInitListener.onAvailabilityChanged(isSuccess);

                        mLogger.trace(
                                "<{}>ctor()$onInit() leave succeeded:{}"
                                , Integer.toHexString(GoogleTextToSpeechExEngine.this.hashCode()), isSuccess);
                    }
                }
                , GOOGLE_TTS_PACKAGE_NAME);
        // Released only after mTextToSpeech has been assigned, which unblocks the await in onInit.
        latch.countDown();

        // Records the package name that getDefaultEngine() returns for this TextToSpeech instance.
        setEnginePackageName(mTextToSpeech.getDefaultEngine());

        mLogger.trace("<{}>ctor() leave", Integer.toHexString(hashCode()));
    }

    /**
     * Callback that plays the synthesized file once synthesis is done.
     */
    private final class SpeakUtteranceProgressListener extends UtteranceCallback {

        /**
         * Temporary wav file written by synthesis. It belongs to this listener, which deletes it
         * at the end of onDone.
         */
        private final File synthesizedFile;

        private final int mStreamType;

        private final String mUtteranceId;

        private final UtteranceCallback delegate;

        /**
         * Simple constructor.
         *
         * @param streamType the playback stream type
         * @param utteranceId the utterance unique id
         * @param delegate UtteranceCallback to forward callbacks to
         * @param synthesizedFile the synthesized file to be played later
         */
        SpeakUtteranceProgressListener(final int streamType
                , final String utteranceId
                , final UtteranceCallback delegate
                , final File synthesizedFile) {
            mLogger.trace("<{}>SpeakUtteranceProgressListener#ctor() enter"
                    , Integer.toHexString(GoogleTextToSpeechExEngine.this.hashCode()));

            mStreamType = streamType;
            mUtteranceId = utteranceId;
            this.delegate = delegate;
            this.synthesizedFile = synthesizedFile;

            mLogger.trace("<{}>SpeakUtteranceProgressListener#ctor() leave"
                    , Integer.toHexString(GoogleTextToSpeechExEngine.this.hashCode()));
        }

        /**
         * Maps failures of the playback task to the caller's callback. An interruption, whether
         * direct or wrapped as the cause of an ExecutionException, becomes onStop(id, true). Any
         * other ExecutionException becomes a GENERIC_OPERATION error. Any other input, null
         * included, is only logged.
         */
        private void handleException(final Exception e) {
            final Throwable cause = e == null ? null : e.getCause();
            mLogger.debug(
                    "<{}>SpeakUtteranceProgressListener#handleException(e:\"{}\" cause:\"{}\")"
                    , Integer.toHexString(GoogleTextToSpeechExEngine.this.hashCode())
                    , e
                    , cause);

            if (e instanceof InterruptedException
                    || (e instanceof ExecutionException
                    && cause instanceof InterruptedException)) {
                delegate.onStop(mUtteranceId, true);
            } else if (e instanceof ExecutionException) {
                delegate.onError(
                        mUtteranceId, TextToSpeechExErrorCode.GENERIC_OPERATION);
            }
        }

        /**
         * A synthesis error goes straight to the caller's callback, and no playback is attempted.
         */
        @Override
        public void onError(final String utteranceId, final TextToSpeechExErrorCode errorCode) {
            mLogger.trace(
                    "<{}>SpeakUtteranceProgressListener#onError({}) enter"
                    , Integer.toHexString(GoogleTextToSpeechExEngine.this.hashCode()), errorCode);

            delegate.onError(utteranceId, errorCode);

            mLogger.trace(
                    "<{}>SpeakUtteranceProgressListener#onError() enter"
                    , Integer.toHexString(GoogleTextToSpeechExEngine.this.hashCode()));
        }

        /**
         * Runs when synthesis into the file has finished. Playback happens synchronously on this
         * callback thread, and the caller gets onDone only after execute() returns normally.
         */
        @Override
        public void onDone(final String utteranceId) {
            try {
                mLogger.trace(
                        "<{}>SpeakUtteranceProgressListener#onDone() enter"
                        , Integer.toHexString(GoogleTextToSpeechExEngine.this.hashCode()));
                // Publishing the task under the lock lets a concurrent stop() see it and abort it.
                synchronized (mFunctionSync) {
                    mFunction = new AudioPlaybackTask(
                            mContext
                            , synthesizedFile.getAbsolutePath()
                            , mStreamType
                            , 1.0f
                            , 1.0f);
                }
                // Called outside the lock so that stop() can take mFunctionSync and abort the task
                // while playback is running.
                mFunction.execute();

                delegate.onDone(utteranceId);
            } catch (final InterruptedException | ExecutionException e) {
                handleException(e);
            } finally {
                // Cleared whatever the outcome, so a later stop() does not abort a task that has
                // already ended.
                synchronized (mFunctionSync) {
                    mFunction = null;
                }

                // The temp file is removed after playback, whether it succeeded or failed. A
                // failed delete is only logged.
                if (!synthesizedFile.delete()) {
                    mLogger.debug(
                            "<{}>SpeakUtteranceProgressListener#onDone() mSynthesizedFile.delete() fail"
                            + "ed", Integer.toHexString(GoogleTextToSpeechExEngine.this.hashCode()));
                }

                mLogger.trace(
                        "<{}>SpeakUtteranceProgressListener#onDone() leave"
                        , Integer.toHexString(GoogleTextToSpeechExEngine.this.hashCode()));
            }
        }
    }

    /**
     * Callback to listen events of utterance.
     */
    private final class UtteranceProgressListenerImpl extends UtteranceProgressListener {
        UtteranceProgressListenerImpl() {
            super();
            mLogger.trace("<{}>UtteranceProgressListenerImpl#ctor() enter"
                    , Integer.toHexString(GoogleTextToSpeechExEngine.this.hashCode()));
            mLogger.trace("<{}>UtteranceProgressListenerImpl#ctor() leave"
                    , Integer.toHexString(GoogleTextToSpeechExEngine.this.hashCode()));
        }

        @Override
        public void onError(final String uniqueUtteranceId) {
            // Only called before API 21; later errors are reported through onError(String, int)
            removeAndCallbackUtteranceProgressListenerOnError(
                    uniqueUtteranceId, TextToSpeechExErrorCode.GENERIC_OPERATION);
        }

        /**
         * Completion of any utterance, whether synthesis or silence, is routed by id to the
         * callback registered for it.
         */
        @Override
        public void onDone(final String uniqueUtteranceId) {
            mLogger.trace("<{}>UtteranceProgressListenerImpl#onDone(uniqueUtteranceId:{}) enter"
                    , Integer.toHexString(GoogleTextToSpeechExEngine.this.hashCode()), uniqueUtteranceId);

            removeAndCallbackUtteranceProgressListenerOnDone(uniqueUtteranceId);

            mLogger.trace("<{}>UtteranceProgressListenerImpl#onDone() leave"
                    , Integer.toHexString(GoogleTextToSpeechExEngine.this.hashCode()));
        }

        /**
         * The framework's integer error code is converted to TextToSpeechExErrorCode before the
         * registered callback is notified.
         */
        @Override
        public void onError(final String uniqueUtteranceId, final int errorCode) {
            mLogger.trace(
                    "<{}>UtteranceProgressListenerImpl#onError(uniqueUtteranceId:{}) enter"
                    , Integer.toHexString(GoogleTextToSpeechExEngine.this.hashCode()), uniqueUtteranceId);

            removeAndCallbackUtteranceProgressListenerOnError(
                    uniqueUtteranceId, TextToSpeechExErrorCode.fromCode(errorCode));

            mLogger.trace(
                    "<{}>UtteranceProgressListenerImpl#onError() leave"
                    , Integer.toHexString(GoogleTextToSpeechExEngine.this.hashCode()));
        }

        /**
         * Start events are not forwarded, so callers only ever see done, error or stop.
         */
        @Override
        public void onStart(final String uniqueUtteranceId) {
            mLogger.trace("<{}>UtteranceProgressListenerImpl#onStart(uniqueUtteranceId:{}) enter"
                    , Integer.toHexString(GoogleTextToSpeechExEngine.this.hashCode()), uniqueUtteranceId);

            // Do nothing

            mLogger.trace("<{}>UtteranceProgressListenerImpl#onStart() leave"
                    , Integer.toHexString(GoogleTextToSpeechExEngine.this.hashCode()));
        }
    }

    /**
     * Maps Android availability codes to exceptions. With LANG_NOT_SUPPORTED = -2 and
     * LANG_MISSING_DATA = -1, a result of -2 or lower throws the unsupported-locale exception, -1
     * throws the missing-data exception, and 0 or higher passes.
     */
    private void checkLanguageAvailability(final Locale locale)
            throws TextToSpeechExLanguageDataMissingException
                , TextToSpeechExUnsupportedLocaleException {
        final int isLanguageAvailable = mTextToSpeech.isLanguageAvailable(locale);
        mLogger.trace(
                "checkLanguageAvailability() locale:{} isLanguageAvailable:{}", locale, isLanguageAvailable);
        if (isLanguageAvailable <= TextToSpeech.LANG_NOT_SUPPORTED) {
            throw new TextToSpeechExUnsupportedLocaleException(
                    String.format("%s %s", getClass().getSimpleName(), locale.toString()));
        } else if (isLanguageAvailable == TextToSpeech.LANG_MISSING_DATA) {
            throw new TextToSpeechExLanguageDataMissingException(
                    String.format("%s %s", getClass().getSimpleName(), locale.toString()));
        }
    }

    @Override
    public EngineType getEngineType() {
        return EngineType.GOOGLE;
    }

    /**
     * After this call the TextToSpeech instance is released and cannot be used for further
     * requests.
     */
    @Override
    public void shutdown() {
        mLogger.trace("<{}>shutdown() enter", Integer.toHexString(hashCode()));

        // The listener is detached before the engine shuts down, so no more progress events reach
        // this object during teardown.
        final int result = mTextToSpeech.setOnUtteranceProgressListener(null);
        if (result != TextToSpeech.SUCCESS) {
            mLogger.debug(
                    "<{}>shutdown() setOnUtteranceProgressListener(null) fai"
                    + "led", Integer.toHexString(hashCode()));
        }
        mTextToSpeech.shutdown();

        mLogger.trace("<{}>shutdown() leave", Integer.toHexString(hashCode()));
    }

    /**
     * Queues silence of the given length behind any pending utterances (QUEUE_ADD). Its done or
     * error event reaches utteranceCallback through the same id-keyed registry used for synthesis.
     */
    public void startPlaySilence(
            long durationMillis
            , String utteranceId
            , UtteranceCallback utteranceCallback) {
        mLogger.trace(
                "<{}>startPlaySilence(duration:{} utteranceId:\"{}\") enter"
                , Integer.toHexString(hashCode()), durationMillis, utteranceId);

        // The registry is cleared before this request's callback is added.
        removeAllUtteranceProgressListeners();

        // The id returned by the registry replaces the one passed in, and the engine is given that
        // returned id.
        utteranceId = putUtteranceProgressListener(utteranceId, utteranceCallback);

        // Before API 21 the stream type and utterance id are passed in a params map.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            final HashMap<String, String> params = new HashMap<String, String>();
            // On old APIs the silence is tied to STREAM_MUSIC, whatever stream the caller uses for
            // speech.
            params.put(TextToSpeech.Engine.KEY_PARAM_STREAM, String.valueOf(AudioManager.STREAM_MUSIC));
            params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, utteranceId);
            mTextToSpeech.playSilence(durationMillis, TextToSpeech.QUEUE_ADD, params);
        } else {
            mTextToSpeech.playSilentUtterance(durationMillis, TextToSpeech.QUEUE_ADD, utteranceId);
        }

        mLogger.trace(
                "<{}>startPlaySilence() leave", Integer.toHexString(hashCode()));
    }

    /**
     * Synthesizes the sentence into a temporary file in the cache dir with
     * {@link #startSynthesizeToFile(String, TextToSpeechExSpeakParam, String, String, UtteranceCallback)},
     * then plays that file with the given stream type through
     * {@link com.velnenor.agent.asset.common.text_to_speech_ex.AudioPlaybackTask}.
     */
    @Override
    public void startSpeak(
            String sentence
            , TextToSpeechExSpeakParam params
            , int streamType
            , String uniqueUtteranceId
            , UtteranceCallback utteranceCallback) throws TextToSpeechExLanguageDataMissingException
                , TextToSpeechExSynthesisException, TextToSpeechExUnsupportedLocaleException {
        // An IOException from temp-file creation is rethrown as TextToSpeechExSynthesisException.
        // Locale exceptions from startSynthesizeToFile propagate unchanged.
        try {
            mLogger.trace(
                    "<{}>startSpeak(sentence:\"{}\" streamType:{} utteranceId:\"{}\") enter"
                    , Integer.toHexString(hashCode()), sentence, streamType, uniqueUtteranceId);

            // Synthesize into a temporary wav file, played back once synthesis is done
            final File synthesizedFile = File.createTempFile(
                    GoogleTextToSpeechExEngine.class.getSimpleName(), ".wav", mContext.getCacheDir());
            // Wraps the caller's callback, so the caller is notified only after the file has been
            // played, not when synthesis ends.
            final UtteranceCallback delegateUtteranceCallback =
                    new SpeakUtteranceProgressListener(
                            streamType
                            , uniqueUtteranceId
                            , utteranceCallback
                            , synthesizedFile);
            // The wrapper, not the caller's callback, is registered for the synthesis events.
            startSynthesizeToFile(
                    sentence
                    , params
                    , synthesizedFile.getAbsolutePath()
                    , uniqueUtteranceId
                    , delegateUtteranceCallback);
        } catch (final IOException e) {
            throw new TextToSpeechExSynthesisException(e);
        } finally {
            mLogger.trace(
                    "<{}>startSpeak() leave", Integer.toHexString(hashCode()));
        }
    }

    /**
     * Steps run in a fixed order: check the locale, set the language, pitch and rate, register the
     * callback, then queue the synthesis. An unsupported locale throws before any callback is
     * registered or any work is queued.
     */
    @Override
    public void startSynthesizeToFile(
            String sentence
            , TextToSpeechExSpeakParam params
            , String filePathName
            , String uniqueUtteranceId
            , UtteranceCallback utteranceCallback) throws
                    TextToSpeechExLanguageDataMissingException
                    , TextToSpeechExUnsupportedLocaleException {
        mLogger.trace(
                "<{}>startSynthesizeToFile(sentence:\"{}\" filePathName:\"{}\" utteranceId:\"{}\") enter"
                , Integer.toHexString(hashCode()), sentence, filePathName, uniqueUtteranceId);

        // Check the language availability before each synthesis.
        checkLanguageAvailability(mLocale);

        mTextToSpeech.setLanguage(mLocale);

        // For example, null params gives 1.0, and params whose "pitch" is 1.5 gives 1.5. Speed is
        // resolved the same way below.
        final float pitch =
                params == null
                ? PITCH_DEFAULT_VALUE
                : params.getFloatParameter("pitch", PITCH_DEFAULT_VALUE);
        mTextToSpeech.setPitch(pitch);
        final float speed =
                params == null
                ? SPEED_DEFAULT_VALUE
                : params.getFloatParameter("speed", SPEED_DEFAULT_VALUE);
        mTextToSpeech.setSpeechRate(speed);
        mLogger.trace(
                "<{}>startSynthesizeToFile() locale:{} pitch:{} speed:{}", Integer.toHexString(hashCode())
                , mLocale, pitch, speed);

        removeAllUtteranceProgressListeners();

        uniqueUtteranceId = putUtteranceProgressListener(uniqueUtteranceId, utteranceCallback);

        // Before API 21, synthesizeToFile takes the utterance id in a HashMap and the output path
        // as a String. From API 21 on, it takes a null Bundle, a File and the id directly.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            final HashMap<String, String> cloudParams = new HashMap<String, String>();
            cloudParams.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, uniqueUtteranceId);
            mTextToSpeech.synthesizeToFile(sentence, cloudParams, filePathName);
        } else {
            mTextToSpeech.synthesizeToFile(
                    sentence, null, new File(filePathName), uniqueUtteranceId);
        }

        mLogger.trace("<{}>startSynthesizeToFile() leave", Integer.toHexString(hashCode()));
    }

    /**
     * Clears the registered callbacks first, then stops any engine output, then aborts a running
     * playback task, which covers both the synthesis stage and the playback stage of startSpeak.
     */
    @Override
    public void stop() {
        mLogger.trace(
                "<{}>stop() enter", Integer.toHexString(hashCode()));

        removeAllUtteranceProgressListeners();

        // The engine's stop() is called only while isSpeaking() reports true.
        if (mTextToSpeech.isSpeaking()) {
            mLogger.trace(
                    "<{}>stop() mTextToSpeech.stop()", Integer.toHexString(hashCode()));
            mTextToSpeech.stop();
        }

        // Read under the lock so the task cannot be swapped or cleared by onDone while it is being
        // aborted.
        synchronized (mFunctionSync) {
            if (mFunction != null) {
                mLogger.trace(
                        "<{}>stop() mFunction.abort()", Integer.toHexString(hashCode()));
                mFunction.abort();
            }
        }

        mLogger.trace(
                "<{}>stop() leave", Integer.toHexString(hashCode()));
    }
}
