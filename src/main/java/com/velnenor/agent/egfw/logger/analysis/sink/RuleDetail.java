package com.velnenor.agent.egfw.logger.analysis.sink;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Class for holding a RuleLog's detail part value.
 */
public final class RuleDetail extends LogDetail {
    private final String ruleName;
    private final String ruleStatus;
    private final String scenarioId;
    private final String scenarioName;
    private final String triggerName;
    private final List<Property2> triggerProperties;

    private RuleDetail(Builder builder) {
        this.ruleName = Objects.requireNonNull(builder.ruleName);
        this.ruleStatus = Objects.requireNonNull(builder.ruleStatus);
        this.scenarioId = Objects.requireNonNull(builder.scenarioId);
        this.scenarioName = Objects.requireNonNull(builder.scenarioName);
        this.triggerName = Objects.requireNonNull(builder.triggerName);
        // The caller's list is kept as is, not copied, so it can still change after construction.
        this.triggerProperties = Objects.requireNonNull(builder.triggerProperties);
    }

    /**
     * Returns a RuleDetail builder.
     *
     * @return a RuleDetail builder.
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * Returns a map that has detail values.
     *
     * @return a map that has detail values.
     */
    @Override
    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        // Put required member
        map.put("ruleName", ruleName);
        map.put("ruleStatus", ruleStatus);
        map.put("scenarioId", scenarioId);
        map.put("scenarioName", scenarioName);
        map.put("triggerName", triggerName);

        // Add list
        List<Object> propertyList = new ArrayList<>();
        // Each property becomes a name/value map, and list order is kept.
        for (Property2 property : triggerProperties) {
            propertyList.add(property.toMap());
        }
        // "triggerProperties" is always written, as an empty list when there are none.
        map.put("triggerProperties", propertyList);

        return map;
    }

    /**
     * Collect informations and build a {@link RuleDetail} instance.
     */
    public final static class Builder {
        private String ruleName;
        private String ruleStatus;
        private String scenarioId;
        private String scenarioName;
        private String triggerName;
        private List<Property2> triggerProperties;

        {
            triggerProperties = new ArrayList<>();
        }

        /**
         * Build a RuleDetail.
         *
         * @return A RuleDetail instance.
         */
        public RuleDetail build() {
            return new RuleDetail(this);
        }

        /**
         * Set information about a trigger that causes the rule corresponding to this log.
         *
         * @param triggerProperties a list of Property2
         * @return This Builder's instance.
         */
        public Builder setTriggerProperties(List<Property2> triggerProperties) {
            this.triggerProperties = triggerProperties;
            return this;
        }

        /**
         * Set a rule status.
         *
         * @param ruleStatus a rule status
         * @return This Builder's instance.
         */
        public Builder setRuleStatus(String ruleStatus) {
            this.ruleStatus = ruleStatus;
            return this;
        }

        /**
         * A scenario id that this log corresponds to.
         *
         * @param scenarioId a scenario id
         * @return This Builder's instance.
         */
        public Builder setScenarioId(String scenarioId) {
            this.scenarioId = scenarioId;
            return this;
        }

        /**
         * A scenario name that this log corresponds to.
         *
         * @param scenarioName a scenario name
         * @return This Builder's instance.
         */
        public Builder setScenarioName(String scenarioName) {
            this.scenarioName = scenarioName;
            return this;
        }

        /**
         * Trigger name.
         *
         * @param triggerName a trigger name.
         * @return This Builder's instance.
         */
        public Builder setTriggerName(String triggerName) {
            this.triggerName = triggerName;
            return this;
        }

        /**
         * a rule name.
         *
         * @param ruleName a rule name
         * @return This Builder's instance.
         */
        public Builder setRuleName(String ruleName) {
            this.ruleName = ruleName;
            return this;
        }
    }
}
