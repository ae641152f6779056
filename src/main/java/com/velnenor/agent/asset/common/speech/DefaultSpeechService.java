/*
 * Implements a speech engine service by wrapping a synthesizer that a factory builds from a
 * text-to-speech engine selector. The constructor fixes the language and the engine argument used
 * by every later engine selection, then creates the selector and the synthesizer from it. Engine
 * selection and synthesis to a file both refuse to run on the Android main thread, pass interrupts
 * through unchanged and wrap synthesizer failures in a service exception. Closing releases the
 * synthesizer before the selector it was built from.
 */
package com.velnenor.agent.asset.common.speech;

import android.content.Context;
import android.os.Looper;

import com.google.common.base.Preconditions;
import com.velnenor.agent.asset.common.speech.service.SpeechEngineService;
import com.velnenor.agent.asset.common.speech.service.SpeechServiceException;
import com.velnenor.agent.asset.common.speech.synthesizer.SpeechSynthesizer;
import com.velnenor.agent.asset.common.speech.synthesizer.SpeechSynthesizerException;
import com.velnenor.agent.asset.common.speech.synthesizer.SpeechSynthesizerFactory;
import com.velnenor.agent.asset.common.text_to_speech_ex.TextToSpeechEngineSelector;

import java.io.Closeable;
import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultSpeechService
        implements
            SpeechEngineService
{

    private final Logger mLogger = LoggerFactory.getLogger(DefaultSpeechService.class);
    /**
     * Passed with mAreForTtsEngine to every selectEngine call; neither value changes after
     * construction.
     */
    private final String language;
    private final String mAreForTtsEngine;
    private final TextToSpeechEngineSelector mTextToSpeechExManager;
    private final SpeechSynthesizer speechSynthesizer;

    public DefaultSpeechService(
            final Context context,
            final String dataRootDirName,
            final String userDataRootDirName,
            final String language,
            final String areForTtsEngine,
            final boolean isEnableTtsExport) {
        mLogger.trace(
                "ctor(dataRootDirName:\"{}\" userDataRootDirName:\"{}\" defaultEndingSilence:{}) enter",
                dataRootDirName,
                userDataRootDirName,
                isEnableTtsExport);
        this.language = language;
        mAreForTtsEngine = areForTtsEngine;

        mTextToSpeechExManager = new TextToSpeechEngineSelector(
                context, dataRootDirName, userDataRootDirName, isEnableTtsExport);
        final SpeechSynthesizerFactory speechSynthesizerFactory = new SpeechSynthesizerFactory();
        // The synthesizer is built from the selector, so the selector must stay open as long as
        // the synthesizer is used, which is why close() shuts the synthesizer first.
        speechSynthesizer = speechSynthesizerFactory
                .createSynthesizer(mTextToSpeechExManager);

        mLogger.trace("ctor() leave");
    }

    /**
     * Selects the engine for voiceName under the fixed language; a SpeechSynthesizerException
     * becomes a SpeechServiceException with the original exception inside, while
     * InterruptedException is rethrown unchanged.
     */
    @Override
    public void setEngine(String voiceName) throws SpeechServiceException, InterruptedException {
        try {
            mLogger.trace("selectVoice() enter");
            // Throws IllegalStateException before the synthesizer is touched when the caller runs
            // on the main looper's thread.
            assertNotOnMainThread();
            speechSynthesizer.selectEngine(voiceName, language, mAreForTtsEngine);
        } catch (InterruptedException e) {
            mLogger.debug("selectVoice() {}", e);
            throw e;
        } catch (SpeechSynthesizerException e) {
            mLogger.debug("selectVoice() {} cause:{}", e, e.getCause());
            throw new SpeechServiceException(e);
        } finally {
            mLogger.trace("selectVoice() leave");
        }
    }

    @Override
    public void synthesize(String utterance, String outputPath) throws SpeechServiceException,
            InterruptedException {
        try {
            mLogger.trace("synthesizeToFile() enter");
            assertNotOnMainThread();

            // Writes the synthesized utterance to outputPath; the third argument is always null
            // from this class.
            speechSynthesizer.synthesizeToFile(utterance, outputPath, null);
        } catch (final InterruptedException e) {
            mLogger.debug("synthesizeToFile() {}", e);
            throw e;
        } catch (final SpeechSynthesizerException e) {
            final Throwable cause = e.getCause();
            mLogger.debug("synthesizeToFile() {} cause:{}", e, cause);
            throw new SpeechServiceException(e);
        } finally {
            mLogger.trace("synthesizeToFile() leave");
        }
    }

    @Override
    public void close() {
        mLogger.trace("close() enter");
        // A failure closing the synthesizer is swallowed so the selector below is still closed.
        closeQuietly(speechSynthesizer);
        mTextToSpeechExManager.close();
        mLogger.trace("close() leave");
    }

    /**
     * Compares the calling thread's looper with the main looper; a worker thread with no looper
     * gets null from myLooper() and therefore passes.
     */
    private static void assertNotOnMainThread() {
        Preconditions.checkState(Looper.myLooper() != Looper.getMainLooper(),
                "Don't call on the main thread");
    }

    /**
     * An IOException from close() is only logged at debug level, never rethrown.
     */
    private void closeQuietly(final Closeable closeable) {
        try {
            closeable.close();
        } catch (final IOException e) {
            mLogger.debug("closeQuietly() interrupted");
        }
    }
}
