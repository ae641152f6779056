/*
 * Turns the selector's callback-based engine selection and file synthesis into blocking calls.
 * Each call creates a one-shot CountDownLatch and an AtomicReference, then passes a listener that
 * records any failure and counts the latch down. It waits with a fixed timeout: 30 seconds for
 * selection and 10 for synthesis. A timeout, a reported failure or a TextToSpeechExException
 * surfaces as SpeechSynthesizerException. Interruption is logged and rethrown unchanged.
 */
package com.velnenor.agent.asset.common.speech.synthesizer;

import com.velnenor.agent.asset.common.speech.SpeechErrorType;
import com.velnenor.agent.asset.common.text_to_speech_ex.TextToSpeechExEngineNotSelectedException;
import com.velnenor.agent.asset.common.text_to_speech_ex.TextToSpeechExErrorCode;
import com.velnenor.agent.asset.common.text_to_speech_ex.TextToSpeechEngineSelector;
import com.velnenor.agent.asset.common.text_to_speech_ex.TextToSpeechExException;
import com.velnenor.agent.asset.common.text_to_speech_ex.TextToSpeechExSpeakParam;
import com.velnenor.agent.asset.common.text_to_speech_ex.UtteranceCallback;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicReference;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is used to synthesize an audio file with input text.
 */
public class TextToSpeechSynthesizer implements SpeechSynthesizer {

    private static final Logger sLogger =
            LoggerFactory.getLogger(TextToSpeechSynthesizer.class);

    /**
     * Timeout for selecting text-to-speech engine.
     */
    private static final int TIMEOUT_SEC_FOR_SELECT_ENGINE = 30;

    /**
     * Service to select a text-to-speech engine and synthesize text.
     */
    private final TextToSpeechEngineSelector mTextToSpeechExManager;

    /**
     * Timeout for synthesizing text.
     */
    private static final int TIMEOUT_SEC_FOR_SYNTHESIZE = 10;

    /**
     * Creates a synthesizer backed by the given engine selector.
     * @param textToSpeechEngineSelector target TextToSpeechExManager
     */
    public TextToSpeechSynthesizer(TextToSpeechEngineSelector textToSpeechEngineSelector) {
        sLogger.trace("ctor() enter");
        mTextToSpeechExManager = textToSpeechEngineSelector;
        sLogger.trace("ctor() leave");
    }

    /**
     * The same id is sent with every synthesis request. The callbacks below ignore the id they
     * receive, so requests are never told apart by it.
     */
    private static final String UTTERANCE_ID = "";


    @Override
    public void close() {

    }

    @Override
    public void selectEngine(
            String engineId, String languageId, String extraParam) throws SpeechSynthesizerException, InterruptedException {
        try {
            sLogger.trace("selectTtsEngine(\"" + engineId + "\") enter");
            // The listener may run on another thread. It stores the failure before counting down,
            // so the value is visible once await returns.
            final AtomicReference<Throwable> error = new AtomicReference<Throwable>(null);
            final CountDownLatch latch = new CountDownLatch(1);

            // The fourth argument is passed as false. Either callback releases the wait.
            mTextToSpeechExManager.selectEngine(
                    engineId, languageId, extraParam, false,
                    new TextToSpeechEngineSelector.EngineSelectionListener() {
                        @Override
                        public void onSelectEngineCompleted(boolean finishedSuccessfully) {
                            latch.countDown();
                        }

                        @Override
                        public void onSelectEngineFailed() {
                            error.set(new TextToSpeechExEngineNotSelectedException());
                            latch.countDown();
                        }

                    });
            // If neither callback arrives within 30 seconds, a SpeechSynthesizerException with a
            // TimeoutException cause is thrown. A callback that arrives later only counts down a
            // latch that no one waits on.
            if (!latch.await(TIMEOUT_SEC_FOR_SELECT_ENGINE, TimeUnit.SECONDS)) {
                throw new SpeechSynthesizerException(new TimeoutException());
            }
            // A failure reported through onSelectEngineFailed is turned here into a
            // SpeechSynthesizerException whose cause is TextToSpeechExEngineNotSelectedException.
            if (error.get() != null) {
                throw new SpeechSynthesizerException(error.get());
            }
        } catch (InterruptedException e) {
            sLogger.debug("selectTtsEngine() " + e);
            throw e;
        } catch (SpeechSynthesizerException e) {
            sLogger.debug("selectTtsEngine() " + e + "(" + e.getCause() + ")");
            throw e;
        } finally {
            sLogger.trace("selectTtsEngine() leave");
        }
    }

    @Override
    public void synthesizeToFile(
            String text, String targetFile, TextToSpeechExSpeakParam param)
            throws SpeechSynthesizerException, InterruptedException {
        try {
            sLogger.trace("synthesizeToFile(\"" + text + "\", \"" + targetFile + "\") enter");
            // Stays null unless onError fires before the latch is released. A null value after the
            // wait means synthesis succeeded.
            final AtomicReference<TextToSpeechExErrorCode> errorCode =
                    new AtomicReference<TextToSpeechExErrorCode>(null);
            final CountDownLatch latch = new CountDownLatch(1);
            // Synthesis runs asynchronously. This method returns once onDone or onError fires, or
            // it throws after 10 seconds.
            mTextToSpeechExManager.startSynthesizeToFile(
                    text, param, targetFile, UTTERANCE_ID, new UtteranceCallback() {
                        @Override
                        public void onDone(String utteranceId) {
                            latch.countDown();
                        }

                        @Override
                        public void onError(String utteranceId, TextToSpeechExErrorCode errorType) {
                            errorCode.set(errorType);
                            latch.countDown();
                        }
                    });

            if (!latch.await(TIMEOUT_SEC_FOR_SYNTHESIZE, TimeUnit.SECONDS)) {
                throw new SpeechSynthesizerException(new TimeoutException());
            }

            if (errorCode.get() != null) {
                TextToSpeechExErrorCode ttsErrorCode = errorCode.get();
                // Only the OUTPUT code is tagged SpeechErrorType.IO, and every other code uses the
                // cause-only constructor. In both cases, the error code's own createException
                // supplies the cause.
                if (ttsErrorCode == TextToSpeechExErrorCode.OUTPUT) {
                    throw new SpeechSynthesizerException(SpeechErrorType.IO, ttsErrorCode.createException());
                } else {
                    throw new SpeechSynthesizerException(ttsErrorCode.createException());
                }
            }
        } catch (InterruptedException e) {
            sLogger.debug("synthesizeToFile() " + e);
            throw e;
        } catch (TextToSpeechExException e) {
            sLogger.debug("synthesizeToFile() " + e + "(" + e.getCause() + ")");
            throw new SpeechSynthesizerException(e);
        } catch(SpeechSynthesizerException e)
        {
            sLogger.debug("synthesizeToFile() " + e + "(" + e.getCause() + ")");
            throw e;
        } finally {
            sLogger.trace("synthesizeToFile() leave");
        }
    }
}
