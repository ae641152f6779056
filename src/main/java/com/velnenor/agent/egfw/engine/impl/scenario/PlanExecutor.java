/*
 * Takes triggers, plans them on a planning looper thread, filters the plans and hands each
 * accepted one to a PlanScheduler, tracking started plans in a deque whose head is the newest.
 * accepts only posts this work; runPlan pushes a plan and schedules it with a listener that
 * removes it and reports completion. The deque and cancel steps must run on the planning thread,
 * which checkPlanningThread enforces by throwing. resolveName swaps the current tag and posts
 * cancellation of plans not available in it; dispose posts a cancel-all, then stops the owned
 * thread and pool.
 */
package com.velnenor.agent.egfw.engine.impl.scenario;

import com.velnenor.agent.egfw.util.Preconditions;
import com.velnenor.agent.egfw.engine.Disposable;
import com.velnenor.agent.egfw.engine.ExecutionPlanner;
import com.velnenor.agent.egfw.engine.Trigger;
import com.velnenor.agent.egfw.engine.h.EgfwLooper;
import com.velnenor.agent.egfw.engine.h.LooperHandler;
import com.velnenor.agent.egfw.engine.h.LooperThread;
import com.velnenor.agent.egfw.engine.g.TriggerFilter;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingDeque;

/**
 * Executes plans from scenarios.
 * It will plan and schedule the plans for execution.
 */
class PlanExecutor implements Disposable, TriggerFilter {

    private ScenarioStorage store;

    private PlanScheduler executor;

    private ExecutionPlanner planner;

    /**
     * Newest plan first, since runPlan uses addFirst; changed only on the planning thread, while
     * dump copies it from any thread.
     */
    private BlockingDeque<ScenarioPlan> runningPlans
            = new LinkedBlockingDeque<>();

    private LooperHandler planningHandler;
    private LooperThread planningThread;

    private ExecutorService workerPool;

    /**
     * Applied in order and stopped at the first rejection, so NonNullFilter keeps null plans from
     * ever reaching ConcurrencyFilter.
     */
    private List<PlanFilter<ScenarioPlan>> filters;

    /**
     * Guards currentTag, which resolveName writes from any thread and runPlan reads on the
     * planning thread.
     */
    private final Object mLock = new Object();
    private String currentTag;

    PlanExecutor(ExecutionPlanner planner, ScenarioStorage store) {
        this(planner, null, null, null, store);
    }

    PlanExecutor(ExecutionPlanner planner, PlanScheduler executor,
                 LooperHandler planningHandler,
                 ExecutorService workerPool,
                 ScenarioStorage store) {
        Preconditions.checkNotNull(planner);
        // Only a thread created here is stored in planningThread, so dispose quits and joins only
        // a thread this instance owns.
        if (planningHandler == null) {
            planningThread = new LooperThread("Planning thread");
            planningThread.start();
            planningHandler = new LooperHandler(planningThread.getLooper());
        }
        this.planningHandler = planningHandler;
        if (workerPool == null) {
            this.workerPool = Executors.newCachedThreadPool();
        } else {
            this.workerPool = workerPool;
        }
        this.planner = planner;
        filters = Arrays.<PlanFilter<ScenarioPlan>>asList(
                new NonNullFilter(),
                new ConcurrencyFilter(this)
        );
        this.store = store;
        // Built last because the default ScenarioExecutor takes the resolved handler and pool
        // fields, not the possibly null arguments.
        this.executor = executor != null
                ? executor
                : new ScenarioExecutor(this, this.planningHandler, this.workerPool);
    }

    private void cancelAll() {
        checkPlanningThread();
        for (ScenarioPlan running : getRunningPlans()) {
            cancelPlan(running);
        }
    }

    private void checkPlanningThread() {
        if (EgfwLooper.myLooper()
                != planningHandler.getLooper()) {
            throw new IllegalStateException("Should run on planning thread");
        }
    }

    private void finishPlan(ScenarioPlan.Listener callback) {
        // Important that this runs in the planning thread!
        checkPlanningThread();
        if (callback != null) {
            callback.onFinished();
        }
    }

    private List<ScenarioPlan> planTrigger(Trigger event) {
        // Run in planning thread
        return planner.plan(event);
    }

    private void cancelPlan(ScenarioPlan plan) {
        checkPlanningThread();
        // The canceled flag makes this idempotent: a second cancel, from cancelAll after a tag
        // change for example, does not reach the executor again.
        if (!plan.isCanceled()) {
            plan.setCanceled();
            executor.cancel(plan);
        }
    }

    private void addRunningFirst(ScenarioPlan plan) {
        checkPlanningThread();
        runningPlans.addFirst(plan);
    }

    private void cancelPlansWithoutTag(String tag) {
        checkPlanningThread();
        for (ScenarioPlan plan : getRunningPlans()) {
            if (!plan.isAvailableIn(tag)) {
                cancelPlan(plan);
            }
        }
    }

    private void removeRunning(ScenarioPlan plan) {
        checkPlanningThread();
        runningPlans.remove(plan);
    }

    private boolean passesFilters(ScenarioPlan plan) {
        for (PlanFilter<ScenarioPlan> filter : filters) {
            if (!filter.accept(plan)) {
                return false;
            }
        }
        return true;
    }

    private void postToPlanningThread(Runnable r) {
        planningHandler.post(r);
    }

    ExecutionPlanner getPlanner() {
        return planner;
    }

    List<ScenarioPlan> getRunningPlans() {
        checkPlanningThread();
        // Returns a read-only copy, so callers may cancel or remove plans while iterating it.
        return Collections.unmodifiableList(new ArrayList<>(runningPlans));
    }

    ScenarioPlan peekRunning() {
        checkPlanningThread();
        return runningPlans.peek();
    }

    /**
     * Inserts the plan after planning and calls {@code finished} upon finish.
     * If plan is null or does not match the current tag, only {@code finished} is called.
     */
    void runPlan(final ScenarioPlan plan, final ScenarioPlan.Listener finished) {
        checkPlanningThread();
        // The null and tag check reads currentTag under mLock; a rejected plan is never added or
        // scheduled, and a null listener makes finishPlan do nothing.
        synchronized (mLock) {
            if (plan == null || !plan.isAvailableIn(currentTag)) {
                finishPlan(finished);
                return;
            }
        }
        // Added before scheduling, so the plan is already running and at the head by the time the
        // scheduler sees it.
        addRunningFirst(plan);
        plan.logEvent("Start");

        executor.schedule(plan, new ScenarioPlan.Listener() {
            // Must be invoked on the planning thread: removeRunning and finishPlan both throw
            // IllegalStateException elsewhere.
            @Override
            public void onFinished() {
                removeRunning(plan);
                finishPlan(finished);
                plan.logEvent("End");
            }
        });
    }

    @Override
    public boolean accepts(final Trigger trigger) {
        // Always returns true at once; planning, filtering and running happen later on the
        // planning thread, and a null or empty plan list does nothing.
        postToPlanningThread(new Runnable() {
            @Override
            public void run() {
                List<ScenarioPlan> plans = planTrigger(trigger);
                if (plans == null || plans.isEmpty()) {
                    return;
                }
                for (ScenarioPlan plan : plans) {
                    if (!passesFilters(plan)) {
                        continue;
                    }
                    runPlan(plan, null);
                }
            }
        });
        return true;
    }

    boolean isHead(ScenarioPlan plan) {
        // Run on planning thread
        checkPlanningThread();
        if (plan == null) {
            return false;
        }
        return plan.equals(peekRunning());
    }

    @Override
    public void dispose() {
        // Posted because cancelAll and cancelPlan throw unless they run on the planning thread.
        postToPlanningThread(new Runnable() {
            @Override
            public void run() {
                // Cancelling calls the executor, so it is cleared only after the cancel has run on
                // the planning thread.
                cancelAll();
                executor = null;
            }
        });
        // Make the thread and executor available to GC.
        LooperThread copyPlanningThread = planningThread;
        planningThread = null;
        ExecutorService copyWorkerPool = workerPool;
        workerPool = null;
        if (copyPlanningThread != null) {
            copyPlanningThread.quit();
            try {
                // Waits for the planning thread to end; an interrupt stops the wait and disposal
                // goes on with the pool.
                copyPlanningThread.join();
            } catch (InterruptedException e) {
                // Trying to dispose; ignore the exception.
            }
        }
        if (copyWorkerPool != null) {
            copyWorkerPool.shutdown();
        }
    }

    @Override
    public void dump(PrintWriter out) {
        // Skips the planning-thread check and copies the deque, so dump can be called from any
        // thread.
        List<ScenarioPlan> copyRunning = new ArrayList<>(runningPlans);
        out.format("PlanExecutor:%n");
        if (copyRunning.size() == 0) {
            out.format("No running plans.%n");
            return;
        }

        // Index 0 is the newest plan; two running plans print "Plan 0: name" and "Plan 1: name",
        // each followed by its node tree from DumpVisitor.
        for (int i = 0; i < copyRunning.size(); i++) {
            ScenarioPlan plan = copyRunning.get(i);
            out.format("Plan %d: %s%n", i, plan.getName());

            DumpVisitor dumper = new DumpVisitor(out);
            plan.getRoot().accept(plan, dumper);
        }
    }

    @Override
    public String resolveName(final String tag) {
        // Example: with tag a current, resolveName("b") returns a, later runPlan calls check plans
        // against b, and running plans not available in b are cancelled on the planning thread.
        synchronized (mLock) {
            String oldTag = currentTag;
            currentTag = tag;
            postToPlanningThread(new Runnable() {
                @Override
                public void run() {
                    cancelPlansWithoutTag(tag);
                }
            });
            return oldTag;
        }
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            dispose();
        } finally {
            super.finalize();
        }
    }
}
