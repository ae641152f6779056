package jp.co.draratro.agent.client.model.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.draratro.csx.sagent.recipe.common.presentation.implement.SimplePresentation;
import com.draratro.csx.sagent.recipe.processor.RecipeProcessorContext;
import com.draratro.csx.sagent.util.component_config.ComponentConfigItem;
import com.velnenor.hostapp.xea20.AgentTurnSupport;
import com.velnenor.hostapp.xea20.application.Xea20Application;
import com.velnenor.stub.coreserver.CoreServerStandIn;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.co.draratro.agent.client.activities.SAgentActivity;
import jp.co.draratro.agent.client.model.ModelType;
import jp.co.draratro.agent.client.model.history.DialogFlow;
import jp.co.draratro.agent.client.model.history.item.DialogItem;
import jp.co.draratro.agent.client.model.history.item.SystemDialogItem;
import jp.co.draratro.agent.kizi.model.history.item.UserDialogItem;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A whole voice turn behind the test's config: the start voice command, recognition, the core
 * server, the answer spoken by TTS, and the turn in the history SAgentActivity shows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Xea20Application.class, shadows = AgentTurnSupport.LoadingSoundPool.class)
public class VoiceDialogTurnTest {

    private AgentTurnSupport mAgent;

    @BeforeClass
    public static void hostCreatesBoundServices() {
        System.setProperty(AgentTurnSupport.REAL_SERVICES, "true");
    }

    @AfterClass
    public static void restoreHost() {
        System.clearProperty(AgentTurnSupport.REAL_SERVICES);
    }

    @After
    public void tearDown() {
        mAgent.close();
    }

    @Test
    public void spokenRequestIsAnsweredAndKept() throws Exception {
        mAgent = new AgentTurnSupport(Collections.emptyMap());
        mAgent.coreServer().queue(CoreServerStandIn.speak(
                ComponentConfigItem.parse("sagent-recipe-clock-s1p1r2"), "It is ten o'clock"));
        mAgent.startAgent();

        mAgent.say("what time is it");

        assertTrue(mAgent.await(() -> mAgent.spoken().contains("It is ten o'clock"), 30));
        RecipeProcessorContext sent = mAgent.coreServer().getExecuted().get(0);
        assertEquals("what time is it", sent.getDialogContainer().getInput().getSentence());

        SAgentActivity activity = Robolectric.buildActivity(SAgentActivity.class).setup().get();
        DialogModel dialog = activity.getModel(ModelType.DIALOG);
        List<String> history = new ArrayList<>();
        for (DialogFlow flow : dialog.getDialogFlowHistory()) {
            for (DialogItem item : flow.getDialogItemList()) {
                if (item instanceof UserDialogItem) {
                    history.add(((UserDialogItem) item).getUtterance());
                } else if (item instanceof SystemDialogItem) {
                    SimplePresentation answer = ((SystemDialogItem) item).getPresentation(SimplePresentation.class);
                    if (answer != null) {
                        history.add(answer.getMessages().get(0).getSentence());
                    }
                }
            }
        }
        assertEquals(java.util.Arrays.asList("what time is it", "It is ten o'clock"), history);
    }
}
