package com.velnenor.agent.egfw.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.velnenor.agent.egfw.engine.dispatch.EventHandler;
import com.velnenor.agent.egfw.engine.dispatch.MessageDispatcher;
import com.velnenor.agent.egfw.engine.h.LooperHandler;
import com.velnenor.agent.egfw.engine.h.LooperThread;
import com.velnenor.agent.egfw.engine.impl.BaseComponentLoader;
import com.velnenor.agent.egfw.engine.impl.EngineImpl;
import com.velnenor.agent.egfw.engine.lang.LanguageResolver;
import com.velnenor.agent.egfw.engine.lang.ParsingException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The engine's looper and dispatch order, and the refusal of malformed component sources.
 */
@RunWith(RobolectricTestRunner.class)
public class EngineDispatchTest {

    @Test
    public void dispatcherHandsMessagesToHandlersInPostOrder() throws Exception {
        final List<String> seen = Collections.synchronizedList(new ArrayList<String>());
        final CountDownLatch done = new CountDownLatch(6);
        MessageDispatcher<String> dispatcher = new MessageDispatcher<>("test");
        dispatcher.addHandler(new EventHandler<String>() {
            @Override
            public void handle(String m) {
                seen.add("A" + m);
                done.countDown();
            }
        });
        dispatcher.addHandler(new EventHandler<String>() {
            @Override
            public void handle(String m) {
                seen.add("B" + m);
                done.countDown();
            }
        });
        dispatcher.post("1");
        dispatcher.post("2");
        Thread loop = new Thread(dispatcher);
        loop.start();
        dispatcher.post("3");
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertEquals("[A1, B1, A2, B2, A3, B3]", seen.toString());
        assertTrue(dispatcher.isRunning());
        dispatcher.stop();
        loop.join(5000);
        assertFalse(loop.isAlive());
        assertFalse(dispatcher.isRunning());
    }

    @Test
    public void looperRunsPostsInOrderOnItsThreadAndRefusesAfterQuit() throws Exception {
        LooperThread thread = new LooperThread("looper-test");
        thread.start();
        LooperHandler handler = new LooperHandler(thread.getLooper());
        final List<String> seen = Collections.synchronizedList(new ArrayList<String>());
        final CountDownLatch done = new CountDownLatch(3);
        for (final String s : new String[] {"a", "b", "c"}) {
            assertTrue(handler.post(new Runnable() {
                @Override
                public void run() {
                    seen.add(s + "@" + Thread.currentThread().getName());
                    done.countDown();
                }
            }));
        }
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertEquals("[a@looper-test, b@looper-test, c@looper-test]", seen.toString());
        assertTrue(thread.quit());
        thread.join(5000);
        assertFalse(handler.post(new Runnable() {
            @Override
            public void run() {
            }
        }));
    }

    @Test
    public void componentWithReservedNameIsRefused() throws Exception {
        EngineImpl engine = new EngineImpl();
        try {
            BaseComponentLoader loader = new BaseComponentLoader(engine.getComponentLoader(),
                    "test", false) {
                @Override
                protected LanguageResolver createResolver() {
                    throw new AssertionError("a refused component must not reach the resolver");
                }

                @Override
                protected LanguageResolver.LoadedComponent loadUnresolved(Reader reader) {
                    return new LanguageResolver.LoadedComponent() {
                        @Override
                        public String getName() {
                            return "World";
                        }
                    };
                }
            };
            try {
                loader.load(new StringReader("{}"), false);
                fail("reserved name accepted");
            } catch (ParsingException e) {
                assertEquals("World prohibited as a component name", e.getMessage());
            }
        } finally {
            engine.dispose();
        }
    }
}
