package com.velnenor.hostapp.xea20.data;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.velnenor.hostapp.xea20.AgentTestConfig;
import com.velnenor.hostapp.xea20.VoicePackTestSupport;
import com.velnenor.hostapp.xea20.application.Xea20Application;
import com.velnenor.stub.infoserver.InfoServerStandIn;

import jp.co.draratro.agent.client.model.ModelType;
import jp.co.draratro.agent.client.model.voice.Voice;
import jp.co.draratro.agent.client.model.voice.VoiceModel;
import jp.co.draratro.agent.service.SAgentExternalService;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The voice assistant setup downloads the chosen language's voice pack from the info server,
 * installs it and switches the agent to it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Xea20Application.class)
public class VoicePackSetupTest {

    @BeforeClass
    public static void hostCreatesBoundServices() {
        AgentTestConfig.hostBoundServices(true);
    }

    @AfterClass
    public static void restoreHost() {
        AgentTestConfig.hostBoundServices(false);
    }

    @Test
    public void setupInstallsTheVoicePackAndSwitchesTheLanguage() throws Exception {
        Xea20Application app = (Xea20Application) RuntimeEnvironment.getApplication();
        InfoServerStandIn server = VoicePackTestSupport.serveVoicePack("google");
        AgentTestConfig.hostAndroidKeyStore();
        AgentTestConfig.hostMediaInfo();
        AgentTestConfig.install(VoicePackTestSupport.config(server));
        shadowOf(Looper.getMainLooper()).idle();
        VoiceModel voices = app.register(new SAgentExternalService()).getModel(ModelType.VOICE);

        Voice voice = VoicePackTestSupport.installThroughSetup(voices);
        assertEquals(VoicePackTestSupport.ARCHIVE, voice.getArchiveBaseName());
        server.stop();
    }
}
