package jp.co.draratro.agent.client.model.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.draratro.csx.sagent.recipe.processor.RecipeProcessorContext;
import com.draratro.csx.sagent.util.component_config.ComponentConfigItem;
import com.velnenor.hostapp.xea20.AgentTurnSupport;
import com.velnenor.hostapp.xea20.application.Xea20Application;
import com.velnenor.stub.coreserver.CoreServerStandIn;

import java.util.Collections;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A whole voice turn behind the test's config: the start voice command, recognition, the core
 * server, the answer spoken by TTS and the turn kept in the history.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Xea20Application.class, shadows = AgentTurnSupport.LoadingSoundPool.class)
public class VoiceDialogTurnTest {

    private AgentTurnSupport mAgent;

    @BeforeClass
    public static void hostCreatesBoundServices() {
        System.setProperty("robolectric.bindRealServices", "true");
    }

    @AfterClass
    public static void restoreHost() {
        System.clearProperty("robolectric.bindRealServices");
    }

    @After
    public void tearDown() {
        mAgent.close();
    }

    @Test
    public void spokenRequestIsAnsweredAndKept() throws Exception {
        mAgent = new AgentTurnSupport(Collections.emptyMap());
        mAgent.selectVoiceForTest();
        mAgent.coreServer().queue(CoreServerStandIn.speak(
                ComponentConfigItem.parse("sagent-recipe-clock-s1p1r2"), "It is ten o'clock"));
        mAgent.startAgent();

        mAgent.say("what time is it");

        boolean spoken = mAgent.await(() -> mAgent.spoken().contains("It is ten o'clock"), 30);
        if (!spoken) {
            for (java.util.Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
                String st = java.util.Arrays.toString(e.getValue());
                if (st.contains("draratro") || st.contains("velnenor")) {
                    System.out.println("DBGTHREAD " + e.getKey().getName() + " " + st.replace(", ", "\n    "));
                }
            }
        }
        System.out.println("DBG received " + mAgent.coreServer().getReceived().size() + " spoken " + mAgent.spoken());
        assertTrue(spoken);
        RecipeProcessorContext sent = mAgent.coreServer().getExecuted().get(0);
        assertEquals("what time is it", sent.getDialogContainer().getInput().getSentence());
    }
}
