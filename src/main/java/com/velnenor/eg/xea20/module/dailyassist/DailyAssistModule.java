/*
 * Keeps a priority-ordered store of message rules, a set of active context keys, and a resolver
 * that hands out each matching rule once, all driven by function names from the framework.
 * Registering, removing and clearing rules change the store, while ActivateContextKey and
 * DeactivateAllContextKeys change which rules can match. QueryMessageRuleResolver returns the
 * highest-priority rule whose context key is active and which has not been returned since the last
 * ResetMessageRuleResolver, firing Found with its keys or NotFound. The readout functions only
 * fire their fixed event paths. The whole switch runs under one lock, so no two executeFunction
 * calls interleave their work.
 */
package com.velnenor.eg.xea20.module.dailyassist;

import com.velnenor.agent.asset.common.AbstractCancelableModule;
import com.velnenor.agent.egfw.spi.module.ExecutionContext;
import com.velnenor.agent.egfw.spi.module.ModuleContext;
import com.velnenor.agent.egfw.spi.module.ModuleException;
import com.velnenor.eg.xea20.module.BaseModule;
import com.velnenor.eg.xea20.module.util.EgfwLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class DailyAssistModule extends BaseModule {

    /**
     * Parameter names read from the framework's function params, and also the argument keys sent
     * with the Found event; Priority is only read.
     */
    private static final String KEY_RULE_KEY = "RuleKey";
    private static final String KEY_CONTEXT_KEY = "ContextKey";
    private static final String KEY_SCENARIO_KEY = "ScenarioKey";
    private static final String KEY_MESSAGE_KEY = "MessageKey";
    private static final String KEY_PRIORITY = "Priority";

    private static final Class TAG = DailyAssistModule.class;

    enum FuncType {
        RegisterMessageRule,
        UnregisterMessageRule,
        ClearAllMessageRules,
        ResetMessageRuleResolver,
        QueryMessageRuleResolver,
        ReadyForMessageReadout,
        RejectMessageReadout,
        FinishMessageReadout,
        CancelMessageReadout,
        ActivateContextKey,
        DeactivateAllContextKeys,
    }

    /**
     * Event paths fired by QueryMessageRuleResolver; Found carries the rule's keys as arguments,
     * NotFound carries none.
     */
    enum EventMessageRuleResolver {

        Found("System.DailyAssistModule.MessageRuleResolver.Found"),
        NotFound("System.DailyAssistModule.MessageRuleResolver.NotFound");

        private final String mFullPath;

        EventMessageRuleResolver(String fullPath) {
            mFullPath = fullPath;
        }

        public String getFullPath() {
            return mFullPath;
        }
    }

    /**
     * Event paths fired without arguments by the four readout functions; no module state changes
     * with them.
     */
    enum EventMessageReadout {

        Ready("System.DailyAssistModule.MessageReadout.Ready"),
        Reject("System.DailyAssistModule.MessageReadout.Reject"),
        Finish("System.DailyAssistModule.MessageReadout.Finish"),
        Cancel("System.DailyAssistModule.MessageReadout.Cancel");

        private final String mFullPath;

        EventMessageReadout(String fullPath) {
            mFullPath = fullPath;
        }

        public String getFullPath() {
            return mFullPath;
        }
    }

    /**
     * A lock for synchronizing processes against {@link DailyAssistModule#executeFunction}.
     */
    private final Object mDailyAssistLock = new Object();

    /**
     * A store of message rules defined for the Daily Assist system.
     */
    private final RuleStore mRuleStore = new RuleStore();
    /**
     * A resolver to find the best message rule from a rule store.
     */
    private final RuleResolver mRuleResolver = new RuleResolver();

    /**
     * An active state of context keys.
     */
    private final Set<String> mActiveContextKeys = Collections.synchronizedSet(new HashSet<String>());

    /**
     * Source of the priority noise added at registration, so rules with equal whole-number
     * priorities end up in a random order.
     */
    private final Random mRandom = new Random();


    /**
     * A rule of message delivery.
     */
    static final class MessageRule {
        public final String ruleKey;
        public final String contextKey;
        public final String scenarioKey;
        public final String msgKey;
        /**
         * The only mutable field; it holds the priority after noise is added, so it is a float
         * even though callers pass whole numbers.
         */
        public float priority;

        public MessageRule(String ruleKey, String contextKey, String scenarioKey, String msgKey, float priority) {
            this.ruleKey = ruleKey;
            this.contextKey = contextKey;
            this.scenarioKey = scenarioKey;
            this.msgKey = msgKey;
            this.priority = priority;
        }

    }

    /**
     * A class to manage available message rules.
     */
    static final class RuleStore {

        /**
         * Keyed by rule key, so adding a rule whose key is already present replaces the earlier
         * rule.
         */
        private final Map<String, MessageRule> mRules = Collections.synchronizedMap(new HashMap<String, MessageRule>());

        public void add(MessageRule rule) {
            mRules.put(rule.ruleKey, rule);
        }

        public void remove(String ruleKey) {
            mRules.remove(ruleKey);
        }

        public void clear() {
            mRules.clear();
        }

        public List<MessageRule> getRuleList() {
            // Builds a fresh copy so that sorting never reorders the map itself and the caller can
            // walk the list while the store changes.
            List<MessageRule> rules = new ArrayList<>();
            for (MessageRule rule : mRules.values()) {
                rules.add(rule);
            }
            // Reversing the ascending comparator puts the highest priority first; for example
            // priorities 2.3, 4.1 and 0.8 come out as 4.1, 2.3, 0.8.
            Collections.sort(rules, Collections.reverseOrder(comparator));
            return rules;
        }

        private final Comparator<MessageRule> comparator = new Comparator<MessageRule>() {
            @Override
            public int compare(MessageRule lhs, MessageRule rhs) {
                if (lhs.priority > rhs.priority) {
                    return 1;
                } else {
                    return -1;
                }
            }
        };
    }

    /**
     * A class to determine a message rule from registered and active ones.
     */
    static final class RuleResolver {

        /**
         * Rule keys already returned by query since the last reset. A rule whose key is here is
         * skipped even if its context key is active, and this also holds for a new rule registered
         * under the same key.
         */
        private final Set<String> mFoundRuleKeys = Collections.synchronizedSet(new HashSet<String>());

        /**
         * Find a message rule which is active and has not been found before.
         *
         * @param activeContextKeys an active state of context keys.
         * @return a resolved message rule. If not found, null is returned.
         */
        private MessageRule findRule(Set<String> activeContextKeys, RuleStore ruleStore) {
            // Walks rules in descending priority, so the first match is the best eligible one; an
            // empty store or an empty active set gives null.
            for (MessageRule check : ruleStore.getRuleList()) {
                if (activeContextKeys.contains(check.contextKey) && !mFoundRuleKeys.contains(check.ruleKey)) {
                    return check;
                }
            }
            return null;
        }

        /**
         * Find a message rule which is active and has not been found before.
         * @param activeContextKeys an active state of context keys.
         * @return a resolved message rule. If not found, null is returned.
         */
        public MessageRule query(Set<String> activeContextKeys, RuleStore ruleStore) {
            MessageRule rule = findRule(activeContextKeys, ruleStore);
            if (rule != null) {
                // Marking the key here is what keeps repeated queries from returning the same
                // rule; findRule alone records nothing.
                mFoundRuleKeys.add(rule.ruleKey);
            }
            return rule;
        }

        /**
         * Makes every rule eligible again without touching the store or the active context keys.
         */
        public void reset() {
            mFoundRuleKeys.clear();
        }
    }

    /**
     * Returns a value in [-factor/2, factor/2): with factor 1 and nextFloat 0.8 the result is 0.8
     * - 0.5 = 0.3.
     */
    private float noise(float factor) {
        return factor * mRandom.nextFloat() - factor / 2f;
    }

    private void clearAllMessageRules() {
        mRuleStore.clear();
    }

    private void queryMessageRuleResolver(final ExecutionContext context) {
        // The query marks the rule as found before the event is fired, so if firing throws, the
        // rule stays marked and only a reset makes it eligible again.
        MessageRule rule = mRuleResolver.query(mActiveContextKeys, mRuleStore);
        try {
            if (rule != null) {
                Map<String, Object> args = new HashMap<>();
                args.put(KEY_RULE_KEY, rule.ruleKey);
                args.put(KEY_CONTEXT_KEY, rule.contextKey);
                args.put(KEY_SCENARIO_KEY, rule.scenarioKey);
                args.put(KEY_MESSAGE_KEY, rule.msgKey);
                fireFunctionEvent(context, EventMessageRuleResolver.Found.getFullPath(), args);
            } else {
                fireFunctionEvent(context, EventMessageRuleResolver.NotFound.getFullPath());
            }
        }
        catch (ModuleException e) {
            // A failure to fire is printed and swallowed, so executeFunction still returns
            // COMPLETE.
            e.printStackTrace();
        }
    }

    private void registerMessageRule(String ruleKey, String contextKey, String scenarioKey, String msgKey, int priority) {
        // Add a small random noise (within +/-0.5) to the rule priority.
        float p = priority + noise(1);
        // Worked example: priority 3 and nextFloat 0.8 give 3 + 0.8 - 0.5 = 3.3. Because a
        // priority of 3 stays below 3.5 and a priority of 4 starts at 3.5, the noise never moves a
        // rule past one whose whole-number priority is higher.
        MessageRule rule = new MessageRule(ruleKey, contextKey, scenarioKey, msgKey, p);
        mRuleStore.add(rule);
    }

    private void unregisterMessageRule(String ruleKey) {
        mRuleStore.remove(ruleKey);
    }

    @Override
    protected void initializeModule(ModuleContext context) {
        EgfwLog.d(TAG, "initialize");
    }

    @Override
    protected void terminateModule(ModuleContext context) {
        EgfwLog.d(TAG, "terminate");
    }

    @Override
    protected AbstractCancelableModule.FunctionResult prepareFunction(ExecutionContext context, String functionName, Map<String, Object> params) {
        EgfwLog.d(TAG, "Preparing func=" + functionName);
        return AbstractCancelableModule.FunctionResult.COMPLETE;
    }

    @Override
    protected AbstractCancelableModule.FunctionResult executeFunction(ExecutionContext context, String functionName, Map<String, Object> params) {
        EgfwLog.d(TAG, "Executing func=" + functionName + " action=" + context.getActionName());

        // valueOf rejects any name not in FuncType with IllegalArgumentException before the lock
        // is taken.
        FuncType funcType = FuncType.valueOf(functionName);

        String fullPath;
        // Holding the lock across the whole switch makes each function, such as a query together
        // with its resolver update, complete before another starts.
        synchronized (mDailyAssistLock) {
            switch (funcType) {
                case RegisterMessageRule:
                    // Every parameter must be a String; Priority is parsed as a decimal integer,
                    // so a missing or non-numeric value throws before the rule is stored.
                    registerMessageRule((String) params.get(KEY_RULE_KEY),
                                        (String) params.get(KEY_CONTEXT_KEY),
                                        (String) params.get(KEY_SCENARIO_KEY),
                                        (String) params.get(KEY_MESSAGE_KEY),
                                        Integer.parseInt((String) params.get(KEY_PRIORITY))
                    );
                    break;
                case UnregisterMessageRule:
                    unregisterMessageRule((String) params.get(KEY_RULE_KEY));
                    break;
                case ClearAllMessageRules:
                    clearAllMessageRules();
                    break;
                case ResetMessageRuleResolver:
                    mRuleResolver.reset();
                    break;
                case QueryMessageRuleResolver:
                    queryMessageRuleResolver(context);
                    break;
                case ReadyForMessageReadout:
                    fullPath = EventMessageReadout.Ready.getFullPath();
                    fireNonFunctionEvent(fullPath);
                    break;
                case RejectMessageReadout:
                    fullPath = EventMessageReadout.Reject.getFullPath();
                    fireNonFunctionEvent(fullPath);
                    break;
                case FinishMessageReadout:
                    fullPath = EventMessageReadout.Finish.getFullPath();
                    fireNonFunctionEvent(fullPath);
                    break;
                case CancelMessageReadout:
                    fullPath = EventMessageReadout.Cancel.getFullPath();
                    fireNonFunctionEvent(fullPath);
                    break;
                case ActivateContextKey:
                    // Adding a key that is already active changes nothing; no function deactivates
                    // a single key, only DeactivateAllContextKeys clears them all.
                    String k = (String) params.get(KEY_CONTEXT_KEY);
                    mActiveContextKeys.add(k);
                    break;
                case DeactivateAllContextKeys:
                    mActiveContextKeys.clear();
                    break;
                default:
                    // Reached only if a FuncType constant lacks a case above.
                    throw new IllegalArgumentException("Should not reach here.");
            }
        }

        return AbstractCancelableModule.FunctionResult.COMPLETE;
    }

}
