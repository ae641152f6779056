/*
 * A named record of performance values built step by step: builder(name) starts a Builder,
 * addValue appends values in call order, and build wraps them with the name.
 */
package com.velnenor.agent.asset.common.performance;

import java.util.ArrayList;
import java.util.List;

public final class PerformanceRecord {

    private final String recordName;
    private final List<PerformanceValue> performanceValues;

    /**
     * Reachable only through Builder.build.
     */
    private PerformanceRecord(String recordName, List<PerformanceValue> performanceValues) {
        this.recordName = recordName;
        this.performanceValues = performanceValues;
    }

    public static Builder builder(String recordName) {
        return new Builder(recordName);
    }

    @Override
    public String toString() {
        return "PerformanceRecord{mRecordName='" + recordName + "', mPerformanceValues=" + performanceValues + '}';
    }

    public static final class Builder {

        private final String recordName;
        private final List<PerformanceValue> performanceValues;

        private Builder(String recordName) {
            this.performanceValues = new ArrayList<>();
            this.recordName = recordName;
        }

        /**
         * The record receives the builder's own list, not a copy, so values added after build also
         * appear in the record.
         */
        public PerformanceRecord build() {
            return new PerformanceRecord(recordName, performanceValues);
        }


        /**
         * Returns the same builder so calls can be chained.
         */
        public Builder addValue(PerformanceValue value) {
            performanceValues.add(value);
            return this;
        }
    }
}
