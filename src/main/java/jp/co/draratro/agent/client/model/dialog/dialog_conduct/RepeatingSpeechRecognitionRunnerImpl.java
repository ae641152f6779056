package jp.co.draratro.agent.client.model.dialog.dialog_conduct;

import android.content.Context;

import com.draratro.csx.sagent.speech_recognizer_ex.SpeechRecognizerEx;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Recognition runner that listens again when an attempt heard nothing it could recognise (no
 * match, or no speech before the engine's timeout): up to {@code repeat} attempts in all per start,
 * after which the error ends the session as usual.
 */
public class RepeatingSpeechRecognitionRunnerImpl extends SingleSpeechRecognitionRunnerImpl {

    private final Logger mLogger = LoggerFactory.getLogger(RepeatingSpeechRecognitionRunnerImpl.class.getSimpleName());

    private final int mRepeat;

    /** Attempts made since the last start. */
    private volatile int mAttempts;

    /**
     * @param context the context
     * @param repeat the number of attempts per start, at least 1
     */
    public RepeatingSpeechRecognitionRunnerImpl(final Context context, final int repeat) {
        super(context);
        mRepeat = repeat;
    }

    @Override
    public void startSpeechRecognition() {
        mAttempts = 1;
        super.startSpeechRecognition();
    }

    @Override
    public void onError(final SpeechRecognizerEx.Error error) {
        final boolean nothingRecognised = error == SpeechRecognizerEx.Error.ERROR_NO_MATCH
                || error == SpeechRecognizerEx.Error.ERROR_SPEECH_TIMEOUT;
        if (nothingRecognised && mAttempts < mRepeat && getSpeechRecognitionContext() != null) {
            mAttempts++;
            mLogger.trace("onError({}) attempt again", error);
            restartSpeechRecognition();
            return;
        }
        super.onError(error);
    }
}
