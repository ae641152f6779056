package com.velnenor.agent.egfw.engine.impl.scenario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.velnenor.agent.egfw.engine.ExecutionPlanner;
import com.velnenor.agent.egfw.engine.Trigger;
import com.velnenor.agent.egfw.engine.h.LooperHandler;
import com.velnenor.agent.egfw.engine.h.LooperThread;

import org.junit.Test;

import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Plan execution on a planning handler that the caller owns.
 */
public class PlanExecutorTest {

    /** Disposing cancels the running plans through the scheduler on the caller's thread. */
    @Test
    public void disposeCancelsRunningPlanOnCallersHandler() throws Exception {
        LooperThread thread = new LooperThread("Caller planning thread");
        thread.start();
        LooperHandler handler = new LooperHandler(thread.getLooper());
        final List<ScenarioPlan> cancelled = new CopyOnWriteArrayList<>();
        PlanScheduler scheduler = new PlanScheduler() {
            @Override
            public void schedule(ScenarioPlan plan, ScenarioPlan.Listener callback) {
            }

            @Override
            public void cancel(ScenarioPlan plan) {
                cancelled.add(plan);
            }
        };
        final PlanExecutor executor = new PlanExecutor(nullProxy(ExecutionPlanner.class),
                scheduler, handler, null, null);
        final ScenarioPlan plan = new ScenarioPlan("Plan",
                new Scenario.ScenarioBuilder("Root").build(), nullProxy(Trigger.class),
                Collections.emptyList());
        final CountDownLatch started = new CountDownLatch(1);
        final CountDownLatch disposed = new CountDownLatch(1);
        // The planning thread is held until dispose returns, so the posted cancel runs after it.
        handler.post(() -> {
            executor.runPlan(plan, null);
            started.countDown();
            try {
                disposed.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        assertTrue(started.await(5, TimeUnit.SECONDS));

        executor.dispose();
        disposed.countDown();
        thread.quit();
        thread.join();

        assertEquals(Collections.singletonList(plan), cancelled);
    }

    /** An instance of the interface whose every method returns null. */
    private static <T> T nullProxy(Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type},
                (proxy, method, args) -> null));
    }
}
