package com.velnenor.agent.egfw.logger.analysis.sink;

import java.util.ArrayList;
import java.util.List;

/**
 * Class for logging a goal.
 */
public final class GoalLog extends AnalysisLog {

    /**
     * Every field must be non-null or GoalDetail throws NullPointerException at build();
     * properties default to an empty list.
     */
    private GoalLog(Builder builder) {
        super("Goal",
                GoalDetail.builder()
                        .setGoalName(builder.goalName)
                        .setGoalType(builder.goalType)
                        .setGoalStatus(builder.goalStatus)
                        .setScenarioId(builder.scenarioId)
                        .setScenarioName(builder.scenarioName)
                        .setProperties(builder.mProperties)
                        .build());
    }

    /**
     * Return a GoalLog builder.
     *
     * @return a GoalLog builder.
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * Collect informations and build a {@link GoalLog} instance.
     */
    public static final class Builder {
        private String goalName;
        private String goalType;
        private String goalStatus;
        private String scenarioId;
        private String scenarioName;
        /**
         * The list is passed on without a copy, so later changes by the caller show up in the log.
         */
        private List<Property2> mProperties;

        {
            // An empty list by default lets build() succeed without setProperties; passing null to
            // setProperties makes build() throw.
            mProperties = new ArrayList<>();
        }

        /**
         * Build a GoalLog.
         *
         * @return A GoalLog instance.
         */
        public GoalLog build() {
            return new GoalLog(this);
        }

        /**
         * Set a list of Property2 instance.
         *
         * @param properties a list of Property2
         * @return {@link Builder}
         */
        public Builder setProperties(List<Property2> properties) {
            this.mProperties = properties;
            return this;
        }

        /**
         * Set a goal name.
         *
         * @param goalName a goal name
         * @return {@link Builder}
         */
        public Builder setGoalName(String goalName) {
            this.goalName = goalName;
            return this;
        }

        /**
         * Set a type of goal.
         *
         * @param goalType a goal type
         * @return {@link Builder}
         */
        public Builder setGoalType(String goalType) {
            this.goalType = goalType;
            return this;
        }

        /**
         * Set a goal status.
         *
         * @param goalStatus a goal status
         * @return {@link Builder}
         */
        public Builder setGoalStatus(String goalStatus) {
            this.goalStatus = goalStatus;
            return this;
        }

        /**
         * Set a scenario id.
         *
         * @param scenarioId a scenario id
         * @return {@link Builder}
         */
        public Builder setScenarioId(String scenarioId) {
            this.scenarioId = scenarioId;
            return this;
        }

        /**
         * Set a scenario name
         *
         * @param scenarioName a scenario name
         * @return {@link Builder}
         */
        public Builder setScenarioName(String scenarioName) {
            this.scenarioName = scenarioName;
            return this;
        }
    }
}
