/*
 * Holds a scenario outcome: achieved and needed goals with their data, a success flag, a failure
 * reason and a timestamp. ResultBuilder keeps the two goal maps disjoint. Equality and hash use
 * only the maps, so results differing in success, reason or timestamp compare equal.
 */
package com.velnenor.agent.egfw.engine.impl.scenario;

import com.velnenor.agent.egfw.util.Preconditions;
import com.velnenor.agent.egfw.engine.Goal;
import com.velnenor.agent.egfw.engine.GoalData;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

final class ScenarioResult {

    enum FailureReason {
        CANCEL, ERROR, PROPERTIES_MISSING, INTERRUPTED, UNKNOWN
    }

    private Map<Goal, GoalData> achieves;
    private Map<Goal, GoalData> needs;
    private boolean success;
    private FailureReason failureReason = FailureReason.UNKNOWN;
    /**
     * Stays -1 until setTimestamp, the only field that changes after build.
     */
    private long timestamp = -1L;

    private ScenarioResult() {
    }

    Set<Goal> achievedGoals() {
        return achieves.keySet();
    }

    boolean isFailure() {
        // Only ERROR and UNKNOWN count; an unsuccessful result with CANCEL, PROPERTIES_MISSING or
        // INTERRUPTED is not a failure, while one built without a reason defaults to UNKNOWN and
        // is.
        return !isSuccess() && (getFailureReason() == FailureReason.ERROR
                || getFailureReason() == FailureReason.UNKNOWN);
    }

    FailureReason getFailureReason() {
        return failureReason;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    GoalData getGoalData(Goal goal) {
        // Checks needs first and falls back to achieves, giving null for a goal in neither.
        return (needs.containsKey(goal) ? needs : achieves).get(goal);
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof ScenarioResult)) {
            return false;
        }

        ScenarioResult other = (ScenarioResult) obj;
        return other.achieves.equals(achieves) && other.needs.equals(needs);
    }

    @Override
    public int hashCode() {
        return 31 * achieves.hashCode() + needs.hashCode();
    }

    boolean isSuccess() {
        return success;
    }

    @Override
    public String toString() {
        return "Result success: " + isSuccess() + " failed reason: " + getFailureReason();
    }

    static class ResultBuilder {
        /**
         * ConcurrentHashMap rejects null keys and values, so null goals or data throw
         * NullPointerException.
         */
        private Map<Goal, GoalData> achieves = new ConcurrentHashMap<>();
        private Map<Goal, GoalData> needs = new ConcurrentHashMap<>();
        private boolean success;
        private FailureReason failureReason = FailureReason.UNKNOWN;

        ResultBuilder(Map<Goal, GoalData> achieves, boolean success) {
            this.achieves.putAll(achieves);
            this.success = success;
        }

        ResultBuilder addNeeds(Map<Goal, GoalData> needs) {
            for (Map.Entry<Goal, GoalData> entry : needs.entrySet()) {
                addNeed(entry.getKey(), entry.getValue());
            }
            return this;
        }

        ScenarioResult build() {
            ScenarioResult result = new ScenarioResult();
            // The builder's maps are handed over uncopied, so addNeed on this builder after build
            // also changes the built result.
            result.achieves = achieves;
            result.needs = needs;
            result.success = success;
            result.failureReason = failureReason;
            return result;
        }

        ResultBuilder setFailureReason(FailureReason failureReason) {
            this.failureReason = Preconditions.checkNotNull(failureReason);
            return this;
        }

        /**
         * Add a {@link Goal} that this result requires but does not achieve.
         * @param goal goal that was needed
         * @param data value associated with goal
         * @return this builder
         */
        ResultBuilder addNeed(Goal goal, GoalData data) {
            // Achieves is fixed once the builder is constructed, so this check is enough to keep
            // the two maps disjoint.
            if (achieves.containsKey(goal)) {
                throw new IllegalArgumentException("Need should not be a part of achieves");
            }
            needs.put(goal, data);
            return this;
        }
    }
}
