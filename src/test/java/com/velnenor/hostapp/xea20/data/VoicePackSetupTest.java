package com.velnenor.hostapp.xea20.data;

import static org.junit.Assert.assertEquals;

import java.util.Locale;

import com.velnenor.hostapp.xea20.AgentAppTestBase;
import com.velnenor.hostapp.xea20.VoicePackTestSupport;
import com.velnenor.stub.infoserver.InfoServerStandIn;

import jp.co.draratro.agent.client.model.ModelType;
import jp.co.draratro.agent.client.model.voice.Voice;
import jp.co.draratro.agent.client.model.voice.VoiceModel;

import org.junit.Test;

/**
 * The voice assistant setup downloads the chosen language's voice pack from the info server,
 * installs it and switches the agent to it.
 */
public class VoicePackSetupTest extends AgentAppTestBase {

    @Test
    public void setupInstallsTheVoicePackAndSwitchesTheLanguage() throws Exception {
        InfoServerStandIn server = VoicePackTestSupport.serveVoicePack("google");
        VoiceModel voices = VoicePackTestSupport.startAgent(server).getModel(ModelType.VOICE);

        Voice voice = VoicePackTestSupport.installThroughSetup(voices);
        assertEquals(VoicePackTestSupport.ARCHIVE, voice.getArchiveBaseName());
        assertEquals(new Locale("en", "US"), voices.getCurrentLocale());
        server.stop();
    }
}
