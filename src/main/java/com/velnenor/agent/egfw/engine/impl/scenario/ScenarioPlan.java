package com.velnenor.agent.egfw.engine.impl.scenario;

import com.velnenor.agent.egfw.engine.Event;
import com.velnenor.agent.egfw.engine.Mode;
import com.velnenor.agent.egfw.engine.Rule;
import com.velnenor.agent.egfw.engine.Trigger;
import com.velnenor.agent.egfw.logger.analysis.AnalysisLogger;
import com.velnenor.agent.egfw.logger.analysis.sink.Property2;
import com.velnenor.agent.egfw.logger.analysis.sink.RuleLog;
import com.velnenor.agent.egfw.util.Preconditions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;

/**
 * Represents a candidate execution plan of a scenario.
 */
public class ScenarioPlan {
    private UUID mId;
    private String mName;
    private Collection<Mode> availableModes = Collections.emptyList();
    private PlanNode root;
    private Trigger trigger;
    private Listener listener;
    private boolean mCanceled;
    private Rule.Concurrency mConcurrency;
    /**
     * FIFO queue of foreground actions with duplicates ignored; the blocking deque allows adds and
     * polls from different threads.
     */
    private BlockingQueue<ActionNode> actions;

    /**
     * Creates a new instance of ScenarioPlan.
     *
     * @param name the name of the ScenarioPlan
     * @param root the root goal of the ScenarioPlan
     * @param trigger the trigger for the ScenarioPlan
     * @param availableModes the modes where the ScenarioPlan can be executed.
     */
    public ScenarioPlan(String name, PlanNode root, Trigger trigger,
            Collection<Mode> availableModes) {
        // Defaults to ANY_NUMBER, so this plan never blocks others of the same name.
        this(name, root, trigger, availableModes, Rule.Concurrency.ANY_NUMBER);
    }

    /**
     * Creates a new instance of ScenarioPlan.
     *
     * @param name the name of the ScenarioPlan
     * @param root the root goal of the ScenarioPlan
     * @param trigger the trigger for the ScenarioPlan
     * @param availableModes the modes where the ScenarioPlan can be executed.
     * @param concurrency concurrency attribute of the ScenarioPlan.
     */
    public ScenarioPlan(String name, PlanNode root, Trigger trigger,
            Collection<Mode> availableModes, Rule.Concurrency concurrency) {
        // A random id per instance, so plans with the same name keep distinct ids. Concurrency
        // checks compare names, not ids.
        mId = UUID.randomUUID();
        actions = new LinkedBlockingDeque<>();

        Preconditions.checkNotNull(name, "Scenario name should not be null");
        Preconditions.checkNotNull(root, "Root node should not be null!");
        Preconditions.checkNotNull(trigger, "Trigger should not be null");
        Preconditions.checkNotNull(availableModes, "Modes should not be null");
        Preconditions.checkNotNull(concurrency, "Concurrency should not be null");
        this.mName = name;
        this.root = root;
        this.trigger = trigger;
        this.availableModes = availableModes;
        this.mConcurrency = concurrency;
    }

    private boolean containsAction(PlanNode actionNode) {
        return actions.contains(actionNode);
    }

    /**
     * Returns the root node.
     *
     * @return root node
     */
    public PlanNode getRoot() {
        return root;
    }

    /**
     * @return The item that triggered this scenario plan.
     */
    public Trigger getTrigger() {
        return trigger;
    }

    /**
     * Get and remove the first action of the action list. Null is returned if the list is empty.
     *
     * @return ActionNode or null
     */
    public ActionNode pollAction() {
        return actions.poll();
    }

    /**
     * Check whether the scenario contains any ActionNode in the action list.
     *
     * @return true if there is at least one ActionNode; otherwise false
     */
    public boolean hasActions() {
        return !actions.isEmpty();
    }

    /**
     * The listener.
     *
     * @return A listener object.
     */
    public Listener getListener() {
        return listener;
    }

    /**
     * Sets a listener.
     *
     * @param listener A listener object.
     */
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * add action to the action list.
     *
     * @param actionNode foreground ActionNode
     */
    public void addAction(ActionNode actionNode) {
        // Only foreground actions may be queued, and an action already in the queue is not added
        // again.
        if (!actionNode.isForeground()) {
            throw new IllegalArgumentException("ActionNode is not foreground!");
        }
        if (containsAction(actionNode)) {
            return;
        }
        actions.add(actionNode);
    }

    /**
     * Checks whether the current scenario plan is enabled by mode or not.
     *
     * @param currentModeName full name of the current mode
     * @return true if the current scenario is allowed to execute.
     */
    public boolean isAvailableIn(String currentModeName) {
        // Modes are matched by full name. An empty mode list makes the plan available in every
        // mode.
        for (Mode mode : getAvailableModes()) {
            if (mode.getFullName().equals(currentModeName)) {
                return true;
            }
        }

        // When mode list is empty, treat the scenario is available in every mode.
        return getAvailableModes().isEmpty();
    }

    /**
     * Skips logging when there is no trigger type. Null parameter values are dropped and the rest
     * are logged with toString.
     */
    void logEvent(String action) {
        if (trigger == null || trigger.getType() == null) {
            return;
        }
        List<Property2> params = new ArrayList<>();
        Event originatedEvent = trigger.getOriginatedEvent();

        Map<String, ?> parameters = originatedEvent == null
                || originatedEvent.getParameters() == null
                ? Collections.<String, Object>emptyMap() : originatedEvent.getParameters();
        for (Map.Entry<String, ?> parameter : parameters.entrySet()) {
            if (parameter == null || parameter.getValue() == null) {
                continue;
            }

            params.add(Property2.builder()
                    .setName(parameter.getKey())
                    .setValue(parameter.getValue().toString())
                    .build());
        }

        AnalysisLogger.log(RuleLog.builder()
                .setRuleName(getRoot().getName())
                .setRuleStatus(action)
                .setScenarioId(getId())
                .setScenarioName(getName())
                .setTriggerName(getTrigger().getType().getFullName())
                .setTriggerProperties(params)
                .build());
    }

    /**
     * retrieves available modes of this scenario plan.
     *
     * @return collection of available modes
     */
    public Collection<Mode> getAvailableModes() {
        return availableModes;
    }

    /**
     * retrieves concurrency attribute of this scenario plan.
     *
     * @return concurrency
     */
    public Rule.Concurrency getConcurrency() {
        return mConcurrency;
    }

    /**
     * Retrieve the ID of the ScenarioPlan.
     *
     * @return The identification of the Scenario
     */
    public String getId() {
        return mId.toString();
    }

    /**
     * Get the readable name of the scenario.
     *
     * @return The name of the Scenario
     */
    public String getName() {
        return mName;
    }

    /**
     * Determine if the scenario has been canceled or not.
     *
     * @return true if the scenario is canceled
     */
    boolean isCanceled() {
        return mCanceled;
    }

    /**
     * Checks if the plan of the ScenarioPlan is finished.
     *
     * @return true if the execution of the ScenarioPlan is finished
     */
    public boolean isFinished() {
        // Completion follows the root node only.
        return root.isFinished();
    }

    /**
     * A plan can only be canceled once; a second call fails the state check.
     */
    void setCanceled() {
        Preconditions.checkState(!mCanceled);
        mCanceled = true;
    }

    interface Listener {
        void onFinished();
    }
}
