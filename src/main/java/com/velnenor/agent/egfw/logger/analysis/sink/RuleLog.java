package com.velnenor.agent.egfw.logger.analysis.sink;

import java.util.ArrayList;
import java.util.List;

/**
 * Class that defines a rule log.
 */
public final class RuleLog extends AnalysisLog {
    private RuleLog(Builder builder) {
        // Every field must be non-null or RuleDetail throws NullPointerException at build();
        // trigger properties default to an empty list.
        super("Rule",
                RuleDetail.builder()
                        .setRuleName(builder.ruleName)
                        .setRuleStatus(builder.ruleStatus)
                        .setScenarioId(builder.scenarioId)
                        .setScenarioName(builder.scenarioName)
                        .setTriggerName(builder.triggerName)
                        .setTriggerProperties(builder.triggerProperties)
                        .build());
    }

    /**
     * Returns a RuleLog builder.
     *
     * @return a RuleLog builder.
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * Collect informations and build a {@link RuleLog} instance.
     */
    public final static class Builder {
        private String ruleName;
        private String ruleStatus;
        private String scenarioId;
        private String scenarioName;
        private String triggerName;
        private List<Property2> triggerProperties;

        {
            // An empty list by default lets build() succeed without trigger properties; setting
            // null makes it throw.
            triggerProperties = new ArrayList<>();
        }

        /**
         * Build a RuleLog.
         *
         * @return A RuleLog instance.
         */
        public RuleLog build() {
            return new RuleLog(this);
        }

        /**
         * Set information about a trigger that causes the rule corresponding to this log.
         *
         * @param triggerProperties a list of Property2
         * @return A {@link Builder}
         */
        public Builder setTriggerProperties(List<Property2> triggerProperties) {
            this.triggerProperties = triggerProperties;
            return this;
        }

        /**
         * Set a rule name.
         *
         * @param ruleName a rule name
         * @return A {@link Builder}
         */
        public Builder setRuleName(String ruleName) {
            this.ruleName = ruleName;
            return this;
        }

        /**
         * Set a rule status.
         *
         * @param ruleStatus a rule status
         * @return A {@link Builder}
         */
        public Builder setRuleStatus(String ruleStatus) {
            this.ruleStatus = ruleStatus;
            return this;
        }

        /**
         * Set a scenario id that this log corresponds to.
         *
         * @param scenarioId a scenario id
         * @return A {@link Builder}
         */
        public Builder setScenarioId(String scenarioId) {
            this.scenarioId = scenarioId;
            return this;
        }

        /**
         * Set a scenario name that this log corresponds to.
         *
         * @param scenarioName a scenario name
         * @return A {@link Builder}
         */
        public Builder setScenarioName(String scenarioName) {
            this.scenarioName = scenarioName;
            return this;
        }

        /**
         * Set a trigger name.
         *
         * @param triggerName a trigger name.
         * @return A {@link Builder}
         */
        public Builder setTriggerName(String triggerName) {
            this.triggerName = triggerName;
            return this;
        }
    }
}
