/*
 * Runs one platform speech recognition at a time and relays its callbacks to a Listener. start
 * first tears down any earlier session through stopInternal; startRecognition then creates the
 * recognizer, a ResultListener and an intent with a language tag from the fixed locale table, plus
 * a partial-results timeout read from shared preferences through LocaleTimeouts and
 * ComplexityTimeouts. ResultListener forwards partial and final results. If no final result
 * arrives within the timeout after the latest non-empty partial, it stops the session and reports
 * that partial as the result; it can also buffer raw audio and write it to a file at end of
 * speech. BeepSuppressor mutes and unmutes a STREAM_MUSIC muter around these events through one
 * Handler, so the most recent request replaces any pending one.
 */
package com.draratro.csx.sagent.speech_recognizer_ex.timing;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.widget.Toast;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.draratro.csx.sagent.common.util.StreamMuter;
import com.draratro.csx.sagent.common.util.common.ValueHolder;
import com.draratro.csx.sagent.fw.serialize.SAgentSerializers;
import com.draratro.csx.sagent.fw.serialize.SerializationFormat;
import com.draratro.csx.sagent.fw.serialize.spi.StreamSerializer;
import com.draratro.csx.sagent.speech_recognizer_ex.SpeechRecognizerExEngineType;
import com.draratro.csx.sagent.speech_recognizer_ex.RecognitionEngine;
import com.draratro.csx.sagent.speech_recognizer_ex.SpeechRecognizerEx.Listener;
import com.draratro.csx.sagent.speech_recognizer_ex.SpeechRecognizerEx.Error;
import com.draratro.csx.sagent.speech_recognizer_ex.SpeechRecognizerExUnsupportedEngineTypeException;
import com.draratro.csx.sagent.speech_recognizer_ex.WaveFileUtil;
import com.draratro.csx.sagent.util.common.TracePoint;
import com.draratro.csx.sagent.util.common.ResponseComplexity;
import com.draratro.csx.sagent.util.timing.PerformanceLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements speech recognizer interface for Google speech recognition service.
 * <p>
 * This class conceals an {@code android.speech.SpeechRecognizer} object that manipulates the
 * Google speech recognition service.
 * </p>
 */
public final class GoogleRecognizer extends RecognitionEngine {
    private static final Logger LOGGER = LoggerFactory.getLogger(GoogleRecognizer.class.getSimpleName());

    /**
     * Keys must equal a listed Locale exactly; for example, Locale("en") without a country has no
     * entry, and toLanguageTag then throws NullPointerException.
     */
    private static final Map<Locale, String> languageTags = new HashMap<Locale, String>();

    static {
        languageTags.put(new Locale("en", "US"), "en-US");
        languageTags.put(new Locale("en", "GB"), "en-GB");
        languageTags.put(new Locale("es", "ES"), "es-ES");
        languageTags.put(new Locale("fr", "FR"), "fr-FR");
        languageTags.put(new Locale("it", "IT"), "it-IT");
        languageTags.put(new Locale("de", "DE"), "de-DE");
        languageTags.put(new Locale("ru", "RU"), "ru-RU");
        languageTags.put(new Locale("ja", "JP"), "ja-JP");
        languageTags.put(new Locale("zh", "TW"), "cmn-Hant-TW");
    }

    /**
     * One instance is created per startRecognition call and registered on that call's recognizer.
     * partialResults and partialConfidences keep the latest non-empty partial hypothesis so the
     * timeout runnable can deliver it.
     */
    public class ResultListener implements RecognitionListener {
        private final Listener callback;

        private final File mFile;

        /**
         * Captured at construction, just before startListening, and used by onError to drop errors
         * that arrive within 500 ms.
         */
        private final long mStartedTime = System.currentTimeMillis();

        /**
         * Set only by the delayed runnable in onResults; once it is true, every later onError call
         * returns without reporting anything.
         */
        private boolean resultReceived;

        private final Runnable partialTimeoutRunnable = new PartialResultsTimeoutRunnable();

        /**
         * Fires when neither a newer non-empty partial nor a final result has cancelled it within
         * partialResultsPostDelay.
         */
        private final class PartialResultsTimeoutRunnable implements Runnable {
            @Override
            public void run() {
                LOGGER.trace("RecognitionListener.PartialResultsRunnable#run() enter");
                // Resolves to the outer GoogleRecognizer.stop, which briefly mutes and tears down
                // the recognizer before the stored partial is delivered as the final result.
                stop();
                logResults("PartialResultsTimeout", partialResults, partialConfidences);
                callback.onResult(partialResults, partialConfidences);
                LOGGER.trace("RecognitionListener.PartialResultsRunnable#run() leave");
            }
        }

        /**
         * Created with the no-argument constructor, so it posts to the Looper of the thread that
         * builds the listener; stopInternal reaches into this handler to cancel the pending
         * timeout.
         */
        private final Handler handler = new Handler();

        /**
         * Always replaced by the constructor argument. A negative delay disables the
         * partial-results timeout, and zero posts it with no wait.
         */
        private long partialResultsPostDelay = 2000;

        private List<String> partialResults;

        private List<Integer> partialConfidences;

        /**
         * Non-null only when a record file name was given; onBufferReceived fills it and
         * onEndOfSpeech writes it out.
         */
        private ByteArrayOutputStream audioBuffer;

        private final String fileName;

        public ResultListener(Listener callback, String fileName,
                long partialResultsPostDelay) {
            this.callback = callback;
            // A null file name leaves mFile null, which turns off audio buffering in
            // onReadyForSpeech.
            this.mFile = fileName != null ? new File(fileName) : null;
            this.fileName = fileName;
            this.partialResultsPostDelay = partialResultsPostDelay;
        }

        @Override
        public void onReadyForSpeech(final Bundle params) {
            LOGGER.trace("RecognitionListener#onReadyForSpeech()");

            beepSuppressor.muteForReadyForSpeech();
            PerformanceLog.recordTime(TracePoint.C_MyRecognitionListener_onReadyForSpeech);
            callback.onReadyForSpeech();

            // Each ready-for-speech event starts a fresh buffer, so audio from an earlier event is
            // not carried into the file.
            audioBuffer = null;
            if (mFile != null) {
                audioBuffer = new ByteArrayOutputStream();
            }
        }

        /**
         * Scales each confidence score by 1000 into an int and maps negative scores to -1. A
         * missing score array yields an empty list, so the list can be shorter than the sentence
         * list.
         */
        @TargetApi(14)
        private List<Integer> getConfidences(final Bundle results) {
            final List<Integer> confidences = new ArrayList<Integer>();

            float[] floatScores = results.getFloatArray(SpeechRecognizer.CONFIDENCE_SCORES);
            if (floatScores != null) {
                for (int i = 0; i < floatScores.length; i++) {
                    Integer score = -1;
                    if (0 <= floatScores[i]) {
                        // intValue truncates toward zero: 0.9996f gives 999.6, stored as 999.
                        score = Float.valueOf(floatScores[i] * 1000).intValue();
                    }
                    confidences.add(score);
                }
            }

            return confidences;
        }

        /**
         * The final bundle is first passed through onPartialResults, so the last hypothesis also
         * reaches onPartialResult; the timeout is then cancelled and delivery is deferred by 300
         * ms.
         */
        @Override
        public void onResults(final Bundle results) {
            LOGGER.trace("RecognitionListener#onResults() enter");

            onPartialResults(results);
            // Must follow onPartialResults, because that call may have just posted the timeout
            // runnable again.
            handler.removeCallbacks(partialTimeoutRunnable);

            // Posted on a new Handler rather than the field, so stopInternal's removeCallbacks
            // does not cancel this delivery.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    LOGGER.trace("RecognitionListener.#onResults() run enter");
                    // Set before anything else, so an onError arriving from now on is ignored.
                    resultReceived = true;

                    beepSuppressor.unmuteNow();

                    PerformanceLog.recordTime(TracePoint.C_MyRecognitionListener_onResults);
                    List<String> sentences
                            = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
                    List<Integer> confidences = getConfidences(results);

                    // The recognizer is destroyed and the listener field cleared before the
                    // callback runs.
                    stopInternal();

                    // A null or empty result list is reported as ERROR_NO_MATCH instead of an
                    // empty result.
                    if (sentences == null || sentences.size() == 0) {
                        LOGGER.trace("RecognitionListener.#onResults() sentences is null or size zero. callback onError({})", Error.ERROR_NO_MATCH);
                        callback.onError(Error.ERROR_NO_MATCH);
                    } else {
                        callback.onResult(sentences, confidences);
                    }
                    LOGGER.trace("RecognitionListener#onResults() run leave");
                }
            }, 300);

            LOGGER.trace("RecognitionListener#onResults() leave");
        }

        /**
         * Returns at once when the file could not be opened. Otherwise it writes the header that
         * WaveFileUtil builds from the constant 8000 and the buffered byte count, then the
         * buffered bytes. An IOException only shows a long toast naming the file.
         */
        private void writeAudioFile(ValueHolder<FileOutputStream> aWriter) {
            if (aWriter == null) {
                return;
            }

            if (aWriter.getValue() == null) {
                return;
            }

            try {
                final byte[] header = WaveFileUtil.createHeader(8000, audioBuffer.size());
                aWriter.getValue().write(header);
                aWriter.getValue().write(audioBuffer.toByteArray());
                audioBuffer.close();
            } catch (final IOException exc) {
                Toast.makeText(mContext, String.format("録音ファイル %s に書き込めません。", fileName),
                        Toast.LENGTH_LONG).show();
            }
        }

        /**
         * Closes the stream and clears the holder so the stream cannot be written again. A close
         * failure only shows a toast.
         */
        private void closeAudioFile(ValueHolder<FileOutputStream> aWriter) {
            if (aWriter == null) {
                return;
            }
            if (aWriter.getValue() == null) {
                return;
            }

            try {
                aWriter.getValue().close();
            } catch (final IOException exc) {
                Toast.makeText(mContext, String.format("録音ファイル %s をクローズできません。",
                        fileName), Toast.LENGTH_LONG).show();
            }
            aWriter.setValue(null);
        }

        @Override
        public void onBufferReceived(final byte[] buffer) {
            // Bytes are kept only while buffering is enabled; a write failure shows a toast and
            // drops that chunk.
            if (audioBuffer != null) {
                try {
                    audioBuffer.write(buffer);
                } catch (final IOException e) {
                    Toast.makeText(mContext, String.format("音声をバッファに保存できません。"),
                            Toast.LENGTH_LONG).show();
                }
            }
        }

        /**
         * Each non-empty partial replaces the stored one and restarts the countdown. For example,
         * with a delay of 1000 ms and partials at 0 ms and 600 ms, the timeout fires at 1600 ms
         * unless onResults cancels it first.
         */
        @Override
        public void onPartialResults(final Bundle aPartialResults) {
            LOGGER.trace("RecognitionListener#onPartialResults() enter");

            final List<String> sentences = aPartialResults.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
            final List<Integer> confidences = getConfidences(aPartialResults);

            // Only a non-empty first hypothesis is forwarded, while the timeout below is armed
            // when any hypothesis is non-empty.
            if (sentences != null
                    && sentences.size() > 0
                    && !Strings.isNullOrEmpty(sentences.get(0))) {
                callback.onPartialResult(sentences, confidences);
            }

            // Logged whether or not the partial was forwarded.
            logResults("PartialResults", sentences, confidences);

            // Schedule the partial-results timeout for the first non-empty sentence.
            if (0 <= partialResultsPostDelay && sentences != null) {
                // The loop only checks whether some hypothesis is non-empty; the whole list is
                // stored, not just that entry.
                for (int i = 0; i < sentences.size(); i++) {
                    String s = sentences.get(i);
                    if (s != null && s.length() > 0) {
                        partialResults = sentences;
                        partialConfidences = confidences;

                        // Removing before posting keeps at most one timeout pending.
                        handler.removeCallbacks(partialTimeoutRunnable);

                        logResults("PartialResultsPost", partialResults, partialConfidences);
                        handler.postDelayed(partialTimeoutRunnable, partialResultsPostDelay);

                        break;
                    }
                }
            }
            LOGGER.trace("RecognitionListener#onPartialResults() leave");
        }

        /**
         * Logs the list sizes, then one line per sentence. A confidence is shown as "not present"
         * when that list is shorter than the sentence list.
         */
        private void logResults(final String tag, final List<String> sentences,
                final List<Integer> confidences) {
            LOGGER.trace("{} sentences:{} confidences:{}", tag,
                    (sentences == null ? null : sentences.size()),
                    (confidences == null ? null : confidences.size()));

            for (int i = 0; sentences != null && i < sentences.size(); i++) {
                LOGGER.trace("{}[{}] sentence:\"{}\" confidence:{}", tag, i,
                        sentences.get(i), confidences == null ? null
                                : (confidences.size() <= i) ? "not present"
                                        : confidences.get(i));
            }
        }

        /**
         * Errors after a final result are ignored. Otherwise the error is mapped by
         * toRecognizerError and reported after teardown, with an unmute scheduled 300 ms later.
         */
        @Override
        public void onError(final int aError) {
            LOGGER.trace("RecognitionListener#onError({})", toRecognizerError(aError));
            if (resultReceived) {
                LOGGER.trace("RecognitionListener#onError() Already success, ignoring error");
                return;
            }

            final long duration = System.currentTimeMillis() - mStartedTime;
            // For example, ERROR_NO_MATCH 320 ms after the listener was created is dropped with no
            // callback and the session is left running, while the same error at 800 ms is
            // reported.
            if (duration < 500 && aError == SpeechRecognizer.ERROR_NO_MATCH) {
                LOGGER.trace("RecognitionListener#onError(ERROR_NO_MATCH) Doesn't seem like the system " +
                        "tried to listen at all. duration:{}ms. This might be a bug with " +
                        "onError and startListening methods of SpeechRecognizer", duration);
                return;
            }

            PerformanceLog.recordTime(TracePoint.C_MyRecognitionListener_onError);
            beepSuppressor.unmuteDelayed();

            stopInternal();
            callback.onError(toRecognizerError(aError));
        }

        /**
         * The cast truncates toward zero, so -2.7 dB is reported as -2.
         */
        @Override
        public void onRmsChanged(final float rmsdB) {
            callback.onRmsChanged((int) rmsdB);
        }

        @Override
        public void onBeginningOfSpeech() {
            LOGGER.trace("RecognitionListener#onBeginningOfSpeech()");

            PerformanceLog.recordTime(TracePoint.C_MyRecognitionListener_onBeginningOfSpeech);
            callback.onBeginningOfSpeech();
        }

        @Override
        public void onEndOfSpeech() {
            LOGGER.trace("RecognitionListener#onEndOfSpeech()");

            beepSuppressor.muteAtEndOfSpeech();

            PerformanceLog.recordTime(TracePoint.C_MyRecognitionListener_onEndOfSpeech);
            callback.onEndOfSpeech();

            // The file is opened only when some audio was buffered, so an empty capture creates no
            // file.
            if (audioBuffer != null && audioBuffer.size() > 0) {
                final ValueHolder<FileOutputStream> w = openAudioFile(mFile);

                writeAudioFile(w);
                closeAudioFile(w);
            }
        }

        @Override
        public void onEvent(final int arg0, final Bundle arg1) {
            // Do nothing
        }

        /**
         * Creates any missing parent directories so the FileOutputStream below can be opened.
         */
        private void ensureParentDirectory(final File f) {
            if (!f.getParentFile().exists()) {
                f.getParentFile().mkdirs();
            }
        }

        /**
         * Always returns a holder; its value stays null when the file cannot be created, and
         * writeAudioFile and closeAudioFile then do nothing.
         */
        private ValueHolder<FileOutputStream> openAudioFile(final File f) {
            final ValueHolder<FileOutputStream> w = new ValueHolder<FileOutputStream>(null);

            ensureParentDirectory(f);
            try {
                w.setValue(new FileOutputStream(f));
            } catch (FileNotFoundException e1) {
                Toast.makeText(mContext, String.format("録音ファイル %s を作成できません。", fileName),
                        Toast.LENGTH_LONG).show();
            }
            return w;
        }
    }

    /**
     * Translates platform error codes into SpeechRecognizerEx errors; any code not listed becomes
     * ERROR_UNKNOWN.
     */
    private static Error toRecognizerError(int aError) {
        Error result = Error.ERROR_UNKNOWN;
        switch (aError) {
        case SpeechRecognizer.ERROR_AUDIO:
            result = Error.ERROR_AUDIO;
            break;
        case SpeechRecognizer.ERROR_CLIENT:
            result = Error.ERROR_CLIENT;
            break;
        case SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS:
            result = Error.ERROR_INSUFFICIENT_PERMISSIONS;
            break;
        case SpeechRecognizer.ERROR_NETWORK:
            result = Error.ERROR_NETWORK;
            break;
        case SpeechRecognizer.ERROR_NETWORK_TIMEOUT:
            result = Error.ERROR_NETWORK_TIMEOUT;
            break;
        case SpeechRecognizer.ERROR_NO_MATCH:
            result = Error.ERROR_NO_MATCH;
            break;
        case SpeechRecognizer.ERROR_RECOGNIZER_BUSY:
            result = Error.ERROR_RECOGNIZER_BUSY;
            break;
        case SpeechRecognizer.ERROR_SERVER:
            result = Error.ERROR_SERVER;
            break;
        case SpeechRecognizer.ERROR_SPEECH_TIMEOUT:
            result = Error.ERROR_SPEECH_TIMEOUT;
            break;
        }
        return result;
    }

    private final Context mContext;

    private final SpeechRecognizerExEngineType engineType;

    /**
     * speechRecognizer and resultListener are set by startRecognition and cleared together by
     * stopInternal.
     */
    private SpeechRecognizer speechRecognizer;

    private ResultListener resultListener;

    private String recordPath;

    /**
     * One suppressor per engine, shared by every session, so its pending mute or unmute can
     * outlive a session.
     */
    private final BeepSuppressor beepSuppressor;

    /**
     * Only SpeechRecognizerExEngineType.GOOGLE is accepted; every other type throws.
     */
    public GoogleRecognizer(final Context context, final SpeechRecognizerExEngineType engineType) {
        // A null engineType throws NullPointerException from the switch before the exception below
        // is reached.
        switch (engineType) {
        case GOOGLE:
            this.mContext = context;
            this.engineType = engineType;
            this.beepSuppressor = new BeepSuppressor(context);
            break;
        default:
            throw new SpeechRecognizerExUnsupportedEngineTypeException(engineType.toString());
        }
    }

    @Override
    public SpeechRecognizerExEngineType getEngineType() {
        return engineType;
    }

    /**
     * A new SIMPLEJSON_1 serializer is created on every call; these two helpers only carry the
     * timeout table to and from preferences.
     */
    private String serializeToString(final Object object) {
        return ((StreamSerializer) SAgentSerializers.createSerializer(SerializationFormat.SIMPLEJSON_1))
                .serializeToString(object);
    }

    private <T> T deserialize(final String object, final Class<T> type) {
        return ((StreamSerializer) SAgentSerializers.createSerializer(SerializationFormat.SIMPLEJSON_1))
                .deserialize(object, type);
    }

    /**
     * Resolves locale, then complexity, into milliseconds. For example, with nothing stored, ja-JP
     * at NORMAL gives 3000 and an unlisted locale at NORMAL gives 1000.
     */
    private long getPartialResultsTimeout(Locale locale, ResponseComplexity aComplexity) {
        SharedPreferences pref = mContext.getSharedPreferences("speech_recognizer_ex", Context.MODE_PRIVATE);
        // When the key is absent, the default is the serialized form of a freshly built
        // LocaleTimeouts, so the built-in table is used.
        LocaleTimeouts localeTimeouts = deserialize(
                pref.getString("partial_results_timeout_settings",
                        serializeToString(new LocaleTimeouts())),
                LocaleTimeouts.class);
        ComplexityTimeouts complexityTimeouts = localeTimeouts.getTimeouts(locale);
        return complexityTimeouts.getTimeout(aComplexity);
    }

    /**
     * onPreRecognition is sent even when recognition turns out to be unavailable.
     */
    private void startRecognition(Locale locale,
            final ResponseComplexity aComplexity,
            Listener callback,
            String aSocketName) {
        callback.onPreRecognition();
        // When recognition is unavailable, no recognizer or listener is created and ERROR_CLIENT
        // is reported.
        if (!SpeechRecognizer.isRecognitionAvailable(mContext)) {
            callback.onError(Error.ERROR_CLIENT);
            return;
        }

        speechRecognizer = SpeechRecognizer.createSpeechRecognizer(mContext);
        final String name = resolveRecordFilePath(recordPath, aSocketName);
        final long partialResultsTimeout = getPartialResultsTimeout(locale, aComplexity);
        // The listener is registered before startListening, so it sees every callback of this
        // session.
        resultListener = new ResultListener(callback, name, partialResultsTimeout);
        speechRecognizer.setRecognitionListener(resultListener);

        final Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, toLanguageTag(locale));
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, mContext.getPackageName());
        // Partial results must be requested, or onPartialResults never fires and the timeout is
        // never armed.
        intent.putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true);
        if (isAdditionalLanguagesSupported(mContext)) {
            // An empty additional-languages array is added only when
            // isAdditionalLanguagesSupported returns true.
            intent.putExtra("android.speech.extra.EXTRA_ADDITIONAL_LANGUAGES", new String[0]);
        }

        PerformanceLog.recordTime(TracePoint.C_MyRecognitionListener_startRecognize);
        try {
            beepSuppressor.muteNow();
            // On SecurityException, ERROR_CLIENT is reported but the recognizer and listener stay
            // set until the next stop or start.
            speechRecognizer.startListening(intent);
        } catch (final SecurityException exc) {
            LOGGER.debug("SpeechRecognizer.startRecognize() throw SequrityException");
            callback.onError(Error.ERROR_CLIENT);
        }
    }

    /**
     * Gives each recognition phase a named mute or unmute schedule built on control.
     */
    private final class BeepSuppressor extends BeepSuppressBase {

        private final AudioManager mAudioManager;

        public BeepSuppressor(final Context context) {
            super(context);
            LOGGER.trace("BeepSuppress#ctor()");
            mAudioManager = AudioManager.class.cast(
                    context.getSystemService(Context.AUDIO_SERVICE));
        }

        public void muteNow() {
            control(true, 0);
        }

        /**
         * With Bluetooth SCO on, the stream is muted at once. Otherwise it is unmuted now and a
         * mute is scheduled 4000 ms later, which a later control call, such as unmuteNow from
         * onResults, cancels.
         */
        public void muteForReadyForSpeech() {
            if (mAudioManager.isBluetoothScoOn()) {
                control(true, 0);
            } else {
                // unmute now, then mute again after a delay
                control(false, 0);
                control(true, 4000);
            }
        }

        public void muteAtEndOfSpeech() {
            control(true, 0);
        }

        public void unmuteNow() {
            control(false, 0);
        }

        public void unmuteDelayed() {
            control(false, 300);
        }

        /**
         * Mutes immediately, then schedules an unmute after 300 ms.
         */
        public void muteBriefly() {
            control(true, 0);
            control(false, 300);
        }
    }

    /**
     * Acts as its own Runnable, so removeCallbacks(this) drops whatever change is still pending
     * and only the latest request survives.
     */
    private abstract class BeepSuppressBase implements Runnable {

        /**
         * The state the next run applies; each control call overwrites it.
         */
        private boolean mute;

        /**
         * Bound to the Looper of the thread that constructs the engine.
         */
        private final Handler mHandler = new Handler();

        private final StreamMuter streamMuter;

        protected BeepSuppressBase(final Context context) {
            LOGGER.trace("BeepSuppressBase#ctor()");
            streamMuter = StreamMuter.getInstance(context, AudioManager.STREAM_MUSIC);
        }

        /**
         * A positive delay posts the change; zero or a negative delay applies it synchronously.
         */
        protected void control(boolean mute, long delay) {
            LOGGER.trace("BeepSuppress#control(mute:{}, delay:{})", mute, delay);
            mHandler.removeCallbacks(this);
            this.mute = mute;
            if (0 < delay) {
                mHandler.postDelayed(this, delay);
                return;
            }
            run();
        }

        @Override
        public void run() {
            LOGGER.trace("BeepSuppress#run() mute:{}", mute);
            if (mute) {
                streamMuter.mute();
                return;
            }
            streamMuter.unmute();
        }
    }

    /**
     * Checks whether the installed Google Search app accepts the additional languages extra.
     *
     * @param context Android Context
     * @return true if the additional languages extra is supported.
     */
    public static boolean isAdditionalLanguagesSupported(Context context) {
        String gsbPackageName = "com.google.android.googlequicksearchbox";

        try {
            PackageInfo gsb = context.getPackageManager().getPackageInfo(gsbPackageName, 0);

            // Compares the installed versionCode with a fixed minimum; when the package is
            // missing, the catch below returns false.
            boolean additionalLanguagesSupported = 300306140 <= gsb.versionCode;

            LOGGER.trace("isAdditionalLangaugesSupported()"
                    + " {} version:{} result:{}", gsbPackageName, gsb.versionCode,
                    additionalLanguagesSupported);
            return additionalLanguagesSupported;
        } catch (PackageManager.NameNotFoundException e) {
            LOGGER.debug("isAdditionalLangaugesSupported()"
                    + " {} is not installed. result:false", gsbPackageName);
            return false;
        }
    }

    @Override
    public void start(final Locale aLocale, final String aSoketName,
            final ResponseComplexity aComplexity, final Listener callback) {
        // toLanguageTag is evaluated even when trace logging is off, so an unlisted locale throws
        // here before the previous session is stopped.
        LOGGER.trace("start({})", toLanguageTag(aLocale));
        // Tearing down first keeps a single recognizer and cancels the old listener's pending
        // timeout.
        stopInternal();
        startRecognition(aLocale, aComplexity, callback, aSoketName);
    }

    @Override
    public void close() {
        LOGGER.trace("close()");
        stopInternal();
    }

    /**
     * Also called by the partial-results timeout; the brief mute happens only while a recognizer
     * exists.
     */
    @Override
    public void stop() {
        LOGGER.trace("stop()");
        if (speechRecognizer != null) {
            beepSuppressor.muteBriefly();
        }
        stopInternal();
    }

    /**
     * Throws NullPointerException for any locale missing from languageTags.
     */
    private static String toLanguageTag(Locale aLocale) {
        return Preconditions.checkNotNull(languageTags.get(aLocale));
    }

    /**
     * Safe to call repeatedly: once both fields are null it does nothing, and the control timer is
     * marked only when a recognizer was actually torn down.
     */
    private void stopInternal() {
        LOGGER.trace("stopInternal()");
        if (resultListener != null) {
            resultListener.handler.removeCallbacks(resultListener.partialTimeoutRunnable);
            resultListener = null;
        }
        if (speechRecognizer != null) {
            speechRecognizer.stopListening();

            // getDurationUntilControlEnd then counts down 600 ms from here: 200 ms later it
            // returns 400, and after 600 ms it turns negative.
            ControlTimer.notifyControlBegun();

            try {
                // An IllegalArgumentException from destroy is logged and swallowed, and the field
                // is cleared either way.
                speechRecognizer.destroy();
            } catch (final IllegalArgumentException exc) {
                LOGGER.debug("SpeechRecognizer.destroy() throw IllegalArgumentException");
            }
            speechRecognizer = null;
        }
    }
}
