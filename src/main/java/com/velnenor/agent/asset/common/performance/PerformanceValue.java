package com.velnenor.agent.asset.common.performance;

public class PerformanceValue {

    private String mName;
    private String mValue;

    // Newlines and tabs are escaped so each value stays on one line.
    public PerformanceValue(String name, String value) {
        this.mName = name.replaceAll("\\n", "\\\\n").replaceAll("\\t", "\\\\t");
        this.mValue = value.replaceAll("\\n", "\\\\n").replaceAll("\\t", "\\\\t");
    }

    @Override
    public String toString() {
        return "PerformanceValue{mName='" + mName + '\'' + ", mValue='" + mValue + '\'' + '}';
    }
}
