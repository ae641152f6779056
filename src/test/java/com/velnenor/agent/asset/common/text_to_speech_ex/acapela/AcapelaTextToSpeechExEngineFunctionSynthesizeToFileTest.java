package com.velnenor.agent.asset.common.text_to_speech_ex.acapela;

import static org.junit.Assert.assertEquals;

import com.acapelagroup.android.tts.acattsandroid;
import com.velnenor.agent.asset.common.text_to_speech_ex.VoiceDescriptor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Synthesis to a file with the Acapela engine: the WAVE header the engine leaves is corrected to
 * the file's length.
 */
public class AcapelaTextToSpeechExEngineFunctionSynthesizeToFileTest {

    @Rule
    public final TemporaryFolder mFolder = new TemporaryFolder();

    private acattsandroid.iTTSEventsCallback mCallback;

    @Test
    public void correctsTheSizesInTheHeader() throws Exception {
        File out = new File(mFolder.getRoot(), "utterance.wav");
        // An engine that writes its header before it knows the sizes, and leaves them zero.
        acattsandroid engine = new acattsandroid(null, null, null) {
            @Override
            public int load(String voice, String options) {
                return 0;
            }

            @Override
            public int synthesizeToFile(String text, String filePath) {
                ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
                header.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(0);
                header.put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16);
                header.putShort((short) 1).putShort((short) 1).putInt(22050).putInt(44100);
                header.putShort((short) 2).putShort((short) 16);
                header.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(0);
                try (FileOutputStream stream = new FileOutputStream(filePath)) {
                    stream.write(header.array());
                    stream.write(new byte[100]);
                } catch (IOException e) {
                    return -2;
                }
                mCallback.ttsevents(1, 0, 0, 0, 0);
                return 0;
            }
        };
        VoiceDescriptor voice = new VoiceDescriptor() {
            @Override
            public Locale getLocale() {
                return Locale.JAPAN;
            }

            @Override
            public String getName() {
                return "Sakura";
            }

            @Override
            public String getId() {
                return "Sakura";
            }
        };
        new AcapelaTextToSpeechExEngineFunctionSynthesizeToFile(null, voice, "こんにちは。",
                out.getPath(), engine,
                new AcapelaTextToSpeechExEngineFunctionSynthesizeToFile.TtsEventCallbackRegistration() {
                    @Override
                    public void register(acattsandroid.iTTSEventsCallback callback) {
                        mCallback = callback;
                    }

                    @Override
                    public void unregister(acattsandroid.iTTSEventsCallback callback) {
                    }
                }).call();

        ByteBuffer wav = ByteBuffer.wrap(Files.readAllBytes(out.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals(144 - 8, wav.getInt(4));
        assertEquals(100, wav.getInt(40));
    }
}
