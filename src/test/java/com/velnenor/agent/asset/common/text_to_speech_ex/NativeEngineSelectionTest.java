package com.velnenor.agent.asset.common.text_to_speech_ex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.velnenor.agent.tts.b.c.WavUtil;
import com.velnenor.hostapp.xea20.AgentTurnSupport;
import com.velnenor.hostapp.xea20.NativeRunner;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/**
 * J19: a voice whose data names a native engine (Toshiba GX2, Toshiba G3, Acapela) is selected and
 * speaks a sentence to a WAVE file through the engine's native library (the stand-ins built from
 * stubs/native; Acapela's SDK side is the acattsandroid stand-in).
 */
@RunWith(NativeRunner.class)
public class NativeEngineSelectionTest {

    private final Context mContext = RuntimeEnvironment.getApplication();

    @Test
    public void selectedToshibaGx2VoiceSynthesizesToFile() throws Exception {
        speaks("toshiba_gx2", EngineType.TOSHIBA_GX2, "こんにちは。",
                "locale=ja_JP\ndic_set_0=voice.dat,dictionary.dat\n");
    }

    @Test
    public void selectedToshibaG3VoiceSynthesizesToFile() throws Exception {
        speaks("toshiba", EngineType.TOSHIBA, "こんにちは。", "locale=ja_JP\nlang_dic_paths=lang.dic\n"
                + "pros_dic_paths=pros.dic\nvoice_dic_paths=voice.dic\nuserlex_dic_paths=user.dic\n"
                + "num_userlex_of_each_langs=1\nuse_limit_path=limit.dat\n");
    }

    @Test
    public void selectedAcapelaVoiceSynthesizesToFile() throws Exception {
        new File(DataDirType.TTS.resolveDirectory(mContext, "data", "ja-JP"), "voice/Sakura").mkdirs();
        speaks("acapela", EngineType.ACAPELA, "こんにちは。", "locale=ja_JP\n");
    }

    private void speaks(String engine, EngineType type, String sentence, String engineProperties)
            throws Exception {
        File dir = DataDirType.TTS.resolveDirectory(mContext, "data", "ja-JP");
        AgentTurnSupport.writeZipped(dir, "tts-factory", "engine=" + engine + "\n");
        AgentTurnSupport.writeZipped(dir, "tts-engine", engineProperties);

        TextToSpeechEngineSelector selector = new TextToSpeechEngineSelector(mContext, "data", false);
        AtomicBoolean selected = new AtomicBoolean();
        selector.selectEngine("ja-JP", null, null, false,
                new TextToSpeechEngineSelector.EngineSelectionListener() {
                    @Override
                    public void onSelectEngineCompleted(boolean fallback) {
                        selected.set(true);
                    }

                    @Override
                    public void onSelectEngineFailed() {
                    }
                });
        // The engine reports itself available, and the selector its result, on the main looper.
        for (int i = 0; i < 200 && !selected.get(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(selected.get());
        assertEquals(type, selector.getEngineType());

        File out = new File(mContext.getCacheDir(), "utterance.wav");
        AtomicReference<String> result = new AtomicReference<>();
        CountDownLatch finished = new CountDownLatch(1);
        selector.startSynthesizeToFile(sentence, null, out.getPath(), "u1", new UtteranceCallback() {
            @Override
            public void onError(String utteranceId, TextToSpeechExErrorCode errorCode) {
                result.set(String.valueOf(errorCode));
                finished.countDown();
            }

            @Override
            public void onDone(String utteranceId) {
                result.set("done " + utteranceId);
                finished.countDown();
            }
        });
        assertTrue(finished.await(20, TimeUnit.SECONDS));
        assertEquals("done u1", result.get());
        assertTrue(WavUtil.hasAudioData(out));
        // A WAVE file: its chunk ids, and the RIFF and data sizes its length gives.
        byte[] wav = Files.readAllBytes(out.toPath());
        ByteBuffer header = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals("RIFFWAVEfmt data", new String(wav, 0, 4, StandardCharsets.US_ASCII)
                + new String(wav, 8, 8, StandardCharsets.US_ASCII)
                + new String(wav, 36, 4, StandardCharsets.US_ASCII));
        assertEquals(wav.length - 8, header.getInt(4));
        assertEquals(wav.length - 44, header.getInt(40));
        selector.close();
    }
}
