/*
 * Extracts the candidate-pair entries from a WebRTC stats report array and finds the pair
 * currently in use. fromReports keeps only googCandidatePair reports, each flattened into a
 * StatsSummary through toValueMap. getActiveCandidatePair returns the first one flagged active, or
 * null when none is, including for an empty array.
 */
package com.velnenor.anytimetalk.core;

import android.util.ArrayMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.webrtc.StatsReport;

public class StatsParser {
    public static class StatsSummary {
        public final String id;
        public final boolean active;
        public final String localCandidateType;
        public final String remoteCandidateType;
        public final String transportType;
        public final String rtt;

        StatsSummary(StatsReport report) {
            this.id = report.id;
            Map<String, String> values = StatsParser.toValueMap(report.values);
            // Boolean.parseBoolean gives false for a missing value. The string fields stay null
            // when their keys are absent, and rtt is kept as text.
            this.active = Boolean.parseBoolean(values.get("googActiveConnection"));
            this.localCandidateType = values.get("googLocalCandidateType");
            this.remoteCandidateType = values.get("googRemoteCandidateType");
            this.transportType = values.get("googTransportType");
            this.rtt = values.get("googRtt");
        }
    }

    private final List<StatsSummary> candidatePairs = new ArrayList<>();

    public static StatsParser fromReports(StatsReport[] statsReports) {
        StatsParser stats = new StatsParser();
        for (StatsReport report : statsReports) {
            if ("googCandidatePair".equals(report.type)) {
                stats.candidatePairs.add(new StatsSummary(report));
            }
        }

        return stats;
    }

    /**
     * A name repeated in the array keeps its last value, since put overwrites.
     */
    public static Map<String, String> toValueMap(StatsReport.Value[] values) {
        Map<String, String> map = new ArrayMap<>(values.length);
        for (StatsReport.Value value : values) {
            map.put(value.name, value.value);
        }

        return map;
    }

    public StatsSummary getActiveCandidatePair() {
        for (StatsSummary candidate : candidatePairs) {
            if (candidate.active) {
                return candidate;
            }
        }

        return null;
    }
}
