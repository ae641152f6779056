package com.velnenor.agent.asset.common.text_to_speech_ex;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.velnenor.hostapp.xea20.AgentTurnSupport;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Selection of the TTS engine from the voice data's "tts-factory" config.
 */
@RunWith(RobolectricTestRunner.class)
public class EngineTypeLoaderTest {

    private final Context mContext = RuntimeEnvironment.getApplication();

    private void writeFactoryConfig(String voice, String properties) throws Exception {
        File dir = DataDirType.TTS.resolveDirectory(mContext, "data", voice);
        AgentTurnSupport.writeZipped(dir, "tts-factory", properties);
    }

    @Test
    public void selectsEngineNamedInConfig() throws Exception {
        writeFactoryConfig("en-US", "engine=" + EngineType.ACAPELA + "\n");
        assertEquals(EngineType.ACAPELA, EngineTypeLoader.loadEngineType(mContext, "data", "en-US", null));

        writeFactoryConfig("ja-JP", "engine=" + EngineType.TOSHIBA_GX2.toString().toLowerCase() + "\n");
        assertEquals(EngineType.TOSHIBA_GX2, EngineTypeLoader.loadEngineType(mContext, "data", "ja-JP", null));
    }

    @Test(expected = TextToSpeechExUnsupportedEngineTypeException.class)
    public void rejectsUnknownEngine() throws Exception {
        writeFactoryConfig("de-DE", "engine=unknown\n");
        EngineTypeLoader.loadEngineType(mContext, "data", "de-DE", null);
    }

    @Test(expected = TextToSpeechExUnsupportedEngineTypeException.class)
    public void rejectsMissingConfig() throws Exception {
        EngineTypeLoader.loadEngineType(mContext, "data", "fr-FR", null);
    }
}
