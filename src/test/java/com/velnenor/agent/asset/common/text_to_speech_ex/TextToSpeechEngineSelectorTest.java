package com.velnenor.agent.asset.common.text_to_speech_ex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.speech.tts.TextToSpeech;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;

/**
 * The TTS factory selection: the voice data names the engine, the selector builds it and reports
 * the selection; selecting the same voice again keeps the engine.
 */
@RunWith(RobolectricTestRunner.class)
public class TextToSpeechEngineSelectorTest {

    private final Context mContext = RuntimeEnvironment.getApplication();
    private final List<String> mResults = new CopyOnWriteArrayList<>();
    private TextToSpeech mInitialized;

    private void writeZippedProperties(File dir, String name, String properties) throws Exception {
        dir.mkdirs();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(dir, name)))) {
            zip.putNextEntry(new ZipEntry(name));
            zip.write(properties.getBytes(StandardCharsets.ISO_8859_1));
            zip.closeEntry();
        }
    }

    private void selectAndWait(TextToSpeechEngineSelector selector, String voice, int results)
            throws Exception {
        selector.selectEngine2(voice, null, null, false,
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
        for (int i = 0; i < 500 && mResults.size() < results; i++) {
            // The platform TTS service reports its start-up to the engine being built.
            TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
            if (tts != null && tts != mInitialized) {
                mInitialized = tts;
                shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void selectsTheEngineNamedInTheVoiceData() throws Exception {
        File dir = DataDirType.TTS.resolveDirectory(mContext, "eg", "en-US");
        writeZippedProperties(dir, "tts-factory", "engine=google\n");
        writeZippedProperties(dir, "tts-engine", "locale=en_US\n");
        TextToSpeechEngineSelector selector = new TextToSpeechEngineSelector(mContext, "eg", true);

        selectAndWait(selector, "en-US", 1);
        assertEquals("completed false", mResults.get(0));
        assertEquals(EngineType.GOOGLE, selector.getEngineType());

        selectAndWait(selector, "en-US", 2);
        assertEquals("completed true", mResults.get(1));
        selector.close();
        assertEquals(null, selector.getEngineType());
    }
}
