package com.velnenor.agent.egfw.logger.analysis.sink;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Detail part of a GoalLog.
 */
public final class GoalDetail extends LogDetail {
    private final String goalName;
    private final String goalType;
    private final String goalStatus;
    private final String scenarioId;
    private final String scenarioName;
    private final List<Property2> mProperties;

    /**
     * All six fields are required; any null throws NullPointerException when the detail is built.
     */
    private GoalDetail(Builder builder) {
        this.goalName = Objects.requireNonNull(builder.goalName);
        this.goalType = Objects.requireNonNull(builder.goalType);
        this.goalStatus = Objects.requireNonNull(builder.goalStatus);
        this.scenarioId = Objects.requireNonNull(builder.scenarioId);
        this.scenarioName = Objects.requireNonNull(builder.scenarioName);
        // The caller's list is kept as is, not copied, so it can still change after construction.
        this.mProperties = Objects.requireNonNull(builder.mProperties);
    }

    /**
     * Return a GoalDetail builder.
     *
     * @return a GoalDetail builder.
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * Return a map that has detail informations.
     *
     * @return a map that has detail informations.
     */
    @Override
    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        // Required member
        map.put("goalName", goalName);
        map.put("goalType", goalType);
        map.put("goalStatus", goalStatus);
        map.put("scenarioId", scenarioId);
        map.put("scenarioName", scenarioName);

        // Insert properties list
        List<Object> propertyList = new ArrayList<>();
        // Each property becomes a name/value map, and the original order is kept in the output
        // list.
        for (Property2 property : mProperties) {
            propertyList.add(property.toMap());
        }
        // "properties" is always written, as an empty list when there are no properties.
        map.put("properties", propertyList);

        return map;
    }

    /**
     * Collect informations and build a {@link GoalDetail} instance.
     */
    public static final class Builder {
        private String goalName;
        private String goalType;
        private String goalStatus;
        private String scenarioId;
        private String scenarioName;
        private List<Property2> mProperties;

        {
            // Defaults to empty so that properties are optional, while null is still rejected.
            mProperties = new ArrayList<>();
        }

        /**
         * Build a GoalDetail.
         *
         * @return A GoalDetail instance.
         */
        public GoalDetail build() {
            return new GoalDetail(this);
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
