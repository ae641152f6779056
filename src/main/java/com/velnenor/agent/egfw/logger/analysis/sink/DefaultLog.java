package com.velnenor.agent.egfw.logger.analysis.sink;

/**
 * An analysis log without type and detail.
 */
public final class DefaultLog extends AnalysisLog {
    protected DefaultLog() {
        // A null detail makes toJson throw NullPointerException when it calls detail.toMap().
        super(null, null);
    }
}
