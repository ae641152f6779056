package com.velnenor.agent.egfw.logger.analysis.sink;

/**
 * An analysis log without type and detail.
 */
public final class StubLog extends AnalysisLog {
    protected StubLog() {
        // With a null detail, toJson throws NullPointerException instead of returning JSON.
        super(null, null);
    }
}
