package com.velnenor.agent.asset.common.text_to_speech_ex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.speech.tts.TextToSpeech;

import com.velnenor.hostapp.xea20.AgentTurnSupport;

import java.io.File;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;

/**
 * The TTS factory selection: the voice data names the engine, the selector builds it and reports
 * the selection, and the engine (here Android's TTS) speaks a sentence to a file; selecting the
 * same voice again keeps the engine.
 */
@RunWith(RobolectricTestRunner.class)
public class TextToSpeechEngineSelectorTest {

    private final Context mContext = RuntimeEnvironment.getApplication();
    private final List<String> mResults = new CopyOnWriteArrayList<>();
    private TextToSpeech mInitialized;
    /** Records how each utterance ended. */
    private final UtteranceCallback mUtterances = new UtteranceCallback() {
        @Override
        public void onError(String utteranceId, TextToSpeechExErrorCode code) {
            mResults.add("speak " + code);
        }

        @Override
        public void onDone(String utteranceId) {
            mResults.add("spoken " + utteranceId);
        }
    };

    /** Writes the data of a voice of Android's TTS in the given language. */
    private File writeGoogleVoice(String voice) throws Exception {
        File dir = DataDirType.TTS.resolveDirectory(mContext, "eg", voice);
        AgentTurnSupport.writeZipped(dir, "tts-factory", "engine=google\n");
        AgentTurnSupport.writeZipped(dir, "tts-engine", "locale=" + voice.replace('-', '_') + "\n");
        return dir;
    }

    private void selectAndWait(TextToSpeechEngineSelector selector, String voice, int results)
            throws Exception {
        selector.selectEngine(voice, null, null, false,
                new TextToSpeechEngineSelector.EngineSelectionListener() {
                    @Override
                    public void onSelectEngineCompleted(boolean fallback) {
                        mResults.add("completed " + fallback);
                    }

                    @Override
                    public void onSelectEngineFailed() {
                        mResults.add("failed");
                    }
                });
        hostUntil(results);
    }

    /**
     * The host's part until the results are in: the platform TTS service reports the start-up of
     * each TextToSpeech the engine builds, and completes what it is asked to synthesize.
     */
    private void hostUntil(int results) throws Exception {
        for (int i = 0; i < 500 && mResults.size() < results; i++) {
            TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
            if (tts != null && tts != mInitialized) {
                mInitialized = tts;
                shadowOf(tts).simulateSynthesizeToFileResult(TextToSpeech.SUCCESS);
                shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void selectsTheEngineNamedInTheVoiceData() throws Exception {
        writeGoogleVoice("en-US");
        TextToSpeechEngineSelector selector = new TextToSpeechEngineSelector(mContext, "eg", true);

        selectAndWait(selector, "en-US", 1);
        assertEquals("completed false", mResults.get(0));
        assertEquals(EngineType.GOOGLE, selector.getEngineType());
        // The agent speaks from its own thread, where the engine waits for a fresh TextToSpeech;
        // the phone's TTS service has the voice's language.
        ShadowTextToSpeech.addLanguageAvailability(new Locale("en", "US"));
        File out = new File(mContext.getCacheDir(), "utterance.wav");
        new Thread(() -> {
            try {
                selector.startSynthesizeToFile("Hello.", null, out.getPath(), "u1", mUtterances);
            } catch (Exception e) {
                mResults.add("speak " + e);
            }
        }).start();
        hostUntil(2);
        assertEquals("spoken u1", mResults.get(1));
        assertEquals("Hello.", shadowOf(mInitialized).getLastSynthesizeToFileText());

        selectAndWait(selector, "en-US", 3);
        assertEquals("completed true", mResults.get(2));
        selector.close();
        assertEquals(null, selector.getEngineType());
    }

    @Test
    public void closeRightAfterSelectKeepsNoEngine() throws Exception {
        writeGoogleVoice("en-US");
        TextToSpeechEngineSelector selector = new TextToSpeechEngineSelector(mContext, "eg", true);

        // Holding the selector's lock keeps the composing worker from running before close.
        synchronized (selector) {
            selectAndWait(selector, "en-US", 0);
            selector.close();
        }
        hostUntil(1);
        assertEquals("failed", mResults.get(0));
        assertEquals(null, selector.getEngineType());
    }

    @Test
    public void anotherVoiceSelectedWhileComposingReportsOnlyItsOwnResult() throws Exception {
        writeGoogleVoice("en-US");
        writeGoogleVoice("en-GB");
        TextToSpeechEngineSelector selector = new TextToSpeechEngineSelector(mContext, "eg", true);

        // The second voice is selected while the first voice's engine is being built.
        selectAndWait(selector, "en-US", 0);
        for (int i = 0; i < 500 && ShadowTextToSpeech.getLastTextToSpeechInstance() == null; i++) {
            Thread.sleep(10);
        }
        TextToSpeech first = ShadowTextToSpeech.getLastTextToSpeechInstance();
        selectAndWait(selector, "en-GB", 0);
        // The first voice's engine starts up only now and is shut down as replaced, before the
        // second voice's engine starts up.
        mInitialized = first;
        shadowOf(first).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        for (int i = 0; i < 500 && !shadowOf(first).isShutdown(); i++) {
            Thread.sleep(10);
        }
        hostUntil(1);
        assertEquals("completed false", mResults.get(0));
        assertEquals(EngineType.GOOGLE, selector.getEngineType());
    }

    @Test
    public void engineTypeStaysKnownWhenTheEngineCannotBeRebuilt() throws Exception {
        File dir = writeGoogleVoice("en-US");
        TextToSpeechEngineSelector selector = new TextToSpeechEngineSelector(mContext, "eg", true);
        selectAndWait(selector, "en-US", 1);

        // The phone's TTS service lacks the language, so the synthesis fails, and the voice's data
        // has been removed, so the engine cannot be rebuilt for a retry.
        new File(dir, "tts-engine").delete();
        File out = new File(mContext.getCacheDir(), "utterance.wav");
        selector.startSynthesizeToFile("Hello.", null, out.getPath(), "u1", mUtterances);
        hostUntil(2);
        assertEquals("speak NOT_INSTALLED_YET", mResults.get(1));
        assertEquals(EngineType.GOOGLE, selector.getEngineType());
    }
}
