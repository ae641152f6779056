package com.velnenor.agent.egfw.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.velnenor.agent.egfw.engine.dispatch.EventHandler;
import com.velnenor.agent.egfw.engine.impl.ComponentImpl;
import com.velnenor.agent.egfw.engine.impl.ComponentLoaderManagerImpl;
import com.velnenor.agent.egfw.engine.impl.EngineImpl;
import com.velnenor.agent.egfw.engine.impl.InternalEvent;
import com.velnenor.agent.egfw.engine.impl.TriggerImpl;
import com.velnenor.agent.egfw.engine.impl.action.ActionManager;
import com.velnenor.agent.egfw.engine.impl.command.CommandManager;
import com.velnenor.agent.egfw.engine.impl.scenario.ScenarioManager;
import com.velnenor.agent.egfw.engine.lang.ParsingException;
import com.velnenor.agent.egfw.engine.lang.json.JsonComponentLoader;
import com.velnenor.agent.egfw.engine.manager.ComponentLoaderManager;
import com.velnenor.agent.egfw.spi.module.ExecutionContext;
import com.velnenor.agent.egfw.spi.module.ModuleContext;
import com.velnenor.agent.egfw.spi.module.ModuleException;
import com.velnenor.agent.egfw.spi.module.ModuleInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The engine loads a rule set written in the JSON component language and runs it: a trigger starts
 * the rule's scenario, its action answers the START event with the first descriptor whose
 * condition holds, and that response calls a module function.
 */
@RunWith(RobolectricTestRunner.class)
public class RuleSetRunTest {

    /** The action's START event, as the engine looks it up in System.Embedded. */
    private static final String SYSTEM = json("{'LanguageVersion':'1.0','Name':'Embedded',"
            + "'Events':[{'Name':'Action','Types':[{'Name':'START'},{'Name':'ERROR'}]}]}");

    private static final String RECORDER = json("{'LanguageVersion':'1.0','Name':'Recorder',"
            + "'Functions':[{'Name':'Note'},{'Name':'Fallback'}]}");

    /** Rule OnGo reaches goal Done through action Act, whose first descriptor needs locale ja. */
    private static final String MAIN = json("{'LanguageVersion':'1.0','Name':'Main',"
            + "'Triggers':[{'Name':'Go'}],'Goals':[{'Name':'Done'}],"
            + "'Rules':[{'Name':'OnGo','Trigger':'Go','Goals':['Done']}],"
            + "'Actions':[{'Name':'Act','Priority':0,'Achieves':['Done']}],"
            + "'InteractionRules':[{'ActionName':'Act','ActionDescriptors':["
            + "{'Type':'Next','Request':'System.Embedded.Action.START',"
            + "'Condition':{'{System.Configurations.Locale}':'ja'},"
            + "'ResponseDescriptors':[{'Name':'Say'}]},"
            + "{'Type':'Next','Request':'System.Embedded.Action.START',"
            + "'ResponseDescriptors':[{'Name':'Other'}]}]}],"
            + "'ResponseDescriptors':[" + response("Say", "Note") + "," + response("Other", "Fallback")
            + "]}");

    private static String json(String text) {
        return text.replace('\'', '"');
    }

    private static String response(String name, String function) {
        return "{'Name':'" + name + "','Responses':[{'Locale':'default','CommandGroups':"
                + "[{'Weight':1,'Commands':[{'Type':'Function','Name':'App.Recorder." + function
                + "'}]}]}]}";
    }

    /** Runs the rule set once with the given locale and returns the functions called. */
    private List<String> runWithLocale(String locale) throws Exception {
        final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
        final CountDownLatch called = new CountDownLatch(1);
        final CountDownLatch started = new CountDownLatch(1);
        final CountDownLatch stopped = new CountDownLatch(1);
        EngineImpl engine = new EngineImpl();
        engine.addManager(new CommandManager());
        engine.addManager(new ActionManager());
        engine.addManager(new ScenarioManager());
        engine.addManager(new ComponentLoaderManagerImpl());
        engine.addHandler(new EventHandler<InternalEvent>() {
            @Override
            public void handle(InternalEvent event) {
                String type = event.getType().getName();
                (type.equals("STARTED") ? started : stopped).countDown();
            }
        });
        engine.setConfiguration("Locale/LocaleName", locale);
        try {
            JsonComponentLoader system = new JsonComponentLoader(engine.getComponentLoader(),
                    "System", false);
            system.load(new StringReader(SYSTEM), false);
            system.resolve();
            engine.start();
            assertTrue(started.await(5, TimeUnit.SECONDS));

            JsonComponentLoader app = new JsonComponentLoader(engine.getComponentLoader(), "App",
                    false);
            app.setBinder(new ModuleBinder() {
                @Override
                public ModuleInterface bind(Component component) {
                    return "Recorder".equals(component.getName())
                            ? new RecordingModule(calls, called) : null;
                }
            });
            app.load(new StringReader(RECORDER), false);
            app.load(new StringReader(MAIN), false);
            app.resolve();
            engine.getManager(ComponentLoaderManager.class).register(app);

            ComponentImpl main = app.findComponentByName("Main");
            engine.getQueue(Trigger.Queue.class)
                    .post(new TriggerImpl(main.findTriggerTypeByName("Go"), null));
            assertTrue(called.await(5, TimeUnit.SECONDS));
            return new ArrayList<String>(calls);
        } finally {
            engine.stop();
            stopped.await(5, TimeUnit.SECONDS);
            engine.dispose();
        }
    }

    @Test
    public void conditionMetFiresItsAction() throws Exception {
        assertEquals(Collections.singletonList("Note"), runWithLocale("ja"));
    }

    @Test
    public void conditionUnmetDoesNotFireIt() throws Exception {
        assertEquals(Collections.singletonList("Fallback"), runWithLocale("en"));
    }

    @Test
    public void malformedComponentIsRefusedWithItsError() throws Exception {
        EngineImpl engine = new EngineImpl();
        try {
            JsonComponentLoader loader = new JsonComponentLoader(engine.getComponentLoader(),
                    "App", false);
            loader.load(new StringReader(MAIN.replace("\"Priority\":0", "\"Priority\":150")),
                    false);
            fail("priority out of range accepted");
        } catch (ParsingException e) {
            assertEquals("Priority 150 invalid; Priority must be in the range of [ 0 .. 100 ]",
                    e.getCause().getMessage());
        } finally {
            engine.dispose();
        }
    }

    @Test
    public void ruleWithoutGoalsIsLoaded() throws Exception {
        EngineImpl engine = new EngineImpl();
        try {
            JsonComponentLoader system = new JsonComponentLoader(engine.getComponentLoader(),
                    "System", false);
            system.load(new StringReader(SYSTEM), false);
            system.resolve();
            JsonComponentLoader loader = new JsonComponentLoader(engine.getComponentLoader(),
                    "App", false);
            loader.load(new StringReader(RECORDER), false);
            // A rule may leave out its optional Goals.
            loader.load(new StringReader(MAIN.replace("\"Rules\":[",
                    "\"Rules\":[{\"Name\":\"OnIdle\",\"Trigger\":\"Go\"},")), false);
            loader.resolve();
            assertTrue(loader.findComponentByName("Main").findRuleByName("OnIdle").getGoals()
                    .isEmpty());
        } finally {
            engine.dispose();
        }
    }

    /** Records the functions the engine executes and completes each call at once. */
    private static final class RecordingModule implements ModuleInterface {

        private final List<String> mCalls;
        private final CountDownLatch mCalled;

        RecordingModule(List<String> calls, CountDownLatch called) {
            mCalls = calls;
            mCalled = called;
        }

        @Override
        public void prepare(ExecutionContext context) throws ModuleException {
            complete(context);
        }

        @Override
        public void execute(ExecutionContext context) throws ModuleException {
            mCalls.add(context.getFunctionName());
            complete(context);
            mCalled.countDown();
        }

        @Override
        public void cancel(ExecutionContext context) {
        }

        @Override
        public void initialize(ModuleContext context) {
        }

        @Override
        public void terminate(ModuleContext context) {
        }

        private void complete(ExecutionContext context) throws ModuleException {
            try {
                context.getCheckableCompletionCallback().onComplete();
            } catch (Exception e) {
                throw new ModuleException(e);
            }
        }
    }
}
