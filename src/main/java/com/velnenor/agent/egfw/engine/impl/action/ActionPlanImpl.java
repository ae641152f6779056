/*
 * Runs one named action as a plan step and blocks the calling thread until the action has an
 * outcome. execute converts the goal parameters into properties and starts the action through the
 * manager's current executor, with a new ActionFuture as listener. It then waits on that future
 * outside the lock. cancel may arrive from another thread: it either asks the executor to cancel
 * the action by id or cancels the future directly. mLock serializes start and cancel so both see
 * mId and future consistently.
 */
package com.velnenor.agent.egfw.engine.impl.action;

import com.velnenor.agent.egfw.engine.ActionPlan;
import com.velnenor.agent.egfw.engine.Event;
import com.velnenor.agent.egfw.engine.Goal;
import com.velnenor.agent.egfw.engine.GoalData;
import com.velnenor.agent.egfw.engine.Property;
import com.velnenor.agent.egfw.engine.action.ActionDispatcher;
import com.velnenor.agent.egfw.engine.impl.Execution;
import com.velnenor.agent.egfw.util.Preconditions;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Action Plan implementation where an action is executed via the executor
 * of the action manager.
 * 
 */
public final class ActionPlanImpl implements ActionPlan {
    
    /**
     * Builder for Action Plan
     * 
     */
    public static final class Builder {
        /**
         * Each build copies the builder's current fields into a new plan; the goal chain and event
         * are stored as given.
         */
        private ActionManager actionManager;
        private List<Goal> mGoalChain;
        private String mActionName;
        private Event mEvent;
        
        Builder(ActionManager actionManager) {
            this.actionManager = actionManager;
        }

        public ActionPlanImpl build() {
            ActionPlanImpl actionPlan = new ActionPlanImpl();
            actionPlan.actionManager = this.actionManager;
            actionPlan.mActionName = this.mActionName;
            actionPlan.mGoalChain = this.mGoalChain;
            actionPlan.mEvent = this.mEvent;
            
            return actionPlan;
        }
        
        public Builder goalChain(List<Goal> goalChain) {
            this.mGoalChain = goalChain;
            return this;
        }
        
        public Builder event(Event event) {
            this.mEvent = event;
            return this;
        }
        
        public Builder actionName(String name) {
            this.mActionName = name;
            return this;
        }
    }
    
    /**
     * Guards mId and future, which execute and cancel touch from different threads.
     */
    private final Object mLock = new Object();
    
    /**
     * Set by every cancel call and consumed by the next execute, which clears it and returns NULL
     * without starting anything.
     */
    private final AtomicBoolean cancelled = new AtomicBoolean(false);
    private GoalDataConverter converter;
    private ActionManager actionManager;

    private ActionFuture future;

    private Event mEvent;

    private List<Goal> mGoalChain;

    private String mActionName;

    /**
     * Id of the running action. It is non-null only between a successful start and the end of the
     * wait, which also marks an execute in progress.
     */
    private UUID mId;
    
    private ActionPlanImpl() {
        this.converter = new GoalDataConverter();
    }
    
    @Override
    public void cancel() {
        synchronized (mLock) {
            boolean goalCancelled = false;
            // The executor is null after ActionManager.terminate; in that case only the future can
            // be cancelled.
            ActionDispatcher executor = this.actionManager.getActionExecutor();
            if (executor != null) {
                // With mId null the posted task matches no runner, yet the call still returns true
                // when the task was queued.
                goalCancelled = executor.cancel(this.mId);
            }
            
            ActionFuture localFuture = this.future;

            // The future is cancelled directly only if the executor could not cancel the action
            if (! goalCancelled && localFuture != null) {
                localFuture.cancel(true);
            }
            this.cancelled.set(true);
        }
    }
    
    @Override
    public Execution.Result execute(Map<Goal, GoalData> parameters) {
        Execution.Result result;
        final ActionFuture localFuture;
        synchronized (mLock) {
            // A second execute while another one is still waiting fails here, because mId is still
            // set.
            Preconditions.checkState(this.mId == null);
            // Example: cancel is called before execute, so the flag is true. execute resets it to
            // false and returns NULL; a further execute then starts the action normally.
            if (this.cancelled.get()) {
                this.cancelled.set(false);
                return Execution.Result.NULL;
            }
            ActionDispatcher executor = this.actionManager.getActionExecutor();
            localFuture = this.future = this.actionManager.createGoalFuture();
            Map<Property, Object> properties = this.converter.toPropertyValues(parameters);
            // Null means no runner was created, the start event was not resolved, or the starter
            // could not be queued.
            this.mId = executor.start(this.mActionName, getEvent(), properties, localFuture);
            if (this.mId == null) {
                // Couldn't start the goal, no local cleanup required
                return Execution.Result.NULL;
            }
        }
        
        // awaitResult blocks, so it is called outside of the lock
        try {
            result = localFuture.awaitResult();
        } catch (InterruptedException e) {
            // An interrupt of the waiting thread ends the step with NULL; the action itself is not
            // cancelled here.
            result = Execution.Result.NULL;
        } finally {
            synchronized (mLock) {
                // mId is cleared in finally so the plan can be executed again, even after an
                // interrupt.
                this.mId = null;
            }
        }
        
        return result;
    }

    Event getEvent() {
        return this.mEvent;
    }
}
