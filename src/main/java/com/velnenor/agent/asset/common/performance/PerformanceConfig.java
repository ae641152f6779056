/*
 * Holds trace targets, string settings and an output file path for performance tracing, and
 * renders all three in toString.
 */
package com.velnenor.agent.asset.common.performance;

import java.util.List;
import java.util.Map;

public final class PerformanceConfig {

    private List<Object> traceables;
    private Map<String, String> configs;
    private String mOutputFilePath;

    @Override
    public String toString() {
        return "PerformanceConfig{mTraceables=" + traceables + ", mConfigs=" + configs + ", mOutputFilePath='" + mOutputFilePath + '\'' + '}';
    }
}
