package com.velnenor.agent.egfw.logger.analysis.sink;

/**
 * A blank log that has no data.
 */
public final class BlankLog extends AnalysisLog {
    protected BlankLog() {
        // With a null detail, toJson throws NullPointerException instead of returning JSON.
        super(null, null);
    }
}
